/*
 * A people chips view that keeps an AddPersonChip after the person chips. One is added during
 * init, and a new one is appended after each full replacement.
 */
package ru.wellalix.ceoboard.ui.widget.chips.chips_view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import java.util.List;

import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;
import ru.wellalix.ceoboard.ui.widget.chips.chip.AddPersonChip;

public class MultiPeopleChipsView extends PeopleChipsView {

    public MultiPeopleChipsView(Context context) {
        super(context);
    }

    public MultiPeopleChipsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiPeopleChipsView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        addChip(new AddPersonChip());
    }

    @Override
    public void replaceAllChips(List<Chip> chipList) {
        super.replaceAllChips(chipList);
        // This writes to the adapter directly after the parent's replace, so the add chip ends up
        // last. Each replacement adds a fresh AddPersonChip with a new id.
        mAdapter.addChip(new AddPersonChip());
    }
}
