/*
 * Base holder for one chapter row: the constructor looks up the title, chart and left and right
 * value views once, and each subclass fills them for a chapter in bindData.
 */
package ru.wellalix.ceoboard.ui.reports.rating.chapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;
import ru.wellalix.mmchartlibrary.ChartView;

/**
 * View Holder Главы
 */
public abstract class RatingChapterViewHolder extends RecyclerView.ViewHolder {
    /**
     * Layout these rows use; the constructor does not inflate it, so the item view passed in must
     * contain the four ids or the fields end up null.
     */
    public static final int viewRes = R.layout.item_chapter_2;

    public final TextView tvChapterTitle;
    public final ChartView cvLineBarChart;
    public final TextView tvLeftValue;
    public final TextView tvRightValue;

    public RatingChapterViewHolder(View itemView) {
        super(itemView);
        tvChapterTitle = (TextView) itemView.findViewById(R.id.tvChapterTitle);
        cvLineBarChart = (ChartView) itemView.findViewById(R.id.cvLineBarChart);
        tvLeftValue = (TextView) itemView.findViewById(R.id.tvLeftValue);
        tvRightValue = (TextView) itemView.findViewById(R.id.tvRightValue);
    }

    public abstract void bindData(RatingChapter chapter);
}
