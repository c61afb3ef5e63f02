/*
 * Shows a donut pie chart built from a list of PieDataProviders, with four text views describing
 * the selected slice. The data constructors fill in sums and percentages for dataList in its given
 * order, copy it into pieList sorted by descending absolute sum, and only then call init, which
 * builds the slices from pieList. The first 20 items get their own slices and any remaining items
 * are merged into a 21st one. Selection comes from a tap, a drag or dataListSelected; slices and
 * list rows are matched by title, and the listener receives indices in dataList order.
 */
package ru.wellalix.mmchartlibrary.chart;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.PieDataProvider;
import ru.wellalix.ceoboard.models.utils.NumericUtils;

public class CeoBoardPieChart extends FrameLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(int positionInList);
    }

    /**
     * Slice limit including the merged slice: pie positions 0 to 19 are single items and position
     * 20 stands for all the rest.
     */
    public static final int MAX_PIE_SLICES_COUNT = 21;

    private static final int PIE_HOLE_RADIUS_PERCENT = 60;
    private static final int PIE_TRANSPARENT_CIRCLE_RADIUS_PERCENT = 65;

    /**
     * Movement threshold in pixels, taken as the sum of the x and y distances, at which a touch
     * stops counting as a tap and becomes a drag.
     */
    private static final float MIN_DIFFERENCE_TO_MOVE = 5;

    /**
     * Touch state carried between the down, move and up events of one gesture.
     */
    private boolean isClick;
    private float touchX;
    private float touchY;

    private TextView tvSelectedTitle;
    private TextView tvSelectedPercent;
    private TextView tvSelectedValue;
    private TextView tvSelectedUnit;

    private PieChart pieChart;
    /**
     * dataList keeps the caller's order, which is what the listener's indices refer to; pieList
     * holds the same items sorted for drawing.
     */
    private List<PieDataProvider> dataList = new ArrayList<>();
    private List<PieDataProvider> pieList = new ArrayList<>();
    private OnItemSelectedListener onSelectItemListener;
    private boolean fullscreen;

    public CeoBoardPieChart(@NonNull Context context, List<PieDataProvider> pieDataList, OnItemSelectedListener onSelectItemListener, boolean fullscreen, int paddingInPx) {
        super(context);
        // updateDataList has to run before the sort, because sorting reads the sums it refreshes.
        this.dataList = pieDataList;
        updateDataList();
        pieList = new ArrayList<>();
        pieList.addAll(dataList);
        sortListByModule(pieList);
        this.onSelectItemListener = onSelectItemListener;
        this.fullscreen = fullscreen;
        // init must come after both lists and fullscreen are set, since it sizes the chart and
        // builds the slices from them.
        init();
        addPaddings(paddingInPx);
    }

    public CeoBoardPieChart(@NonNull Context context, List<PieDataProvider> pieDataList, OnItemSelectedListener onSelectItemListener, boolean fullscreen) {
        this(context, pieDataList, onSelectItemListener, fullscreen, 0);
    }

    public CeoBoardPieChart(@NonNull Context context, List<PieDataProvider> pieDataList, OnItemSelectedListener onSelectItemListener) {
        this(context, pieDataList, onSelectItemListener, false);
    }

    /**
     * A chart built from a layout keeps empty lists, so it shows no slices and starts with no
     * selection.
     */
    public CeoBoardPieChart(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CeoBoardPieChart(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CeoBoardPieChart(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Negative positions, such as -1 for no match, are ignored, and positions of items merged into
     * the last slice are clamped to 20. The chart spins over 200 ms to maxAngle minus the slice's
     * midpoint, which on a full circle brings that midpoint to angle 0, the angle a drag reads.
     */
    public void spinPieToPosition(int position) {
        if (position >= 0) {
            if (position >= MAX_PIE_SLICES_COUNT) {
                position = MAX_PIE_SLICES_COUNT - 1;
            }
            pieChart.spin(200, pieChart.getRotationAngle(), pieChart.getMaxAngle() - getRotationAngleForPosition(position), Easing.EasingOption.EaseInOutQuad);
        }
    }

    /**
     * Returns null when pieList has fewer than 21 items. Otherwise it starts from the item at
     * index 20, retitles it with the "other" string and adds the data and percentages of every
     * later item; with 25 items, indices 20 to 24 end up in one entry. The entry is rebuilt on
     * each call.
     */
    public PieDataProvider getLastPieDataAccumulated() {
        PieDataProvider pieData = null;
        if (pieList.size() >= MAX_PIE_SLICES_COUNT) {
            pieData = pieList.get(MAX_PIE_SLICES_COUNT - 1).copy();
            pieData.setTitle(getContext().getString(R.string.indicator_pie_other));
            for (int i = MAX_PIE_SLICES_COUNT; i < pieList.size(); i++) {
                PieDataProvider nextPieData = pieList.get(i);
                pieData.addData(nextPieData);
                pieData.setPercentValue(pieData.getPercentValue() + nextPieData.getPercentValue());
            }
            pieData.updateSumValue();
        }
        return pieData;
    }

    private void init() {
        inflate(getContext(), R.layout.pie_chart, this);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        tvSelectedTitle = findViewById(R.id.selected_data_title);
        tvSelectedPercent = findViewById(R.id.selected_data_percent);
        tvSelectedValue = findViewById(R.id.selected_data_value);
        tvSelectedUnit = findViewById(R.id.selected_data_unit);

        pieChart = new PieChart(getContext());
        // The minimum size is a resource fraction of the shorter screen side, with a separate
        // fraction in fullscreen mode.
        pieChart.setMinimumHeight((int) (getContext().getResources().getFraction(fullscreen ? R.fraction.fullscreen_pie_size : R.fraction.indicator_pie_size, 1, 1) * (metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels)));
        pieChart.setMinimumWidth(pieChart.getMinimumHeight());
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(ContextCompat.getColor(getContext(), R.color.white));
        pieChart.setRotationEnabled(true);
        // The center text shows the signed total of all items, not the absolute total that the
        // percentages use.
        pieChart.setCenterText(NumericUtils.formatValueToK(getPieDataListSum(false)) + "\n" + getContext().getString(R.string.indicator_pie_all));
        pieChart.setCenterTextSizePixels(getContext().getResources().getDimensionPixelSize(fullscreen ? R.dimen.text_size_ultra_large : R.dimen.text_size_large));
        pieChart.setHoleRadius(PIE_HOLE_RADIUS_PERCENT);
        pieChart.setTransparentCircleRadius(PIE_TRANSPARENT_CIRCLE_RADIUS_PERCENT);
        pieChart.getDescription().setEnabled(false);
        pieChart.setDrawMarkers(false);
        pieChart.getLegend().setEnabled(false);
        pieChart.setDrawEntryLabels(false);
        pieChart.setRotationAngle(0);
        pieChart.setSelected(false);
        // Tap highlighting is off because selection is driven by the touch listener below.
        pieChart.setHighlightPerTapEnabled(false);
        pieChart.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isClick = true;
                    touchX = event.getX();
                    touchY = event.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Once the finger has moved far enough, the gesture is a drag, and each
                    // further move selects the slice now at angle 0 as the pie rotates.
                    if (Math.abs(event.getX() - touchX) + Math.abs(event.getY() - touchY) >= MIN_DIFFERENCE_TO_MOVE) {
                        isClick = false;
                        pieSliceSelected(pieChart.getIndexForAngle(0));
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // A tap selects the slice under the finger, while a drag ends on the slice at
                    // angle 0; either way the pie then spins to center it.
                    int position = pieChart.getIndexForAngle(isClick ? pieChart.getAngleForPoint(event.getX(), event.getY()) : 0);
                    if (position != -1) {
                        spinPieToPosition(position);
                        pieSliceSelected(position);
                    }
                    break;
            }
            // Returning false leaves the event to the chart, which performs the rotation itself.
            return false;
        });

        setData();

        ((ViewGroup) findViewById(R.id.indicator_pie_chart_container)).addView(pieChart);

        // The initial selection is the first item of dataList. A chart inflated from a layout has
        // none, so nothing is selected.
        if (!dataList.isEmpty()) {
            // Item 0 of dataList may sit anywhere in the sorted pie, so its pie position is looked
            // up first.
            int position = getPositionInPie(0);
            spinPieToPosition(position);
            pieSliceSelected(position);
        }
    }

    private void pieSliceSelected(int positionInPie) {
        setInfoAboutCurrentData(positionInPie);
        if (onSelectItemListener != null) {
            onSelectItemListener.onItemSelected(getPositionInList(positionInPie));
        }
    }

    private ArrayList<Integer> getPieDataColors() {
        ArrayList<Integer> colors = new ArrayList<>();
        for (PieDataProvider pieDataProvider : pieList) {
            colors.add(pieDataProvider.getIntColor());
        }
        return colors;
    }

    /**
     * The running total is kept as a double, so fractional parts are preserved as the sum builds
     * up.
     */
    private double getPieDataListSum(boolean isAbs) {
        double sum = 0;
        for (PieDataProvider pieDataProvider : dataList) {
            double value = pieDataProvider.getSumValue();
            sum += isAbs ? Math.abs(value) : value;
        }
        return sum;
    }

    private void sortListByModule(List<PieDataProvider> pieList) {
        // Sorts by descending absolute sum, so a large negative item ranks with large positive
        // ones; Collections.sort is stable, so ties keep their dataList order.
        Collections.sort(pieList, (o1, o2) -> Math.abs(o1.getSumValue()) > Math.abs(o2.getSumValue()) ? -1 : Math.abs(o1.getSumValue()) < Math.abs(o2.getSumValue()) ? 1 : 0);
    }

    private void setData() {
        ArrayList<PieEntry> entries = new ArrayList<>();
        // Entries use absolute sums because slice sizes can't be negative, and the loop stops at
        // 20 items so the merged entry can take the last place.
        for (int i = 0; i < MAX_PIE_SLICES_COUNT - 1 && i < pieList.size(); i++) {
            PieDataProvider pieDataProvider = pieList.get(i);
            entries.add(new PieEntry((float) Math.abs(pieDataProvider.getSumValue()), pieDataProvider));
        }
        if (pieList.size() >= MAX_PIE_SLICES_COUNT) {
            PieDataProvider pieDataProvider = getLastPieDataAccumulated();
            entries.add(new PieEntry((float) Math.abs(pieDataProvider.getSumValue()), pieDataProvider));
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawValues(false);
        // There is one color per pieList item, so slice i takes the color of item i and the merged
        // slice takes that of item 20; colors past the entry count go unused.
        dataSet.setColors(getPieDataColors());

        PieData pieData = new PieData(dataSet);
        pieChart.setData(pieData);
    }

    private float getRotationAngleForPosition(int position) {
        float[] angles = pieChart.getAbsoluteAngles();
        // Absolute angles are the slices' cumulative end angles, so a slice's midpoint lies
        // halfway between its end and the previous one. Example: ends 90 and 210 give 45 for slice
        // 0 and 150 for slice 1.
        return position == 0 ? angles[position] / 2 : angles[position] - (angles[position] - angles[position - 1]) / 2;
    }

    /**
     * Matches by title, so with duplicate titles the first match wins, and -1 comes back when no
     * title matches. The result may exceed 19 for items merged into the last slice.
     */
    private int getPositionInPie(int positionInList) {
        int position;
        PieDataProvider pieData = dataList.get(positionInList);
        for (position = 0; position < pieList.size(); position++) {
            if (pieList.get(position).getTitle().equals(pieData.getTitle())) {
                break;
            }
        }
        if (position == pieList.size()) {
            position = -1;
        }
        return position;
    }

    /**
     * For the merged slice at position 20, this returns only the list index of the item at pieList
     * index 20.
     */
    private int getPositionInList(int positionInPie) {
        int position;
        PieDataProvider pieData = pieList.get(positionInPie);
        for (position = 0; position < dataList.size(); position++) {
            if (dataList.get(position).getTitle().equals(pieData.getTitle())) {
                break;
            }
        }
        if (position == dataList.size()) {
            position = -1;
        }
        return position;
    }

    private void updateDataList() {
        for (PieDataProvider pieDataProvider : dataList) {
            pieDataProvider.updateSumValue();
        }
        // Percentages use the absolute total. Example: sums 30, -10 and 60 give a total of 100 and
        // percentages 30, 10 and 60.
        double sum = getPieDataListSum(true);
        for (PieDataProvider data : dataList) {
            data.setPercentValue(Math.abs(data.getSumValue()) / sum * 100);
        }
    }

    public void addPaddings(int paddingInPx) {
        // Only horizontal padding is applied to the root view.
        findViewById(R.id.pie_chart_root).setPadding(paddingInPx, 0, paddingInPx, 0);
    }

    /**
     * Unlike a tap or drag, this does not call the listener, so a list row can drive the chart
     * without being reported back.
     */
    public void dataListSelected(int positionInList) {
        int positionInPie = getPositionInPie(positionInList);
        setInfoAboutCurrentData(positionInPie);
        spinPieToPosition(positionInPie);
    }

    public void updateUnit(String unit) {
        tvSelectedUnit.setText(unit);
    }

    public void setInfoAboutCurrentData(int positionInPie) {
        if (positionInPie != -1) {
            PieDataProvider pieData;
            // Positions 20 and above all show the merged entry, rebuilt here; it is null with
            // fewer than 21 items, and then nothing changes.
            if (positionInPie < MAX_PIE_SLICES_COUNT - 1) {
                pieData = pieList.get(positionInPie);
            } else {
                pieData = getLastPieDataAccumulated();
            }
            if (pieData != null) {
                tvSelectedTitle.setText(pieData.getTitle());
                // All four text views, including the unit set by updateUnit, take the item's
                // color.
                int textColor = pieData.getIntColor();
                tvSelectedTitle.setTextColor(textColor);
                tvSelectedPercent.setText(MyApp.getApp().getString(R.string.indicator_percent, NumericUtils.roundValueForUi(pieData.getPercentValue())));
                tvSelectedPercent.setTextColor(textColor);
                tvSelectedValue.setText(NumericUtils.formatValueToK(pieData.getSumValue()));
                tvSelectedValue.setTextColor(textColor);
                tvSelectedUnit.setTextColor(textColor);
            }
        }
    }
}
