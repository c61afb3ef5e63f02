/*
 * Keeps its own copy of the items and feeds them to a modal ListPopupWindow anchored under the
 * view; the text always shows the chosen item's toString. setItems rebuilds the popup's adapter
 * and selects index 0. A tap opens the popup only while the view is enabled and has at least two
 * items. A click on a popup row sets the text, closes the popup and then calls the listener.
 */
package ru.wellalix.ceoboard.ui.widget.material_spinner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A text view showing the selected item of a list; a tap opens the list in a popup under it and
 * a pick shows the item and reports it to the listener.
 */
public class MaterialSpinner extends AppCompatTextView {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(MaterialSpinner view, int position, long id, T item);
    }

    /**
     * Held as Object so a list of any type fits; the ArrayAdapter shows each item through its
     * toString.
     */
    private final List<Object> items = new ArrayList<>();
    private ListPopupWindow popupWindow;
    private OnItemSelectedListener onItemSelectedListener;

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        setClickable(true);
        popupWindow = new ListPopupWindow(getContext());
        popupWindow.setAnchorView(this);
        popupWindow.setModal(true);
        // The text is set before the listener runs, so a listener that reads getText already sees
        // the new pick.
        popupWindow.setOnItemClickListener((parent, view, position, id) -> {
            setSelectedIndex(position);
            popupWindow.dismiss();
            if (onItemSelectedListener != null) {
                //noinspection unchecked
                onItemSelectedListener.onItemSelected(this, position, id, items.get(position));
            }
        });
        setOnClickListener(v -> {
            // With one item or none there is nothing to choose, so the popup stays closed.
            if (isEnabled() && items.size() > 1) popupWindow.show();
        });
    }

    /**
     * The items are copied in, so later changes to newItems do not reach the popup; null empties
     * the list and clears the text.
     */
    public <T> void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null) items.addAll(newItems);
        popupWindow.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        setSelectedIndex(0);
    }

    /**
     * An index out of range leaves the text as it is unless the list is empty, where the text is
     * cleared; e.g. index 3 of two items changes nothing.
     */
    public void setSelectedIndex(int position) {
        if (position < 0 || position >= items.size()) {
            if (items.isEmpty()) setText(null);
            return;
        }
        setText(String.valueOf(items.get(position)));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void showArrow() {
        Drawable arrow = ContextCompat.getDrawable(getContext(), android.R.drawable.arrow_down_float);
        setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
    }
}
