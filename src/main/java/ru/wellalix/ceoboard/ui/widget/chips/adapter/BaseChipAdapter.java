/*
 * Adapter base that owns a mutable chip list. Every mutator edits the list and then calls
 * notifyDataSetChanged, so all rows rebind. The delete and selection listeners are stored for
 * subclasses to use. A single flag makes selection and deselection callbacks alternate.
 */
package ru.wellalix.ceoboard.ui.widget.chips.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.OnChipDeletedListener;
import ru.wellalix.ceoboard.ui.widget.chips.chips_view.ChipSelectionListener;

public abstract class BaseChipAdapter extends RecyclerView.Adapter<ChipViewHolder> {

    protected List<Chip> mChips = new ArrayList<>();
    protected OnChipDeletedListener mOnChipDeleteClickListener;
    protected ChipSelectionListener mChipSelectionListener;

    /**
     * True between a reported selection and its deselection. While it is set, further selections
     * are not reported.
     */
    private boolean mChipSelected;

    public void addChip(final Chip chip) {
        mChips.add(chip);
        notifyDataSetChanged();
    }

    public void removeChip(final Chip chip) {
        // Removes only the first element equal to the chip. If no element matches, the list stays
        // as it was but the rows still rebind.
        mChips.remove(chip);
        notifyDataSetChanged();
    }

    /**
     * Matches by id, not by object, and removes every chip with that id. The iterator is used so
     * removal is allowed during the loop.
     */
    public void removeChip(final String chip) {
        Iterator<Chip> chipsIterator = mChips.iterator();
        while (chipsIterator.hasNext()) {
            if (chipsIterator.next().getId().equals(chip)) {
                chipsIterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void addChips(final List<Chip> chips) {
        mChips.addAll(chips);
        notifyDataSetChanged();
    }

    public void replaceChips(final List<Chip> chips) {
        mChips.clear();
        mChips.addAll(chips);
        notifyDataSetChanged();
    }

    public void setOnChipDeleteClickListener(OnChipDeletedListener onChipDeleteClickListener) {
        mOnChipDeleteClickListener = onChipDeleteClickListener;
    }

    public void setChipSelectionListener(ChipSelectionListener chipSelectionListener) {
        mChipSelectionListener = chipSelectionListener;
    }

    /**
     * Does nothing when no listener is set or a selection is already reported, so two quick clicks
     * yield one chipSelected.
     */
    protected void registerChipSelected(Chip chip) {
        if (mChipSelectionListener != null && !mChipSelected) {
            mChipSelected = true;
            mChipSelectionListener.chipSelected(chip);
        }
    }

    /**
     * Reports only when a selection is outstanding, so each chipUnselected pairs with an earlier
     * chipSelected.
     */
    protected void registerChipDeselection(Chip chip) {
        if (mChipSelectionListener != null && mChipSelected) {
            mChipSelected = false;
            mChipSelectionListener.chipUnselected(chip);
        }
    }

    @Override
    public int getItemCount() {
        return mChips.size();
    }

    /**
     * Returns the backing list itself. Edits made through it skip notifyDataSetChanged.
     */
    public List<Chip> getChips() {
        return mChips;
    }
}
