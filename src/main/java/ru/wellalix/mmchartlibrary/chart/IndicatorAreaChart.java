/*
 * Draws a trend series as a filled cubic line chart and floats an inflated pointer view above it
 * that shows the date and value of one point. Touch events on the chart drag the pointer while the
 * finger moves. On release, the nearest entry is selected: its circle is recolored, the data is
 * rebuilt and the value-selected listener receives its date. The entries list is rebuilt by
 * getLineData in the same order as trendDataToShow's data, so an index found in entries is used
 * directly as an index into the data list. updateData collapses the curve, swaps in the new data,
 * grows it back and then restores a selection.
 */
package ru.wellalix.mmchartlibrary.chart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.trend.TrendCategoryDataPoint;
import ru.wellalix.ceoboard.models.entity.trend.TrendDataToShow;
import ru.wellalix.ceoboard.models.utils.NumericUtils;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;

public class IndicatorAreaChart extends FrameLayout {

  /**
   * Duration in milliseconds, used separately for the collapse animation and for the grow
   * animation in updateData.
   */
  private static final int ANIMATION_DURATION = 250;

  private static final float X_AXIS_LINE_WIDTH = 2f;

  /**
   * Horizontal distance in pixels the finger must travel from the touch-down point before moves
   * drag the pointer, so a plain tap does not shift it.
   */
  private static final float MIN_DIFFERENCE_TO_MOVE = 5f;

  private static final float CIRCLE_RADIUS = 5f;

  private com.github.mikephil.charting.charts.LineChart lineChart;

  private TrendDataToShow trendDataToShow;

  private OnValueSelectedListener onValueSelectedListener;

  private OnPointerMoveStatusListener onPointerMoveStatusListener;

  private LinearLayout pointer;

  /**
   * Rebuilt on every getLineData call; index i always corresponds to index i of
   * trendDataToShow.getData(), which every indexOf lookup depends on.
   */
  private List<Entry> entries = new ArrayList<>();

  private int selectedPeriod;

  /**
   * Index of the selected point, read by movePointerToSelectedPosition, which ignores it when it
   * is outside the entries range.
   */
  private volatile int selectedPosition;

  /**
   * Only read and written through getPhaseY and setPhaseY; the collapse in updateData animates the
   * chart's own animator, not this field.
   */
  private float phaseY;

  /**
   * Last touch coordinates, kept so updateData can reselect the entry under the same spot after
   * new data is loaded; both being zero is treated as no touch having happened yet.
   */
  private float lastTouchX;

  private float lastTouchY;

  private float startTouchX;

  /**
   * Records coordinates on every event and looks up the entry nearest the touch before branching
   * on the action. Returns false so the chart's own touch handling still runs.
   */
  private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent me) {
      lastTouchX = me.getX();
      lastTouchY = me.getY();
      Entry nearestEntry = lineChart.getEntryByTouchPoint(me.getX(), me.getY());
      switch (me.getAction()) {
        case MotionEvent.ACTION_DOWN:
          startTouchX = me.getX();
          break;

        case MotionEvent.ACTION_MOVE:
          // Measured from the touch-down point, not from the previous move: with a down at x=100,
          // a move to 103 is ignored and a move to 105 passes. Every later move passes too, and
          // each one fires onStartedMove again.
          if (Math.abs(me.getX() - startTouchX) >= MIN_DIFFERENCE_TO_MOVE) {
            if (onPointerMoveStatusListener != null) {
              onPointerMoveStatusListener.onStartedMove();
            }
            setPointerXCoordinate(me.getX());
            if (nearestEntry != null) {
              // The entry comes from the chart data built from entries, so its index in entries is
              // also its index in the data list.
              setPointerValue(trendDataToShow.getData().get(entries.indexOf(nearestEntry)).getDate(),
                      nearestEntry.getY());
            }
          }
          break;

        // A release with an entry under the finger selects that entry and snaps the pointer onto
        // its exact x position, whether or not a drag happened. onEndedMove fires only when an
        // entry was found.
        case MotionEvent.ACTION_UP:
          if (nearestEntry != null) {
            setDateSelected(entries.indexOf(nearestEntry), true);
            if (onPointerMoveStatusListener != null) {
              onPointerMoveStatusListener.onEndedMove();
            }
          }
          break;
      }
      return false;
    }
  };

  /**
   * The XML constructors leave trendDataToShow null, so init sets no chart data; updateData
   * supplies it later, because null differs from any new reference.
   */
  public IndicatorAreaChart(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public IndicatorAreaChart(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public IndicatorAreaChart(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  /**
   * Data and period are assigned before init so that initLineChart can set the first line data.
   */
  public IndicatorAreaChart(@NonNull Context context, TrendDataToShow trendDataToShow,
                            int selectedPeriod) {
    super(context);
    this.trendDataToShow = trendDataToShow;
    this.selectedPeriod = selectedPeriod;
    init();
  }

  public void updateData(TrendDataToShow trendDataToShow, int selectedPeriod) {
    // Data is compared by reference, so a list object changed in place and passed again does not
    // redraw.
    if (this.trendDataToShow != trendDataToShow || this.selectedPeriod != selectedPeriod) {
      // Collapse the current graph first, then swap the data and grow it back
      ObjectAnimator animatorY = ObjectAnimator.ofFloat(lineChart.getAnimator(), "phaseY", 1f, 0f);
      animatorY.setInterpolator(Easing.getEasingFunctionFromOption(Easing.EasingOption.EaseOutCubic));
      animatorY.setDuration(ANIMATION_DURATION);
      animatorY.addUpdateListener( animation -> {
        lineChart.postInvalidate();
      });

      animatorY.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          IndicatorAreaChart.this.trendDataToShow = trendDataToShow;
          IndicatorAreaChart.this.selectedPeriod = selectedPeriod;
          lineChart.setData(getLineData());
          lineChart.animateY(ANIMATION_DURATION, Easing.EasingOption.EaseInOutCubic);
          // Before any touch, the last non-zero point is selected; otherwise the entry under the
          // last touch point in the new data is selected.
          if (lastTouchX == 0 && lastTouchY == 0) {
            setLastSelectedItemPosition();
          } else {
            Entry nearestEntry = lineChart.getEntryByTouchPoint(lastTouchX, lastTouchY);
            if (nearestEntry != null) {
              setDateSelected(entries.indexOf(nearestEntry), true);
            }
          }
        }
      });
      animatorY.start();
    }
  }

  /**
   * The chart is added before the pointer so the FrameLayout draws the pointer on top. Disabling
   * clipping lets children draw outside their own bounds.
   */
  private void init() {
    setClipChildren(false);
    initLineChart();
    initPointer();
  }

  private void initPointer() {
    pointer = (LinearLayout) LayoutInflater.from(getContext())
            .inflate(R.layout.indicator_chart_pointer, this, false);
    addView(pointer);
  }

  private void initLineChart() {
    DisplayMetrics metrics = new DisplayMetrics();
    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    wm.getDefaultDisplay().getMetrics(metrics);

    lineChart = new com.github.mikephil.charting.charts.LineChart(getContext());
    // Minimum height is a resource fraction of the smaller screen dimension. For example, on a
    // 1080×1920 screen with a fraction of 0.5, the height is 540 pixels.
    lineChart.setMinimumHeight(
            (int) (Math.min(metrics.widthPixels, metrics.heightPixels)
                    * getContext().getResources().getFraction(R.fraction.indicator_area_size, 1, 1)));

    if (trendDataToShow != null) {
      lineChart.setData(getLineData());
    }
    lineChart.getDescription().setEnabled(false);
    lineChart.getLegend().setEnabled(false);
    lineChart.getAxisLeft().setEnabled(false);
    lineChart.getAxisLeft().setDrawAxisLine(true);
    lineChart.getAxisLeft().setDrawGridLines(true);
    lineChart.getAxisLeft().setDrawLabels(true);
    lineChart.getAxisLeft().setDrawLimitLinesBehindData(true);
    lineChart.getAxisLeft().setDrawTopYLabelEntry(true);
    lineChart.getAxisLeft().setDrawZeroLine(true);
    lineChart.getAxisLeft().setZeroLineColor(ContextCompat.getColor(getContext(),
            R.color.monitor_report_blue_color));

    // Entry x values are the data points' dates in epoch milliseconds, so axis labels show an
    // abbreviated month followed by a two-digit year.
    lineChart.getXAxis().setValueFormatter((value, axis) -> convertLongIntoDate((long) value));
    lineChart.getXAxis().setDrawAxisLine(false);
    lineChart.getXAxis().setDrawGridLines(false);
    lineChart.getXAxis().setAxisLineWidth(X_AXIS_LINE_WIDTH);
    lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
    lineChart.getXAxis()
            .setAxisLineColor(ContextCompat.getColor(getContext(), R.color.monitor_report_blue_color));
    lineChart.getAxisRight().setEnabled(true);
    lineChart.getAxisRight().setDrawAxisLine(false);
    lineChart.getAxisRight().setDrawGridLines(false);
    lineChart.getAxisRight().setDrawZeroLine(true);
    lineChart.setDrawGridBackground(false);
    lineChart.setScaleEnabled(false);
    lineChart.setDoubleTapToZoomEnabled(false);
    // Library highlighting on tap and drag is off; the pointer view and the circle colors show the
    // selection instead.
    lineChart.setHighlightPerTapEnabled(false);
    lineChart.setHighlightPerDragEnabled(false);
    lineChart.setOnTouchListener(onTouchListener);
    // Queued as a viewport job so that the chart-to-pixel positions used to place the pointer come
    // from the laid-out chart.
    lineChart.addViewportJob(this::setLastSelectedItemPosition);

    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(0, getContext().getResources()
                    .getDimensionPixelSize(R.dimen.indicator_chart_top_margin),
            getContext().getResources().getDimensionPixelSize(R.dimen.small_padding), 0);
    lineChart.setLayoutParams(layoutParams);
    addView(lineChart);
  }

  private String convertLongIntoDate(long date) {
    // A new formatter is built on each call, using the default locale's month names.
    SimpleDateFormat sdf = new SimpleDateFormat("MMMyy", Locale.getDefault());
    return sdf.format(new Date(date));
  }

  public void setOnValueSelectedListener(OnValueSelectedListener onValueSelectedListener) {
    this.onValueSelectedListener = onValueSelectedListener;
  }

  public void setOnPointerMoveStatusListener(
          OnPointerMoveStatusListener onPointerMoveStatusListener) {
    this.onPointerMoveStatusListener = onPointerMoveStatusListener;
  }

  /**
   * Walks the data from the end to find the last point with a non-zero value; if every value is
   * zero or there is no data, nothing is selected. The pointer text is set at once, but selection
   * waits for the next global layout so the pointer's width is known when it is centered.
   */
  public void setLastSelectedItemPosition() {
    if (trendDataToShow == null || trendDataToShow.getData() == null ||
            trendDataToShow.getData().isEmpty()) {
      return;
    }
    for (int i = trendDataToShow.getData().size() - 1; i >= 0; i--) {
      TrendCategoryDataPoint dataPoint = trendDataToShow.getData().get(i);
      if (dataPoint.getValue() != 0) {
        final int finalI = i;
        setPointerValue(dataPoint.getDate(), dataPoint.getValue());
        // Select the point once the pointer has been laid out and its width is known
        ViewTreeObserver vto = pointer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // The listener removes itself so it runs only once; if the captured observer is no
            // longer alive, the pointer's current observer is used instead.
            if (vto.isAlive()) {
              vto.removeOnGlobalLayoutListener(this);
            } else {
              pointer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            setDateSelected(finalI, true);
          }
        });
        break;
      }
    }
  }

  /**
   * Stores the index, reports its date, rebuilds the data so only this index gets a visible
   * circle, and redraws. The index must lie within the data list.
   */
  private void setDateSelected(int selectedItemPosition, boolean movePointer) {
    selectedPosition = selectedItemPosition;
    long selectedDate = trendDataToShow.getData().get(selectedItemPosition).getDate();
    if (onValueSelectedListener != null) {
      onValueSelectedListener.onValueSelected(selectedDate);
    }
    lineChart.setData(getLineData(selectedItemPosition));
    lineChart.invalidate();
    if (movePointer) {
      movePointerToSelectedPosition();
    }
  }

  private void setPointerValue(long selectedDate, double selectedValue) {
    ((TextView) pointer.findViewById(R.id.indicator_pointer_date))
            .setText(ReportsUtils.formatSelectedDateForIndicator(selectedPeriod, selectedDate));
    ((TextView) pointer.findViewById(R.id.indicator_pointer_value))
            .setText(NumericUtils.formatValueToK(selectedValue));
  }

  private LineData getLineData() {
    // Passing -1 makes getLineData pick the last non-zero point as the selected one.
    return getLineData(-1);
  }

  public void movePointerToSelectedPosition() {
    if (pointer != null && selectedPosition >= 0 && selectedPosition < entries.size()) {
      // The shown value is the entry's y, a float copy of the data value, while the date comes
      // from the data list at the same index.
      setPointerValue(trendDataToShow.getData().get(selectedPosition).getDate(),
              entries.get(selectedPosition).getY());
      MPPointF point = lineChart.getPosition(entries.get(selectedPosition),
              lineChart.getAxisRight().getAxisDependency());
      setPointerXCoordinate(point.getX());
      pointer.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Centers the pointer on xCoordinate unless that would push it past the first or last point's x,
   * given at least two entries. Pointer width and line width are ints, so the halves are
   * truncated.
   */
  public void setPointerXCoordinate(float xCoordinate) {
    float pointerXValue = xCoordinate - pointer.getWidth() / 2;
    int gravity = Gravity.CENTER_HORIZONTAL;
    if (entries.size() > 1) {
      float minXPosition = lineChart.getPosition(entries.get(0), lineChart
              .getAxisRight().getAxisDependency()).getX();
      float maxXPosition = lineChart
              .getPosition(entries.get(entries.size() - 1),
                      lineChart.getAxisRight().getAxisDependency()).getX();

      // For example, with a pointer width of 200, x=150 and a first point at 100: 150-100=50 is
      // below 100, so with a line width of 4 the pointer goes to max(148, 98)=148, left-aligned so
      // its line sits at the touch.
      if(xCoordinate - pointer.getWidth() / 2 < minXPosition) {
        View pointerLine = pointer.findViewById(R.id.indicator_pointer_line);
        pointerXValue = Math.max(xCoordinate - pointerLine.getWidth() / 2, minXPosition - pointerLine.getWidth() / 2);
        gravity = Gravity.LEFT;
      } else if(xCoordinate + pointer.getWidth() > maxXPosition) {
        View pointerLine = pointer.findViewById(R.id.indicator_pointer_line);
        pointerXValue = Math.min(xCoordinate - pointer.getWidth() + pointerLine.getWidth() / 2, maxXPosition - pointer.getWidth() + pointerLine.getWidth() / 2);
        gravity = Gravity.RIGHT;
      }
    }

    pointer.setGravity(gravity);
    pointer.setX(pointerXValue);
  }

  private LineData getLineData(int selectedPosition) {
    // If no value is non-zero, the position stays -1 and no circle is visible.
    if (selectedPosition == -1) {
      for (int i = trendDataToShow.getData().size() - 1; i >= 0; i--) {
        TrendCategoryDataPoint dataPoint = trendDataToShow.getData().get(i);
        if (dataPoint.getValue() != 0) {
          selectedPosition = i;
          break;
        }
      }
    }
    entries.clear();
    List<Integer> circleColors = new ArrayList<>();
    for (int i = 0; i < trendDataToShow.getData().size(); i++) {
      TrendCategoryDataPoint trendCategoryDataPoint = trendDataToShow.getData().get(i);
      entries.add(new Entry(trendCategoryDataPoint.getDate(), (float) trendCategoryDataPoint.getValue()));
      // Every circle is fully transparent except the one at the selected index, which is how the
      // selected point is marked.
      circleColors.add(getContext().getResources()
              .getColor(i == selectedPosition ?
                      R.color.colorPrimary : R.color.transparent_full));
    }
    LineDataSet set = new LineDataSet(entries, "test");
    set.setDrawValues(false);
    set.setDrawCircles(true);
    set.setCircleRadius(CIRCLE_RADIUS);
    set.setCircleColors(circleColors);
    set.setDrawCircleHole(false);
    set.setHighlightEnabled(true);
    // Draws a smoothed, gradient-filled line; only a vertical highlight line would be drawn, in
    // black.
    set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
    set.setDrawFilled(true);
    set.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.monitor_area_gradient));
    set.setColor(ContextCompat.getColor(getContext(), R.color.monitor_report_blue_color));
    set.setDrawHighlightIndicators(true);
    set.setDrawVerticalHighlightIndicator(true);
    set.setDrawHorizontalHighlightIndicator(false);
    set.setHighLightColor(Color.BLACK);
    return new LineData(set);
  }

  public float getPhaseY() {
    return phaseY;
  }

  public void setPhaseY(float phaseY) {
    this.phaseY = phaseY;
  }

  /**
   * Receives the epoch-millisecond date of each newly selected point.
   */
  public interface OnValueSelectedListener {
    void onValueSelected(long selectedDate);
  }

  /**
   * onStartedMove fires for every drag move past the threshold, and onEndedMove fires on a release
   * over an entry.
   */
  public interface OnPointerMoveStatusListener {
    void onStartedMove();

    void onEndedMove();
  }
}
