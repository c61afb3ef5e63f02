/*
 * Lists trend categories in a RecyclerView, each row showing its title and, for the selected date,
 * its value and its percentage share of a total. The total is taken from the first entry of the
 * list when the date is set, or supplied through setSumOfValues, and the selected row is
 * highlighted by position. The setters only store state and never notify the adapter, so the
 * caller has to refresh the list after changing the date, total or selection. Row clicks go back
 * through ItemClickListener with the adapter position.
 */
package ru.wellalix.ceoboard.ui.reports.indicator;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.trend.TrendCategoryDataPoint;
import ru.wellalix.ceoboard.models.entity.trend.TrendDataToShow;
import ru.wellalix.ceoboard.models.utils.NumericUtils;

public class CategoriesDataAdapter extends RecyclerView.Adapter<CategoriesDataAdapter.CategoriesDataViewHolder> {
    private List<TrendDataToShow> trendCategoryDataList;
    private ItemClickListener itemClickListener;
    /**
     * Compared by exact equality with each point's date, so a row with no point at this date shows
     * blank value and percent.
     */
    private long selectedDate;
    private int selectedItemPosition;
    /**
     * Treated as 100 percent; holds whichever of setSelectedDate or setSumOfValues wrote it last.
     */
    private double sumOfValues;

    public CategoriesDataAdapter(List<TrendDataToShow> categoriesListToDisplay, ItemClickListener itemClickListener) {
        trendCategoryDataList = categoriesListToDisplay;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public CategoriesDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new CategoriesDataViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_indicator_list, parent, false), itemClickListener);
    }

    @Override
    public void onBindViewHolder(CategoriesDataViewHolder holder, int position) {
        TrendDataToShow item = trendCategoryDataList.get(position);
        // Background and both value texts are reset on every bind because a recycled holder still
        // shows the previous row's contents.
        holder.itemView.setBackgroundResource(selectedItemPosition == position ? R.color.indicator_selected_item_background_color : android.R.color.white);
        holder.dataTitle.setText(item.getTitle());
        holder.dataValue.setText("");
        holder.dataPercentValue.setText("");
        for (TrendCategoryDataPoint dataPoint : item.getData()) {
            // If no point has the selected date, the value and percent texts are left empty.
            if (dataPoint.getDate() == selectedDate) {
                holder.dataValue.setText(NumericUtils.formatValueToK(dataPoint.getValue()));
                // A value of 250 against a total of 1000 gives 25; a zero total shows 0 instead of
                // dividing by zero.
                double percentValue = sumOfValues == 0 ? 0 : dataPoint.getValue() / sumOfValues * 100;
                holder.dataPercentValue.setText(holder.dataPercentValue.getContext().getString(R.string.indicator_percent, NumericUtils.roundValueForUi(percentValue)));
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return trendCategoryDataList.size();
    }

    public long getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(long selectedDate) {
        this.selectedDate = selectedDate;
        // The first entry serves as the total; if several of its points match, the last one wins,
        // and if none match, the previous total stays.
        if (trendCategoryDataList != null && !trendCategoryDataList.isEmpty()) {
            TrendDataToShow allData = trendCategoryDataList.get(0);
            for (TrendCategoryDataPoint trendCategoryDataPoint : allData.getData()) {
                if (trendCategoryDataPoint.getDate() == selectedDate) {
                    sumOfValues = trendCategoryDataPoint.getValue();
                }
            }
        }
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    public void setSumOfValues(double sumOfValues) {
        this.sumOfValues = sumOfValues;
    }

    public static class CategoriesDataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView dataTitle;
        protected TextView dataValue;
        protected TextView dataPercentValue;
        RelativeLayout dataContainer;
        ItemClickListener itemClickListener;

        public CategoriesDataViewHolder(View itemView, ItemClickListener itemClickListener) {
            super(itemView);
            dataTitle = (TextView) itemView.findViewById(R.id.indicator_point_title);
            dataValue = (TextView) itemView.findViewById(R.id.indicator_point_value);
            dataPercentValue = (TextView) itemView.findViewById(R.id.indicator_point_percent_value);
            dataContainer = (RelativeLayout) itemView.findViewById(R.id.indicator_point_container);
            this.itemClickListener = itemClickListener;
            // Only the container reacts to taps, not the whole item view.
            dataContainer.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION while the row is being
                // removed, and the listener receives that value unchanged.
                itemClickListener.onItemClicked(getAdapterPosition());
            }
        }
    }

    public interface ItemClickListener {
        void onItemClicked(int position);
    }
}
