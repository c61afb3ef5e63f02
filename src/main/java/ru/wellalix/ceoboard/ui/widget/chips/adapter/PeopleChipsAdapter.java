/*
 * Adapter that draws a PersonChip as a photo and label and any other chip as an add entry with a
 * plus icon. Clicking a person chip marks it selected and opens a popup with the person's details
 * and the delete listener. Dismissing the popup clears the selection. The popup normally opens
 * just below the chip and is lifted higher when the chip is near the bottom of the screen.
 */
package ru.wellalix.ceoboard.ui.widget.chips.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.OnAddClickListener;
import ru.wellalix.ceoboard.ui.widget.chips.chip.PersonChip;
import ru.wellalix.ceoboard.ui.widget.chips.popup.PersonInfoPopupWindow;

public class PeopleChipsAdapter extends BaseChipAdapter {

    private OnAddClickListener mOnAddClickListener;

    /**
     * Only chips that are PersonChip get VIEW_TYPE_PERSON; every other chip gets
     * VIEW_TYPE_PERSON_ADD.
     */
    public int VIEW_TYPE_PERSON = 1;
    public int VIEW_TYPE_PERSON_ADD = 2;

    @Override
    public ChipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return viewType == VIEW_TYPE_PERSON ?
                new PersonChipViewHolder(inflater.inflate(R.layout.chip_person, parent, false)) :
                new AddPersonChipViewHolder(inflater.inflate(R.layout.chip_person_add, parent, false));
    }

    @Override
    public void onBindViewHolder(ChipViewHolder holder, int position) {
        // The casts hold because getItemViewType and onCreateViewHolder both map a PersonChip to
        // PersonChipViewHolder and anything else to AddPersonChipViewHolder.
        if (getItemViewType(position) == VIEW_TYPE_PERSON) {
            bindPersonViewHolder((PersonChipViewHolder) holder, position);
        }
        else {
            bindPersonAddViewHolder((AddPersonChipViewHolder) holder, position);
        }
    }

    private void bindPersonViewHolder(final PersonChipViewHolder holder, int position) {
        final Context context = holder.getContainer().getContext();
        final PersonChip chip = (PersonChip) mChips.get(position);

        // The placeholder comes from the label split on spaces, tinted with the primary color. The
        // photo is rounded with a 120-pixel corner radius and no margin.
        Utils.loadImageWithCaching(chip.getPhotoUri(),
                holder.getImageView(),
                Utils.getPlaceholderDrawableByInitialLetters(chip.getLabel().split(" "),
                        -1,
                        ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary)),
                new RoundedCornersTransformation(120, 0));

        holder.getLabel().setText(chip.getLabel());
        holder.getContainer().setOnClickListener(v -> {
            // Selection is registered before the popup opens and cleared in its dismiss listener,
            // which keeps the base class flag paired.
            registerChipSelected(chip);

            final PersonInfoPopupWindow popupWindow = new PersonInfoPopupWindow(context, chip, mOnChipDeleteClickListener);

            popupWindow.setOnDismissListener(() -> {
                registerChipDeselection(chip);
            });

            // Shift the popup upwards when the chip is close to the bottom of the screen
            int[] location = new int[2];
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            holder.getContainer().getLocationOnScreen(location);
            // The distance from the chip's top edge to the screen bottom decides how far up the
            // popup opens; the x offset is always 24 dp left.
            int distance = dm.heightPixels - location[1];
            if (distance < UiUtils.dpToPx(100)) {
                if (distance < UiUtils.dpToPx(64)) {
                    // Example: if dpToPx(64) were 128 and dpToPx(102) were 204, a chip top 120
                    // pixels above the bottom gives 8 here and a y offset of -212.
                    int smallerDistance = UiUtils.dpToPx(64) - distance;
                    popupWindow.showAsDropDown(holder.getContainer(), -UiUtils.dpToPx(24), -UiUtils.dpToPx(102) - smallerDistance);
                }
                else {
                    popupWindow.showAsDropDown(holder.getContainer(), -UiUtils.dpToPx(24), -UiUtils.dpToPx(102));
                }
            }
            else {
                // A distance of at least 100 dp leaves room, so the popup overlaps the chip by
                // only 64 dp.
                popupWindow.showAsDropDown(holder.getContainer(), -UiUtils.dpToPx(24), -UiUtils.dpToPx(64));
            }
        });
    }

    /**
     * The label comes from the chip itself. A click only reaches the add listener when one is set,
     * and the icon is always ic_add.
     */
    private void bindPersonAddViewHolder(AddPersonChipViewHolder holder, int position) {
        Context context = holder.getImageView().getContext();
        final Chip chip = mChips.get(position);
        holder.getLabel().setText(chip.getLabel());

        holder.getContainer().setOnClickListener(v -> {
            if (mOnAddClickListener != null) {
                mOnAddClickListener.addChipClicked();
            }
        });

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_add);
        holder.getImageView().setImageDrawable(drawable);
    }

    @Override
    public int getItemViewType(int position) {
        // Called on every bind and create, so it must agree with the casts in onBindViewHolder.
        return mChips.get(position) instanceof PersonChip ? VIEW_TYPE_PERSON : VIEW_TYPE_PERSON_ADD;
    }

    public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
        mOnAddClickListener = onAddClickListener;
    }
}
