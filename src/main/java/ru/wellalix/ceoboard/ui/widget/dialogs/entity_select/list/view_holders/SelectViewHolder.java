/*
 * Shows selection by highlighting the row instead of using a compound button. setChecked paints
 * the container, shows or hides a line, stores the flag and fires the checked listener. toggle
 * only flips the flag and fires the listener. The visual change after a tap comes when the adapter
 * rebinds the row and calls setChecked.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.list.view_holders;

import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;

import ru.wellalix.ceoboard.R;

public class SelectViewHolder extends EntitySelectViewHolder{

    private final View mContainer;
    private CompoundButton.OnCheckedChangeListener mCheckedListener;
    private boolean mChecked;
    private View line;

    public SelectViewHolder(View itemView) {
        super(itemView);
        mContainer = itemView.findViewById(R.id.container);
        line = itemView.findViewById(R.id.item_list_line);
    }

    @Override
    public void setChecked(boolean isChecked) {
        Resources resources = itemView.getResources();
        if(isChecked){
            // Checked rows get the primary_light colour and a visible line.
            mContainer.setBackgroundColor(resources.getColor(R.color.primary_light));
            line.setVisibility(View.VISIBLE);
        } else {
            // The colour is set first and then replaced by the ripple drawable, which becomes the
            // unchecked background.
            mContainer.setBackgroundColor(resources.getColor(R.color.white));
            // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                mContainer.setBackgroundDrawable(resources.getDrawable(R.drawable.my_ripple));
            } else {
                mContainer.setBackground(resources.getDrawable(R.drawable.my_ripple));
            }
            // INVISIBLE keeps the line's space, so the row height stays the same in both states.
            line.setVisibility(View.INVISIBLE);
        }
        mChecked = isChecked;
        if(mCheckedListener != null){
            // No CompoundButton exists here, so null is passed; listeners must not rely on the
            // first argument.
            mCheckedListener.onCheckedChanged(null, mChecked);
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        // Does not repaint; the listener path leads to a rebind, and the rebind calls setChecked.
        mChecked = !mChecked;
        if(mCheckedListener != null){
            mCheckedListener.onCheckedChanged(null, mChecked);
        }
    }

    @Override
    public void setCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        mCheckedListener = listener;
    }

}
