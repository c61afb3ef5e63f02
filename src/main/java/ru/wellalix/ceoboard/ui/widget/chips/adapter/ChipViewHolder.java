/*
 * Finds the chip's container, image and label once, when the holder is made, so binding code
 * reaches them through the getters without searching the row again.
 */
package ru.wellalix.ceoboard.ui.widget.chips.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;

/**
 * Holder of one chip (chip_person or chip_person_add): the clickable container, the round image
 * and the label.
 */
public class ChipViewHolder extends RecyclerView.ViewHolder {

    private final View mContainer;
    private final ImageView mImageView;
    private final TextView mLabel;

    /**
     * Each lookup gives null when the inflated layout lacks that id; the cast passes the null
     * through, and the getter then returns it.
     */
    public ChipViewHolder(View itemView) {
        super(itemView);
        mContainer = itemView.findViewById(R.id.chip_container);
        mImageView = (ImageView) itemView.findViewById(R.id.chip_image);
        mLabel = (TextView) itemView.findViewById(R.id.chip_label);
    }

    public View getContainer() {
        return mContainer;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public TextView getLabel() {
        return mLabel;
    }
}
