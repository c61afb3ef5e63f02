/*
 * Feeds chapter items to a RecyclerView through the base adapter and reports row taps to the
 * listener it was built with. Every row gets the same view type, chosen by the owner through
 * setViewType and 10 by default, and each holder binds its own chapter.
 */
package ru.wellalix.ceoboard.ui.reports.rating.chapter;

import android.view.ViewGroup;

import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class RatingChaptersAdapter extends BaseAdapter<RatingChapter, RatingChapterViewHolder> {

    public static final int VIEW_TYPE_0 = 0;
    public static final int VIEW_TYPE_1 = 1;
    public static final int VIEW_TYPE_2 = 2;
    public static final int VIEW_TYPE_3 = 3;
    public static final int VIEW_TYPE_4 = 4;
    public static final int VIEW_TYPE_5 = 5;
    public static final int VIEW_TYPE_6 = 6;
    public static final int VIEW_TYPE_7 = 7;
    public static final int VIEW_TYPE_8 = 8;
    public static final int VIEW_TYPE_9 = 9;
    public static final int VIEW_TYPE_10 = 10;

    private int viewType = VIEW_TYPE_10;

    public RatingChaptersAdapter(OnItemClickListener<RatingChapter> listener) {
        super(listener);
    }

    /**
     * Does not notify the adapter, so rows already on screen keep their holders until they are
     * rebound.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public RatingChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RatingChapterViewHolder ratingChapterViewHolder = null;
        return ratingChapterViewHolder;
    }

    @Override
    public void onBindViewHolder(RatingChapterViewHolder holder, int position) {
        RatingChapter chapter = getItemAt(position);
        holder.bindData(chapter);
        // The tap reports the chapter and the position captured at bind time; with no listener
        // set, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) mListener.onItemClick(chapter, position);
        });
    }
}
