/*
 * A chips view backed by a BaseChipAdapter, SimpleChipsAdapter by default. Chip and
 * delete-listener calls are forwarded to that adapter. Removal by id first looks the chip up in
 * the adapter's list and then removes it by object. The add-click listener is not passed on to
 * anything.
 */
package ru.wellalix.ceoboard.ui.widget.chips.chips_view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.List;

import ru.wellalix.ceoboard.ui.widget.chips.abstracts.CEOBoardChipsView;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.OnAddClickListener;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.OnChipDeletedListener;
import ru.wellalix.ceoboard.ui.widget.chips.adapter.BaseChipAdapter;
import ru.wellalix.ceoboard.ui.widget.chips.adapter.simple.SimpleChipsAdapter;

public class SimpleChipsView extends CEOBoardChipsView {

    /**
     * Subclasses and setAdapter replace this field. Every forwarding method reads it at call time.
     */
    protected BaseChipAdapter mAdapter;

    public SimpleChipsView(Context context) {
        super(context);
    }

    public SimpleChipsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleChipsView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        if (mAdapter == null) mAdapter = new SimpleChipsAdapter();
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
        Chip chipToDelete = null;
        // Stops at the first chip whose id matches, so any later chips with the same id stay. If
        // nothing matches, chipToDelete is still null when it is passed on.
        for (Chip chip : mAdapter.getChips()) {
            // TextUtils.equals counts two null ids as equal, so a null chipId matches a chip whose
            // id is null.
            if (TextUtils.equals(chip.getId(), chipId)) {
                chipToDelete = chip;
                break;
            }
        }

        mAdapter.removeChip(chipToDelete);
    }

    @Override
    public void setAddClickListener(OnAddClickListener addClickListener) {
    }

    @Override
    public void setOnChipDeletedListener(OnChipDeletedListener listener) {
        mAdapter.setOnChipDeleteClickListener(listener);
    }

    public void setAdapter(BaseChipAdapter adapter) {
        // Storing the adapter here as well as in the parent keeps the forwarding methods on the
        // same adapter the parent displays.
        mAdapter = adapter;
        super.setAdapter(adapter);
    }
}
