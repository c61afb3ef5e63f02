/*
 * Lists one row per trend series, each showing a title, a value text and a horizontal bar whose
 * filled width is that series' share of a total. The adapter sums the first data point of every
 * non-empty series once, at construction, and each row's percentage is its value divided by that
 * sum. Tapping a value flips the view-wide percent flag and rebinds all rows, switching between
 * abbreviated absolute values and percentages. highlightPositionForSeconds tints one row for a
 * fixed time.
 */
package ru.wellalix.mmchartlibrary.chart;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.trend.TrendCategoryDataPoint;
import ru.wellalix.ceoboard.models.entity.trend.TrendDataToShow;
import ru.wellalix.ceoboard.models.utils.NumericUtils;

public class IndicatorHistogramChart extends RecyclerView {

  private static final int HIGHLIGHT_ITEM_DURATION = 2000;

  public static final String KEY_PERCENT_VALUES_ENABLED = "KEY_PERCENT_VALUES_ENABLED";

  private HistogramDataAdapter adapter;

  private boolean percent;

  /**
   * -1 means no row is highlighted.
   */
  private int highlightedItemPosition = -1;

  /**
   * The XML constructors set neither an adapter nor a layout manager; only the list constructor
   * does.
   */
  public IndicatorHistogramChart(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public IndicatorHistogramChart(@NonNull Context context, @Nullable AttributeSet attrs,
                                 @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public IndicatorHistogramChart(@NonNull Context context, List<TrendDataToShow> trendDataToShowList,
                                 boolean percent) {
    super(context);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    adapter = new HistogramDataAdapter(trendDataToShowList);
    this.percent = percent;
    setAdapter(adapter);
    setLayoutManager(layoutManager);
  }

  public void highlightPositionForSeconds(int position) {
    highlightedItemPosition = position;
    adapter.notifyItemChanged(position);
    // The handler is bound to the calling thread's looper; after 2000 ms it clears the highlight
    // and rebinds the same row to restore the white background.
    new Handler().postDelayed(() -> {
      highlightedItemPosition = -1;
      adapter.notifyItemChanged(position);
    }, HIGHLIGHT_ITEM_DURATION);
  }

  public boolean isPercentValuesEnabled() {
    return percent;
  }

  private static class HistogramDataViewHolder extends RecyclerView.ViewHolder {

    double percentage;

    double value;

    ViewGroup dataContainer;

    TextView dataTitle;

    TextView dataValue;

    PercentBar percentBar;

    HistogramDataViewHolder(View itemView) {
      super(itemView);
      dataTitle = (TextView) itemView.findViewById(R.id.histogram_title);
      dataValue = (TextView) itemView.findViewById(R.id.histogram_value);
      dataContainer = itemView.findViewById(R.id.histogram_container);
      percentBar = new PercentBar(itemView.getContext());
      percentBar.setLayoutParams(new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, itemView.getContext().getResources().
              getDimensionPixelSize(R.dimen.indicator_histogram_height)));
      dataContainer.addView(percentBar);
    }

    /**
     * Removes the current bar and adds a newly built one carrying the new percentage.
     */
    void setPercentage(double percentage) {
      this.percentage = percentage;
      dataContainer.removeView(percentBar);
      percentBar = new PercentBar(itemView.getContext());
      percentBar.setLayoutParams(new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, itemView.getContext().getResources().
              getDimensionPixelSize(R.dimen.indicator_histogram_height)));
      percentBar.setPercentage(percentage);
      dataContainer.addView(percentBar);
    }

    void setValue(double value) {
      this.value = value;
    }

    void setDataValueText(boolean isPercentage) {
      if (isPercentage) {
        // Shows the percentage rounded for display inside a string resource, instead of the
        // abbreviated absolute value.
        dataValue.setText(itemView.getContext().getString(R.string.indicator_percent,
                NumericUtils.roundValueForUi(percentage)));
      } else {
        dataValue.setText(NumericUtils.formatValueToK(value));
      }
    }
  }

  private class HistogramDataAdapter extends RecyclerView.Adapter<HistogramDataViewHolder> {

    private List<TrendDataToShow> trendCategoryDataList;

    /**
     * Sum of each non-empty series' first value; it is computed once and not recalculated if the
     * list changes.
     */
    private double sumOfValues = 0d;

    public HistogramDataAdapter(List<TrendDataToShow> trendCategoryDataList) {
      this.trendCategoryDataList = trendCategoryDataList;
      for(TrendDataToShow trendDataToShow : trendCategoryDataList) {
        if(trendDataToShow.getData() != null && !trendDataToShow.getData().isEmpty()) {
          sumOfValues += trendDataToShow.getData().get(0).getValue();
        }
      }
    }

    @Override
    public HistogramDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new HistogramDataViewHolder(LayoutInflater.from(parent.getContext())
              .inflate(R.layout.item_indicator_histogram, parent, false));
    }

    @Override
    public void onBindViewHolder(HistogramDataViewHolder holder, int position) {
      TrendDataToShow trendDataToShow = trendCategoryDataList.get(position);
      holder.dataTitle.setText(trendDataToShow.getTitle());
      holder.itemView.setBackgroundResource(highlightedItemPosition == position ?
              R.color.indicator_selected_item_background_color : R.color.white);
      // Tapping the value toggles between absolute and percent display
      holder.dataValue.setOnClickListener(v -> {
        percent = !percent;
        notifyDataSetChanged();
      });
      // An empty or null series shows zero in both modes.
      if(trendDataToShow.getData() == null || trendDataToShow.getData().isEmpty()) {
        holder.setValue(0d);
        holder.setPercentage(0d);
        holder.setDataValueText(percent);
      } else {
        // Every data point is applied in turn, so the row ends up showing the series' last point.
        for (TrendCategoryDataPoint trendCategoryDataPoint : trendDataToShow.getData()) {
          holder.setValue(trendCategoryDataPoint.getValue());
          // For example, a sum of 400 and a value of 100 give 25 percent; a sum of zero gives 0
          // instead of dividing by zero.
          holder.setPercentage(sumOfValues == 0 ? 0 : (trendCategoryDataPoint.getValue() / sumOfValues * 100d));
          holder.setDataValueText(percent);
        }
      }
    }

    @Override
    public int getItemCount() {
      return trendCategoryDataList.size();
    }
  }

  /**
   * A background track holding an inner view whose width is the given percentage of the track.
   */
  private static class PercentBar extends FrameLayout {

    private PercentageWidthView valueView;

    public PercentBar(@NonNull Context context) {
      super(context);
      init();
    }

    private void init() {
      setBackgroundResource(R.drawable.indicator_histogram_bar_background);
      valueView = new PercentageWidthView(getContext());
      valueView.setBackgroundResource(R.drawable.indicator_histogram_bar);
      addView(valueView);
    }

    public void setPercentage(double percentage) {
      if(valueView != null) {
        valueView.setPercentage(percentage);
      }
    }

    private static class PercentageWidthView extends View {

      private double percentage;

      public PercentageWidthView(Context context) {
        super(context);
      }

      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is the given share of the available width, but never narrower than the corner radius
        int widthWithoutPadding = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // For example, a measured width of 300 with no padding and 25 percent gives 75 pixels. The
        // corner-radius dimension sets the minimum, so even 0 percent shows a stub, and the height
        // measured by the first pass is kept.
        int width = (int) (widthWithoutPadding * percentage / 100d);
        int minWidth = getContext().getResources()
                .getDimensionPixelSize(R.dimen.monitor_panel_result_bar_corner_radius);
        super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, minWidth), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
      }

      public void setPercentage(double percentage) {
        this.percentage = percentage;
      }
    }
  }
}
