/*
 * Builds and binds chip views from the adapter's chip list, each showing an optional drawable and
 * a label. Tapping a chip calls registerChipSelected for it and opens a SimpleChipPopupWindow next
 * to it, which gets the chip and the delete listener. Dismissing the popup calls
 * registerChipDeselection for the same chip. The popup's vertical offset depends on how far the
 * chip's top edge is from the bottom of the screen.
 */
package ru.wellalix.ceoboard.ui.widget.chips.adapter.simple;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.widget.chips.adapter.BaseChipAdapter;
import ru.wellalix.ceoboard.ui.widget.chips.adapter.ChipViewHolder;
import ru.wellalix.ceoboard.ui.widget.chips.chip.SimpleChip;
import ru.wellalix.ceoboard.ui.widget.chips.popup.ChipPopupWindow;
import ru.wellalix.ceoboard.ui.widget.chips.popup.SimpleChipPopupWindow;

public class SimpleChipsAdapter extends BaseChipAdapter {

    private int SIMPLE_CHIP = 1;

    @Override
    public ChipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View view = layoutInflater.inflate(R.layout.chip_person, parent, false);
        return new ChipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChipViewHolder holder, int position) {

        Context context = holder.getContainer().getContext();
        // Every chip bound by this adapter must be a SimpleChip; any other Chip type makes this
        // cast throw ClassCastException.
        SimpleChip simpleChip = (SimpleChip) mChips.get(position);

        // -1 is SimpleChip's default for "no image". In that case the image view is left as the
        // layout or an earlier bind set it.
        if (simpleChip.getPhotoImageRes() != -1) holder.getImageView().setImageResource(simpleChip.getPhotoImageRes());

        holder.getLabel().setText(simpleChip.getLabel());
        holder.getContainer().setOnClickListener(view -> {
            registerChipSelected(simpleChip);
            ChipPopupWindow<SimpleChip> popupWindow = new SimpleChipPopupWindow(context, simpleChip, mOnChipDeleteClickListener);
            popupWindow.setOnDismissListener(() -> registerChipDeselection(simpleChip));
            int[] location = new int[2];
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            holder.getContainer().getLocationOnScreen(location);
            // Shift the popup upwards when the chip is close to the bottom of the screen
            int distance = dm.heightPixels - location[1];
            // Three cases, all with a horizontal shift of 24 dp to the left. With 100 dp or more
            // of room, the popup is raised 64 dp. Between 64 and 100 dp of room, it is raised 102
            // dp. Below 64 dp, it is raised a further amount equal to the shortfall. For example,
            // 40 dp of room gives 64 − 40 = 24, so the popup is raised 102 + 24 = 126 dp. All
            // values go through UiUtils.dpToPx.
            if (distance < UiUtils.dpToPx(100)) {
                if (distance < UiUtils.dpToPx(64)) {
                    int smallerDistance = UiUtils.dpToPx(64) - distance;
                    popupWindow.showAsDropDown(holder.getContainer(), -UiUtils.dpToPx(24), -UiUtils.dpToPx(102) - smallerDistance);
                } else {
                    popupWindow.showAsDropDown(holder.getContainer(), -UiUtils.dpToPx(24), -UiUtils.dpToPx(102));
                }
            } else {
                popupWindow.showAsDropDown(holder.getContainer(), -UiUtils.dpToPx(24), -UiUtils.dpToPx(64));
            }
        });
    }
}
