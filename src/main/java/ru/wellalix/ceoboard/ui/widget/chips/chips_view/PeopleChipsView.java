/*
 * A people chips view backed by a PeopleChipsAdapter. Every chip and listener call is forwarded to
 * that adapter. init creates the adapter only if none exists and then attaches it.
 * getPeopleChipsCount counts only PersonChip entries, so helper chips such as add or select chips
 * are left out.
 */
package ru.wellalix.ceoboard.ui.widget.chips.chips_view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import java.util.List;

import ru.wellalix.ceoboard.ui.widget.chips.abstracts.CEOBoardChipsView;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.OnAddClickListener;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.OnChipDeletedListener;
import ru.wellalix.ceoboard.ui.widget.chips.adapter.PeopleChipsAdapter;
import ru.wellalix.ceoboard.ui.widget.chips.chip.PersonChip;

public class PeopleChipsView extends CEOBoardChipsView {

    /**
     * Subclasses read and write this field directly to reach the shared adapter.
     */
    protected PeopleChipsAdapter mAdapter;

    public PeopleChipsView(Context context) {
        super(context);
    }

    public PeopleChipsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PeopleChipsView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        // The adapter is created only when absent, so one that is already assigned is reused
        // rather than replaced.
        if (mAdapter == null) mAdapter = new PeopleChipsAdapter();
        setAdapter(mAdapter);
    }

    @Override
    public void addChip(Chip chip) {
        mAdapter.addChip(chip);
    }

    @Override
    public void addChips(List<Chip> chips) {
        mAdapter.addChips(chips);
    }

    @Override
    public void replaceAllChips(List<Chip> chipList) {
        mAdapter.replaceChips(chipList);
    }

    @Override
    public void removeChip(Chip chip) {
        mAdapter.removeChip(chip);
    }

    @Override
    public void removeChip(String chipId) {
        mAdapter.removeChip(chipId);
    }

    @Override
    public void setAddClickListener(OnAddClickListener addClickListener) {
        mAdapter.setOnAddClickListener(addClickListener);
    }

    @Override
    public void setOnChipDeletedListener(OnChipDeletedListener listener) {
        mAdapter.setOnChipDeleteClickListener(listener);
    }

    /**
     * For example, chips [PersonChip, PersonChip, AddPersonChip] give 2, and an empty list gives
     * 0.
     */
    public int getPeopleChipsCount() {
        int personChipsCount = 0;
        for (Chip chip : mAdapter.getChips()) {
            if (chip instanceof PersonChip) personChipsCount++;
        }
        return personChipsCount;
    }

    public void setChipSelectionListener(ChipSelectionListener listener) {
        mAdapter.setChipSelectionListener(listener);
    }
}
