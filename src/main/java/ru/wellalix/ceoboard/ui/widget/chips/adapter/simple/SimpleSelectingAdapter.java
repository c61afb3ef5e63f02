/*
 * Adds a trailing "add" chip after the simple chips. The item count is one more than the chip
 * list. The last position gets its own view type, layout, label and icon, and tapping it calls the
 * supplied listener. Every other position goes to SimpleChipsAdapter unchanged.
 */
package ru.wellalix.ceoboard.ui.widget.chips.adapter.simple;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.widget.chips.adapter.ChipViewHolder;

public class SimpleSelectingAdapter extends SimpleChipsAdapter {

    public interface OnAddClickListener {

        void onAddClicked();
    }

    /**
     * View type for the last position. The create and bind overrides compare against it.
     */
    private int SIMPLE_CHIP_SELECT = 2;

    private OnAddClickListener listener;

    public SimpleSelectingAdapter(OnAddClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // getItemCount() is already one more than the chip list, so the last index is the add
        // slot. With three chips, positions 0–2 are chips and position 3 is the add chip.
        int itemViewType = (position == getItemCount() - 1) ? SIMPLE_CHIP_SELECT : super.getItemViewType(position);

        return itemViewType;
    }

    @Override
    public ChipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == SIMPLE_CHIP_SELECT) {
            return createViewHolder(parent);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(ChipViewHolder holder, int position) {

        // This branches on the view type rather than the raw position, so binding follows the same
        // rule that chose the layout.
        if (getItemViewType(position) == SIMPLE_CHIP_SELECT) {
            bindHolder(holder);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    private void bindHolder(ChipViewHolder holder) {
        holder.getLabel().setText(holder.itemView.getContext().getString(R.string.tasks_chip_label));
        holder.getImageView().setImageResource(R.drawable.ic_add_chip);
        holder.getContainer().setOnClickListener(view -> {
            // With a null listener, tapping the add chip does nothing.
            if (listener != null) {
                listener.onAddClicked();
            }
        });
    }

    private ChipViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.chip_person_add, parent, false);
        return new ChipViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The extra slot exists even with an empty chip list, so the add chip is always shown.
        return super.getItemCount() + 1;
    }
}
