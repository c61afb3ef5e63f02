/*
 * RecyclerView holder for one row of the panel deal list. It looks up the title, owner and date
 * texts and nine indicator images once, when the row is created, and hands them out through
 * getters so the adapter can bind each deal without repeated view lookups.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;

/**
 * Holds only view references. Binding data to them is left to the adapter that uses the getters.
 */
public class PanelDealItemViewHolder extends RecyclerView.ViewHolder {
    private TextView mTitle, mOwner, mDealDateTv;
    /**
     * Nine image slots, res through res8, each found by its own id in the item layout.
     */
    private ImageView mRes, mRes1, mRes2, mRes3, mRes4, mRes5, mRes6, mRes7, mRes8;

    /**
     * Every findViewById runs here, so the lookups happen once per created row rather than on each
     * bind.
     */
    public PanelDealItemViewHolder(View itemView) {
        super(itemView);
        this.mTitle = itemView.findViewById(R.id.title);
        this.mOwner = itemView.findViewById(R.id.owner);
        this.mDealDateTv = itemView.findViewById(R.id.deal_date);
        this.mRes = itemView.findViewById(R.id.res);
        this.mRes1 = itemView.findViewById(R.id.res1);
        this.mRes2 = itemView.findViewById(R.id.res2);
        this.mRes3 = itemView.findViewById(R.id.res3);
        this.mRes4 = itemView.findViewById(R.id.res4);
        this.mRes5 = itemView.findViewById(R.id.res5);
        this.mRes6 = itemView.findViewById(R.id.res6);
        this.mRes7 = itemView.findViewById(R.id.res7);
        this.mRes8 = itemView.findViewById(R.id.res8);
    }

    public TextView getTitle() {
        return mTitle;
    }

    public TextView getOwner() {
        return mOwner;
    }

    public ImageView getRes() {
        return mRes;
    }

    public ImageView getRes1() {
        return mRes1;
    }

    public ImageView getRes2() {
        return mRes2;
    }

    public ImageView getRes3() {
        return mRes3;
    }

    public ImageView getRes4() {
        return mRes4;
    }

    public ImageView getRes5() {
        return mRes5;
    }

    public ImageView getRes6() {
        return mRes6;
    }

    public ImageView getRes7() {
        return mRes7;
    }

    public ImageView getRes8() {
        return mRes8;
    }

    public TextView getDealDateTv() {
        return mDealDateTv;
    }
}
