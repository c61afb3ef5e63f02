/*
 * A people chips view for a single choice. After every change, a SelectPersonChip placeholder is
 * added when no PersonChip is present and removed when one is. One placeholder instance is made in
 * init and reused, so adding and removing refer to the same object.
 */
package ru.wellalix.ceoboard.ui.widget.chips.chips_view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import java.util.List;

import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;
import ru.wellalix.ceoboard.ui.widget.chips.chip.SelectPersonChip;

public class SinglePeopleChipsView extends PeopleChipsView {

    private Chip mSelectPersonChip;

    public SinglePeopleChipsView(Context context) {
        super(context);
    }

    public SinglePeopleChipsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SinglePeopleChipsView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        // Created after super.init(), so the placeholder exists before the first check below.
        mSelectPersonChip = new SelectPersonChip();
        decideDisplayAdditionChip();
    }

    @Override
    public void addChip(Chip chip) {
        super.addChip(chip);
        decideDisplayAdditionChip();
    }

    @Override
    public void addChips(List<Chip> chips) {
        super.addChips(chips);
        decideDisplayAdditionChip();
    }

    @Override
    public void replaceAllChips(List<Chip> chipList) {
        super.replaceAllChips(chipList);
        decideDisplayAdditionChip();
    }

    @Override
    public void removeChip(Chip chip) {
        super.removeChip(chip);
        decideDisplayAdditionChip();
    }

    @Override
    public void removeChip(String chipId) {
        super.removeChip(chipId);
        decideDisplayAdditionChip();
    }

    // Shows the "select person" chip only while no person is chosen
    private void decideDisplayAdditionChip() {
        // Runs after each change. Removal passes the chip object rather than an id, because
        // SelectPersonChip returns a different id on each getId call. With zero people, addChip
        // receives the same placeholder instance again on every call.
        if (getPeopleChipsCount() == 0) mAdapter.addChip(mSelectPersonChip);
        else mAdapter.removeChip(mSelectPersonChip);
    }
}
