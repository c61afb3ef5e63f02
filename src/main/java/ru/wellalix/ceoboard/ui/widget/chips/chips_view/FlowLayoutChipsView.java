/*
 * Lays chips out in a FlowLayout by driving a BaseChipAdapter by hand. Every data change is
 * followed by a full rebuild: all child views are removed, then a fresh holder is created and
 * bound for each item. Adding or replacing chips also scrolls a directly enclosing ScrollView or
 * NestedScrollView to the bottom. Call setAdapter before any chip or listener method, because
 * those use mAdapter without a null check.
 */
package ru.wellalix.ceoboard.ui.widget.chips.chips_view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.OnChipDeletedListener;
import ru.wellalix.ceoboard.ui.widget.chips.adapter.BaseChipAdapter;
import ru.wellalix.ceoboard.ui.widget.chips.adapter.ChipViewHolder;

public class FlowLayoutChipsView extends FlowLayout {

    private BaseChipAdapter mAdapter;

    public FlowLayoutChipsView(Context context) {
        super(context);
        init();
    }

    public FlowLayoutChipsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public FlowLayoutChipsView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    public void init() {
        // Forces left-to-right flow, so chips start at the left even in right-to-left locales.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
    }

    public void setOnChipDeletedListener(OnChipDeletedListener listener) {

        mAdapter.setOnChipDeleteClickListener(listener);
    }

    protected void updateData() {
        removeAllViews();
        // No views are recycled. Each update inflates and binds every item again, so the cost
        // grows with the number of chips.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            int type = mAdapter.getItemViewType(i);
            ChipViewHolder viewHolder = mAdapter.onCreateViewHolder(this, type);
            mAdapter.onBindViewHolder(viewHolder, i);
            addView(viewHolder.itemView);
        }
    }

    protected void scrollToLastPositionIfNeeded() {
        // Only the direct parent is checked; a scroll view further up the hierarchy is not
        // scrolled.
        if(getParent() instanceof ScrollView){
            ScrollView scrollView = ((ScrollView)getParent());
            // The scroll is posted rather than run now, so it happens after this call returns and
            // the rebuilt children can be laid out first.
            scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
        }
        else if(getParent() instanceof NestedScrollView){
            NestedScrollView scrollView = ((NestedScrollView)getParent());
            scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
        }
    }

    public void removeChip(Chip chip) {
        mAdapter.removeChip(chip);
        updateData();
    }

    public void addChip(Chip chip) {
        mAdapter.addChip(chip);
        updateData();
        scrollToLastPositionIfNeeded();
    }

    /**
     * Removal by id rebuilds the views but does not scroll.
     */
    public void removeChip(String chipId) {
        mAdapter.removeChip(chipId);
        updateData();
    }

    public void replaceAllChips(List<Chip> chipList) {
        mAdapter.replaceChips(chipList);
        updateData();
        scrollToLastPositionIfNeeded();
    }

    public void setAdapter(BaseChipAdapter adapter) {
        mAdapter = adapter;
        updateData();
    }
}
