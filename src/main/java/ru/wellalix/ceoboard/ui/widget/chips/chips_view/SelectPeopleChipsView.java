/*
 * A people chips view that arranges chips with a FlowLayoutManager: left-aligned, no per-line item
 * limit, and auto-measure on. It attaches a PeopleChipsAdapter, creating one if none is set yet.
 * onMeasure caps the view's height at four chip heights, whatever height the parent offered.
 */
package ru.wellalix.ceoboard.ui.widget.chips.chips_view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.xiaofeng.flowlayoutmanager.Alignment;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;
import ru.wellalix.ceoboard.ui.widget.chips.adapter.PeopleChipsAdapter;

public class SelectPeopleChipsView extends PeopleChipsView {

    public SelectPeopleChipsView(Context context) {
        super(context);
    }

    public SelectPeopleChipsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectPeopleChipsView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        // super.init() is not called here. The layout manager and adapter are set up entirely
        // within this method.
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager()
                .removeItemPerLineLimit();
        flowLayoutManager.setAutoMeasureEnabled(true);
        flowLayoutManager.setAlignment(Alignment.LEFT);
        flowLayoutManager.setMeasurementCacheEnabled(false);
        setLayoutManager(flowLayoutManager);
        setNestedScrollingEnabled(false);
        setHasFixedSize(false);
        if (mAdapter == null) {
            mAdapter = new PeopleChipsAdapter();
        }
        setAdapter(mAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Limit the height to at most four rows of chips
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (getResources().getDimension(R.dimen.chip_view_height) * 4), MeasureSpec.AT_MOST);

        // The parent's height spec is replaced. If chip_view_height resolves to 40 px, the view
        // may be at most 160 px tall, and AT_MOST still lets it be shorter when there are fewer
        // rows.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void addChip(Chip chip) {
        super.addChip(chip);
    }

    @Override
    public void replaceAllChips(List<Chip> chipList) {
        super.replaceAllChips(chipList);
    }
}
