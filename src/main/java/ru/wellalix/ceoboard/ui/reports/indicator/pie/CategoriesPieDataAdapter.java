/*
 * Lists the pie chart's categories, one row each, showing the title, the value formatted by
 * formatValueToK, the percent text and the slice color. One row is highlighted as selected through
 * its background. The list belongs to the caller and is read on every bind, so the caller must
 * notify the adapter after changing it. The click listener is handed to the base view holder.
 */
package ru.wellalix.ceoboard.ui.reports.indicator.pie;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.trend.TrendPieDataToShow;
import ru.wellalix.ceoboard.models.utils.NumericUtils;
import ru.wellalix.ceoboard.ui.reports.indicator.CategoriesDataAdapter;

/**
 * Адаптер для списка данных круговой диаграммы.
 */
class CategoriesPieDataAdapter extends RecyclerView.Adapter<CategoriesPieDataAdapter.CategoriesPieDataViewHolder> {

    private List<TrendPieDataToShow> trendCategoryDataList;
    private CategoriesDataAdapter.ItemClickListener itemClickListener;
    /**
     * Index of the highlighted row. It starts at 0, so the first row is highlighted until another
     * one is chosen.
     */
    private int selectedItemPosition;

    CategoriesPieDataAdapter(List<TrendPieDataToShow> trendCategoryDataList, CategoriesDataAdapter.ItemClickListener itemClickListener) {
        this.trendCategoryDataList = trendCategoryDataList;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public CategoriesPieDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoriesPieDataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_indicator_list, parent, false), itemClickListener);
    }

    @Override
    public void onBindViewHolder(CategoriesPieDataViewHolder holder, int position) {
        TrendPieDataToShow trendDataToShow = trendCategoryDataList.get(position);
        // The background is set in both cases on every bind, because a recycled row may still
        // carry the highlight of another position.
        holder.itemView.setBackgroundResource(selectedItemPosition == position ? R.color.indicator_selected_item_background_color : android.R.color.white);
        holder.setTitle(trendDataToShow.getTitle());
        holder.setValue(NumericUtils.formatValueToK(trendDataToShow.getSumValue()));
        // The percent is rounded for display and put into the indicator_percent format string.
        holder.setPercentValue(holder.itemView.getContext().getString(R.string.indicator_percent, NumericUtils.roundValueForUi(trendDataToShow.getPercentValue())));
        holder.setDataColor(trendDataToShow.getIntColor());
    }

    @Override
    public int getItemCount() {
        return trendCategoryDataList.size();
    }

    void setSelectedItemPosition(int position) {
        // Both the old and the new position are refreshed, so the old row loses its highlight and
        // the new row gains it. For example, moving from 2 to 5 rebinds only rows 2 and 5.
        notifyItemChanged(selectedItemPosition);
        selectedItemPosition = position;
        notifyItemChanged(selectedItemPosition);
    }

    static class CategoriesPieDataViewHolder extends CategoriesDataAdapter.CategoriesDataViewHolder implements View.OnClickListener {

        /**
         * Color swatch that matches the row's pie slice.
         */
        View dataColorView;

        CategoriesPieDataViewHolder(View itemView, CategoriesDataAdapter.ItemClickListener itemClickListener) {
            super(itemView, itemClickListener);
            dataColorView = itemView.findViewById(R.id.indicator_color);
        }

        void setTitle(String title) {
            dataTitle.setText(title);
        }

        void setValue(String value) {
            dataValue.setText(value);
        }

        void setPercentValue(String percentValue) {
            dataPercentValue.setText(percentValue);
        }

        void setDataColor(int color) {
            // The color and the visibility are both set on each bind.
            dataColorView.setBackgroundColor(color);
            dataColorView.setVisibility(View.VISIBLE);
        }
    }
}
