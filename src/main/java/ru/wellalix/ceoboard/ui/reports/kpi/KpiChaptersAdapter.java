/*
 * Feeds KPI chapters to a list, picking a holder and layout for each chapter from the type string
 * of its sparkline section. getItemViewType maps that string to a view-type constant, and
 * onCreateViewHolder inflates the matching layout and builds the holder. onBindViewHolder binds
 * the chapter and attaches a click handler that reports the chapter and its position to the
 * listener given to the constructor. Chapters with no sparkline section, or with a "pie" or
 * unknown type, get the base KpiChapterViewHolder.
 */
package ru.wellalix.ceoboard.ui.reports.kpi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class KpiChaptersAdapter extends BaseAdapter<KpiChapter, KpiChapterViewHolder> {

    /**
     * getItemViewType returns only 0, 1, 2, 6, 7, 9 and 10, and onCreateViewHolder handles only
     * those; the remaining values are defined but never chosen here.
     */
    public static final int VIEW_TYPE_0 = 0, // pie chart...
            VIEW_TYPE_1 = 1, // + bar chart
            VIEW_TYPE_2 = 2, // + combined chart
            VIEW_TYPE_3 = 3,
            VIEW_TYPE_4 = 4,
            VIEW_TYPE_5 = 5,
            VIEW_TYPE_6 = 6, // + particular line (без заливки)
            VIEW_TYPE_7 = 7, // + line compare with filling
            VIEW_TYPE_8 = 8,
            VIEW_TYPE_9 = 9, // + компактный вывод чисел
            VIEW_TYPE_10 = 10; // + сравнение данных

    public KpiChaptersAdapter(OnItemClickListener<KpiChapter> listener) {
        super(listener);
    }

    @Override
    public int getItemViewType(int position) {
        // mList comes from BaseAdapter; the position must be within it.
        KpiSection section = mList.get(position).getSectionForSparkLine();
        int viewType = VIEW_TYPE_0;

        if (null != section) {
            // A String switch calls hashCode on its value, so a null type throws
            // NullPointerException, and matching is exact and case-sensitive. Example:
            // "bar_stacked" and "combined" both go to the combined bar-and-line holder, and
            // "donut" falls to type 0.
            switch (section.getType()) {
                case "line":
                    viewType = VIEW_TYPE_6;
                    break;
                case "area":
                    viewType = VIEW_TYPE_7;
                    break;
                case "bar":
                    viewType = VIEW_TYPE_1;
                    break;
                case "horizontal_bar":
                case "horizontal_bar_stacked":
                case "bar_stacked":
                case "combined":
                    viewType = VIEW_TYPE_2;
                    break;
                case "control_stack":
                    viewType = VIEW_TYPE_9;
                    break;
                case "compare":
                    viewType = VIEW_TYPE_10;
                    break;
                case "pie":
                default:
                    viewType = VIEW_TYPE_0;
            }
        }

        return viewType;
    }

    @Override
    public KpiChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        KpiChapterViewHolder holder = null;
        // A view type outside these cases leaves holder null, but getItemViewType only produces
        // types that are handled below.
        switch (viewType) {
            case VIEW_TYPE_0:
                View viewDefault = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chapter_0, parent, false);
                holder = new KpiChapterViewHolder(viewDefault);
                break;
            case VIEW_TYPE_1:
                // The bar type reuses the combined-chart layout item_chapter_2 but binds it with
                // KpiChapterViewHolder1.
                View view1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chapter_2, parent, false);
                holder = new KpiChapterViewHolder1(view1);
                break;
            case VIEW_TYPE_2:
                View view2 = LayoutInflater.from(parent.getContext())
                        .inflate(KpiChapterViewHolder2.viewRes, parent, false);
                holder = new KpiChapterViewHolder2(view2);
                break;
            case VIEW_TYPE_6:
                View view6 = LayoutInflater.from(parent.getContext())
                        .inflate(KpiChapterViewHolder6.viewRes, parent, false);
                holder = new KpiChapterViewHolder6(view6);
                break;
            case VIEW_TYPE_7:
                View view7 = LayoutInflater.from(parent.getContext())
                        .inflate(KpiChapterViewHolder7.viewRes, parent, false);
                holder = new KpiChapterViewHolder7(view7);
                break;
            case VIEW_TYPE_9:
                View view9 = LayoutInflater.from(parent.getContext())
                        .inflate(KpiChapterViewHolder9.viewRes, parent, false);
                holder = new KpiChapterViewHolder9(view9);
                break;
            case VIEW_TYPE_10:
                View view10 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chapter_10, parent, false);
                holder = new KpiChapterViewHolder10(view10);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(KpiChapterViewHolder holder, int position) {
        KpiChapter item = getItemAt(position);
        holder.bindData(item);
        // The handler is replaced on every bind, so a recycled view reports the chapter it shows
        // now. Item and position are captured at bind time, and mListener is checked only when the
        // click happens.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(item, position);
            }
        });
    }
}
