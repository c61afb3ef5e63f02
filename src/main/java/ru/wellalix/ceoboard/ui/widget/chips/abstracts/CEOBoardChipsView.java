/*
 * Base class for chip list views built on RecyclerView. Subclasses declare chip add, remove and
 * replace operations plus the delete and add listeners, and every constructor runs init. init
 * installs a flow layout manager so chips wrap onto new lines.
 */
package ru.wellalix.ceoboard.ui.widget.chips.abstracts;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.util.List;

public abstract class CEOBoardChipsView extends RecyclerView {

    public CEOBoardChipsView(Context context) {
        super(context);
        init();
    }

    public CEOBoardChipsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CEOBoardChipsView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    abstract public void addChip(Chip chip);

    abstract public void addChips(List<Chip> chips);

    abstract public void removeChip(String id);

    abstract public void removeChip(Chip chip);

    abstract public void replaceAllChips(List<Chip> chips);

    abstract public void setOnChipDeletedListener(OnChipDeletedListener onChipDeletedListener);

    abstract public void setAddClickListener(OnAddClickListener addClickListener);

    protected void init() {
        // With the per-line limit removed, a line holds as many chips as fit its width.
        FlowLayoutManager layoutManager = new FlowLayoutManager().removeItemPerLineLimit();
        // Auto-measure lets the view size itself to the wrapped chips instead of filling its
        // parent.
        layoutManager.setAutoMeasureEnabled(true);
        setLayoutManager(layoutManager);
        // Nested scrolling is turned off, and the size is not fixed because adding or removing
        // chips changes the view's height.
        setNestedScrollingEnabled(false);
        setHasFixedSize(false);
    }
}
