/*
 * Provides static helpers for report screens. It formats numbers with K/M/B suffixes and comma
 * decimals, formats indicator dates for each period code, and formats panel dates and range names.
 * It also builds a four-band speedometer from an MPAndroidChart PieChart, with a needle ImageView
 * and min/max labels placed once the chart has been laid out. sortTableData orders table rows and
 * always keeps rows that have an xTitle first. openReport turns a ReportType into a fragment
 * replacement through FragmentNavigator and builds a different argument Bundle for each target.
 * Date and number results depend on the default locale, except for the fixed separators.
 */
package ru.wellalix.ceoboard.ui.reports;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.wellalix.ceoboard.MainActivity;
import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.charts.TableRowData;
import ru.wellalix.ceoboard.models.entity.enums.ReportType;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.reports.indicator.IndicatorFragment;
import ru.wellalix.ceoboard.ui.reports.kpi.KpiSparklinesFragment;
import ru.wellalix.ceoboard.ui.reports.kpi.chapter.SectionsListFragment;
import ru.wellalix.ceoboard.ui.reports.panel.PanelMainFragment;
import ru.wellalix.ceoboard.ui.reports.rating.RatingFragment;

public class ReportsUtils {

    /**
     * These are the raw range keys that convertRange compares by equals and maps to localized
     * labels.
     */
    private static String RANGE_DAY = "days";
    private static String RANGE_WEEK = "weeks";
    private static String RANGE_MONTH = "months";
    private static String RANGE_QUARTER = "quarters";
    private static String RANGE_YEAR = "years";

    /**
     * Which of these three formats is used depends on the scaled magnitude in formatAbsValue:
     * above 100 gives no decimals, above 10 gives one, and anything else gives two.
     */
    private static DecimalFormat dfAbs1to10 = new DecimalFormat("###,###.##"); // X.YZ for <=10
    private static DecimalFormat dfAbs10to100 = new DecimalFormat("###,###.#"); // XY.Z for <=100
    private static DecimalFormat dfAbs100to1000 = new DecimalFormat("###,###"); // XYZ for >100
    static {
        // A comma decimal separator and a space grouping separator are set on all three formats,
        // so 1234.5 would print as "1 234,5" no matter what the locale is.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator(',');
        dfs.setGroupingSeparator(' ');
        dfAbs100to1000.setDecimalFormatSymbols(dfs);
        dfAbs10to100.setDecimalFormatSymbols(dfs);
        dfAbs10to100.setMaximumFractionDigits(1);
        dfAbs1to10.setDecimalFormatSymbols(dfs);
        dfAbs1to10.setMaximumFractionDigits(2);
    }

    /**
     * The sign is split off, the absolute value is scaled to a suffix, and then a format is chosen
     * by size. For example, -1234567 gives the sign "-", becomes 1.234567 with "M", uses two
     * decimals, and returns "-1,23M". Likewise, 45678 becomes 45.678 with "K" and returns "45,7K".
     * NaN and infinities return "-".
     */
    public static String formatAbsValue(double v) {
        String result = "";
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            result = "-";
        } else {
            String zn = "";
            String suffix = "";
            if (v < 0) {
                zn = "-";
                v = Math.abs(v);
            }
            // The thresholds are checked from largest to smallest, so exactly 1000000 becomes 1
            // with "M", not 1000 with "K".
            if (v >= 1000000000) {
                suffix = "B";
                v = v / 1000000000;
            } else if (v >= 1000000) {
                suffix = "M";
                v = v / 1000000;
            } else if (v >= 1000) {
                suffix = "K";
                v = v / 1000;
            }
            // The comparisons are strict, so exactly 100 still gets one decimal and exactly 10
            // still gets two.
            if (v > 100) {
                result = dfAbs100to1000.format(v);
            } else if (v > 10) {
                result = dfAbs10to100.format(v);
            } else {
                result = dfAbs1to10.format(v);
            }
            result =  zn + result + suffix;
        }
        return result;
    }

    public static String formatPointValue(double v) {
        return formatAbsValue(v);
    }

    /**
     * Percentages use the same scaling, so 2500 would come out as "2,5K%".
     */
    public static String formatRelValue(double v) {
        return formatAbsValue(v)+"%";
    }

    /**
     * The period codes are 1 day, 2 week, 3 month, 4 quarter and 5 year. Any other code falls back
     * to the day format.
     */
    public static String formatSelectedDateForIndicator(int selectedPeriod, long selectedDate) {
        String result;
        SimpleDateFormat dateFormat;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(selectedDate);
        switch (selectedPeriod) { //4 - quarter 5 - year
            case 5:
                dateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
                break;
            case 4:
                // Calendar.MONTH starts at 0, so month/3+1 gives the quarter number. For example,
                // August is 7, and 7/3+1 gives 3.
                int month = c.get(Calendar.MONTH);
                SimpleDateFormat yearFormat = new SimpleDateFormat("yy", Locale.getDefault());
                return MyApp.getApp().getString(R.string.indicator_date_quarter,
                        (month/3+1), yearFormat.format(c.getTime()));
            case 3:
                // "LLLL" is the standalone month name, which in some languages differs from the
                // form used inside a date.
                dateFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
                break;
            case 2: // неделя
                SimpleDateFormat fullDateFormat = new SimpleDateFormat("d.MM.yyyy", Locale.getDefault());
                SimpleDateFormat dateFormatDayMonth = new SimpleDateFormat("d.MM", Locale.getDefault());
                result = fullDateFormat.format(c.getTime()); //result = "04.12.2017"
                // The date moves back to the Monday of its week. A Sunday (1) moves back 6 days
                // to the Monday that opens its week, giving "27.11 - 3.12.2017".
                if (c.get(Calendar.DAY_OF_WEEK)!= Calendar.MONDAY) {
                    //если понедельник приходит, то не трогаем, иначе:
                    c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                    // The start of the week is prefixed to the chosen date. A Wednesday,
                    // 6.12.2017, has DAY_OF_WEEK 4, and (4+5)%7 gives 2 days back, so the result
                    // is "4.12 - 6.12.2017". A Monday returns only its own date.
                    result = dateFormatDayMonth.format(c.getTime()) + " - " + result;//"27.11 - 04.12.2017"
                }
                return result;
            case 1:
                dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                break;
            default:
                dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                break;
        }
        result = dateFormat.format(c.getTime());
        return result;
    }

    /**
     * Method set params in widget Speedometer
     * @param value this periodic value
     * @param redSpeedometerMinValue Min speedometer value red
     * @param orangeSpeedometerValue Min speedometer value orange
     * @param greenSpeedometerValue Min speedometer value green
     * @param pieChart widget Speedometer (PieChart)
     * @param ivPointer pointer inside Speedometer
     * @param tvMinValue text View with min value
     * @param tvMaxValue text View with max value
     */
    public static void setSpeedometerData(float value, float redSpeedometerMinValue,
                                    float orangeSpeedometerValue, float greenSpeedometerValue,
                                    PieChart pieChart, ImageView ivPointer,
                                    TextView tvMinValue, TextView tvMaxValue) {
        // Nothing happens unless all four views are present.
        if (pieChart != null && ivPointer != null && tvMinValue != null && tvMaxValue != null) {
            pieChart.setCenterText(String.valueOf(value));
            ArrayList<PieEntry> entries = new ArrayList<>();
            // ordering determines the sequence of the colors
            PieDataSet dataSet = new PieDataSet(entries, "Values");

            // The slices are built so that they add up to greenSpeedometerValue, which acts as the
            // full scale. With red 30, orange 60, green 100 and value 45, the orange branch builds
            // 30, 15 and 55, coloured red, orange and gray.
            if (value < redSpeedometerMinValue) {
                entries.add(new PieEntry(value));
                // In this branch only the part reached so far is shown in red, and the rest up to
                // the full scale is gray.
                entries.add(new PieEntry(greenSpeedometerValue - value));
                dataSet.setColors(ContextCompat.getColor(pieChart.getContext(),
                        R.color.red_speedometer),
                        ContextCompat.getColor(pieChart.getContext(),
                                R.color.gray_speedometer));
            }
            else if (value < orangeSpeedometerValue) {
                entries.add(new PieEntry(redSpeedometerMinValue));
                entries.add(new PieEntry(value - redSpeedometerMinValue));
                entries.add(new PieEntry(greenSpeedometerValue - value));
                dataSet.setColors(ContextCompat.getColor(pieChart.getContext(),
                        R.color.red_speedometer),
                        ContextCompat.getColor(pieChart.getContext(),
                                R.color.orange_speedometer),
                        ContextCompat.getColor(pieChart.getContext(),
                                R.color.gray_speedometer));
            }
            else if (value < greenSpeedometerValue) {
                // In this branch the value lies in the green band, so the red and orange bands are
                // full and a green part ends at the value.
                entries.add(new PieEntry(redSpeedometerMinValue));
                entries.add(new PieEntry(orangeSpeedometerValue - redSpeedometerMinValue));
                entries.add(new PieEntry(value - orangeSpeedometerValue));
                entries.add(new PieEntry(greenSpeedometerValue - value));
                dataSet.setColors(ContextCompat.getColor(pieChart.getContext(),
                        R.color.red_speedometer),
                        ContextCompat.getColor(pieChart.getContext(),
                                R.color.orange_speedometer),
                        ContextCompat.getColor(pieChart.getContext(),
                                R.color.green_speedometer),
                        ContextCompat.getColor(pieChart.getContext(),
                                R.color.gray_speedometer));
            }
            else {
                // When the value is at or above the full scale, the three bands are drawn whole
                // with no gray slice. The needle angle can then go past 180 degrees.
                entries.add(new PieEntry(redSpeedometerMinValue));
                entries.add(new PieEntry(orangeSpeedometerValue - redSpeedometerMinValue));
                entries.add(new PieEntry(greenSpeedometerValue - orangeSpeedometerValue));
                dataSet.setColors(ContextCompat.getColor(pieChart.getContext(),
                        R.color.red_speedometer),
                        ContextCompat.getColor(pieChart.getContext(),
                                R.color.orange_speedometer),
                        ContextCompat.getColor(pieChart.getContext(),
                                R.color.green_speedometer));
            }

            // The dataset was built on the list while it was still empty, so the filled list is
            // applied again to recalculate the dataset's range.
            dataSet.setValues(entries);
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);
            dataSet.setDrawValues(false);

            PieData data = new PieData(dataSet);
            data.setValueFormatter(new PercentFormatter());
            pieChart.setData(data);
            // Positioning is queued as viewport jobs, which the chart runs once it has its size,
            // so radius and centre are real by then. The angle grows linearly from 0 at value 0 to
            // 180 at greenSpeedometerValue, so value 45 out of 100 gives 81 degrees.
            pieChart.addViewportJob(() -> addPointer(pieChart, ivPointer,
                    value / greenSpeedometerValue * 180.0));
            pieChart.addViewportJob(() -> moveMinMaxLabels(pieChart, tvMinValue, tvMaxValue));
            pieChart.invalidate();
        }
    }

    /**
     * Method set pointer in Speedometer (PieChart)
     * @param pieChart widget Speedometer (PieChart)
     * @param ivPointer pointer inside Speedometer
     * @param pointerAngle angle for pointer
     */
    private static void addPointer(PieChart pieChart, ImageView ivPointer, double pointerAngle) {

        if (pieChart != null && ivPointer != null ) { // not null if the view is rendered
            // Поскольку с помощью синусов и косинусов можно угол 90-180 представить через 0-90 то
            // пересчитываем угол, и считаем по одному алгоритму
            boolean inverse = pointerAngle>=90;
            // The angle is folded into 0–90 and the side is mirrored later. For example, 120
            // becomes 60 with inverse set.
            pointerAngle = inverse ? 180 - pointerAngle : pointerAngle;

            //вот на такое расстояние центр кружка отстоит от центра спидометра
            float distance = pieChart.getHoleRadius()
                    / 100f * pieChart.getRadius();
            //length3 высота стрелки в пикселях
            int length3 = (int) (pieChart.getRadius()-distance) + 20;
            //length2 ширина стрелки в пикселях
            int length2 = length3/10;
            // The needle size comes from the chart. With radius 200 and a hole radius of 50
            // percent, distance is 100, the height is 100+20=120, and the width is 12.
            ViewGroup.LayoutParams layoutParams = ivPointer.getLayoutParams();
            layoutParams.height = length3;
            layoutParams.width = length2;
            ivPointer.setLayoutParams(layoutParams);

            // Теперь нужно подвинуть эту стрелку
            // epsilon - это синус, умноженный на расстояние центра кружка от центра спидометра
            float epsilon = (float) Math.sin(Math.PI * pointerAngle / 180) * distance;

            float x = pieChart.getCenterCircleBox().getX();
            float y = pieChart.getCenterCircleBox().getY();
            float centerY = y;
            // смещение вверх - это высота стрелки
            float offsetY = length3;

            // The needle's top-left y is raised by its full height plus the sine offset. With a 60
            // degree angle and distance 100, epsilon is about 86.6, so y is centre minus 206.6.
            float coordY = centerY - offsetY - epsilon;
            // Сдвигаем вверх
            ivPointer.setY(coordY);
            // Теперь нужно все таки сдвинуть и по горизонтали
            float centerX = x - length2/2;
            // Надо это зеркально отразить для неправильной стороны.
            float delta = (inverse?1:-1)
                    * ((float) Math.cos(Math.PI * pointerAngle / 180) * distance);
            // Angles below 90 shift the needle left by cos·distance, while folded angles shift it
            // right. For 60 degrees and distance 100, the shift is 50 pixels.
            float coordX = centerX + delta;
            ivPointer.setX(coordX);
            // Rotation tilts the needle away from vertical by the folded angle: negative (left)
            // for angles below 90, positive (right) for folded ones. The pivot is then set to the
            // needle's bottom centre.
            ivPointer.setRotation((90 -(float) pointerAngle)*(inverse?1:-1));
            ivPointer.setPivotY(length3);
            ivPointer.setPivotX(length2/2);
        }


    }

    /**
     * Method sets the minimum and maximum labels
     * @param pieChart widget Speedometer (PieChart)
     * @param tvMinValue text View with min value
     * @param tvMaxValue text View with max value
     */
    private static void moveMinMaxLabels(PieChart pieChart, TextView tvMinValue, TextView tvMaxValue) {
        // The labels line up with the chart's centre line. The max label is moved left by its own
        // width, so its right edge meets the circle's edge.
        if (pieChart != null && tvMinValue != null && tvMaxValue != null) {
            tvMinValue.setY(pieChart.getCenterCircleBox().getY());
            tvMinValue.setX(pieChart.getCenterCircleBox().getX() -
                    pieChart.getRadius());
            tvMaxValue.setY(pieChart.getCenterCircleBox().getY());
            tvMaxValue.setX(pieChart.getCenterCircleBox().getX() +
                    pieChart.getRadius() - tvMaxValue.getWidth());
        }
    }

    /**
     * Method sort list data rows  in table
     * @param tableRowDataList list data rows  in table
     * @param sortType sorting type: 1, 2 - by title, 3, 4 - by value
     */
    public static void sortTableData (List<TableRowData> tableRowDataList, Integer sortType) {
        // Every comparator first sends rows that have a non-null xTitle to the front, then
        // compares by its key. Type 1 sorts by title descending, 2 by title ascending, 3 by value
        // ascending and 4 by value descending.
        Comparator<TableRowData> comparator = null;
        switch (sortType) {
            case 1:
                comparator = (o1, o2) -> {
                    if (o1.getxTitle() != null) {
                        return -1;
                    }
                    if (o2.getxTitle() != null) {
                        return 1;
                    }
                    return o1.getTitle().compareTo(o2.getTitle()) * (-1);
                };
                break;
            case 2:
                comparator = (o1, o2) -> {
                    if (o1.getxTitle() != null) {
                        return -1;
                    }
                    if (o2.getxTitle() != null) {
                        return 1;
                    }
                    return o1.getTitle().compareTo(o2.getTitle());
                };
                break;
            case 3:
                comparator = (o1, o2) -> {
                    if (o1.getxTitle() != null) {
                        return -1;
                    }
                    if (o2.getxTitle() != null) {
                        return 1;
                    }
                    return Double.compare(o1.getValue(), o2.getValue());
                };
                break;
            case 4:
                comparator = (o1, o2) -> {
                    if (o1.getxTitle() != null) {
                        return -1;
                    }
                    if (o2.getxTitle() != null) {
                        return 1;
                    }
                    return Double.compare(o1.getValue(), o2.getValue()) * (-1);
                };
                break;
        }

        // Collections.sort is stable, so rows that compare equal keep their previous order.
        Collections.sort(tableRowDataList, comparator);
    }

    public static void openReport(FragmentNavigator fragmentNavigator, String repid,
                                  String title, ReportType type) {
        // Each report type opens a different fragment. Types that are not listed here do nothing,
        // and every branch marks the fragment with ADD_TO_STACK.
        if (type == ReportType.KPI) {
            openKpiReport(fragmentNavigator,repid, title);
        } else if (type == ReportType.RATING) {
            Bundle fragmentParams = new Bundle();
            fragmentParams.putBoolean("ADD_TO_STACK", true);
            fragmentParams.putString("RATING_REPID", repid);
            fragmentParams.putString("RATING_REP_TITLE", title);
            // The navigator must be a MainActivity for this cast to work. Rating, dashboard and
            // trend screens open in FULLSCREEN on tablets and in INFO otherwise.
            FragmentType fragmentType = ((MainActivity) fragmentNavigator).isTablet() ?
                    FragmentType.FULLSCREEN : FragmentType.INFO;
            fragmentNavigator.replaceFragment(RatingFragment.class, fragmentParams,
                    fragmentType);
        } else if (type == ReportType.PANEL) {
            openPanelReport(fragmentNavigator,repid,title);
        } else if (type == ReportType.DASHBOARD) {
            openDashboardReport(fragmentNavigator, repid, title);
        } else if (type == ReportType.FOLDER) {
            openFolderReport(fragmentNavigator,repid,title);
        } else if (type == ReportType.TREND) {
            openIndicatorReport (fragmentNavigator,repid,title);
        }
    }

    private static void openDashboardReport(FragmentNavigator fragmentNavigator,
                                           String repid, String title) {
        // A dashboard reuses the sections list screen, which is told apart by ARG_IS_DASHBOARD,
        // and the title is passed as the chapter name.
        Bundle fragmentParams = new Bundle();
        fragmentParams.putBoolean("ADD_TO_STACK", true);
        fragmentParams.putString("ARG_REPID", repid);
        fragmentParams.putString("ARG_CHAPTER_NAME", title);
        fragmentParams.putBoolean("ARG_IS_DASHBOARD", true);
        FragmentType fragmentType = ((MainActivity) fragmentNavigator).isTablet() ?
                FragmentType.FULLSCREEN : FragmentType.INFO;
        fragmentNavigator.replaceFragment(SectionsListFragment.class, fragmentParams,
                fragmentType);
    }

    /**
     * KPI, panel and folder screens always open as LIST, whatever the device. The argument keys
     * differ between targets, for example RATING_REPID, REP_ID and ARG_REPID.
     */
    private static void openKpiReport(FragmentNavigator fragmentNavigator, String repid, String title) {
        Bundle fragmentParams = new Bundle();
        fragmentParams.putBoolean("ADD_TO_STACK", true);
        fragmentParams.putString("ARG_REPID", repid);
        fragmentParams.putString("ARG_REP_TITLE", title);
        fragmentNavigator.replaceFragment(KpiSparklinesFragment.class, fragmentParams,
                FragmentType.LIST);
    }

    private static void openFolderReport(FragmentNavigator fragmentNavigator,
                                        String folderId, String folderTitle) {
        Bundle fragmentParams = new Bundle();
        // A folder reopens the report list screen, using the folder keys declared on
        // ReportsFragment.
        fragmentParams.putBoolean(ReportsFragment.TAG_TYPE_FOLDER, true);
        fragmentParams.putString(ReportsFragment.TAG_TYPE_FOLDER_ID, folderId);
        fragmentParams.putString(ReportsFragment.TAG_TYPE_FOLDER_TITLE, folderTitle);
        fragmentParams.putBoolean("ADD_TO_STACK", true);
        fragmentNavigator.replaceFragment(AllReportsFragment.class, fragmentParams,
                FragmentType.LIST);
    }

    private static void openPanelReport(FragmentNavigator fragmentNavigator,
                                        String repid, String title) {
        Bundle fragmentParams = new Bundle();
        fragmentParams.putBoolean("ADD_TO_STACK", true);
        fragmentParams.putString("REP_ID", repid);
        fragmentParams.putString("TITLE", title);
        fragmentNavigator.replaceFragment(PanelMainFragment.class, fragmentParams,
                FragmentType.LIST);
    }

    private static void openIndicatorReport(FragmentNavigator fragmentNavigator,
                                            String repid, String title) {
        Bundle fragmentParams = new Bundle();
        fragmentParams.putBoolean("ADD_TO_STACK", true);
        fragmentParams.putString("ARG_REPID", repid);
        fragmentParams.putString("ARG_REP_TITLE", title);
        FragmentType fragmentType = ((MainActivity) fragmentNavigator).isTablet() ?
                FragmentType.FULLSCREEN : FragmentType.INFO;
        fragmentNavigator.replaceFragment(IndicatorFragment.class, fragmentParams,
                fragmentType);
    }

    /**
     * The period is in epoch milliseconds and is formatted with the default locale's full month
     * name.
     */
    public static String convertPanelResultDate(long period) {
        Date date = new Date(period);
        SimpleDateFormat df2 = new SimpleDateFormat("dd MMMM yyyy");
        return df2.format(date);
    }

    public static String convertPanelResultDateShort(long period) {
        Date date = new Date(period);
        SimpleDateFormat df2 = new SimpleDateFormat("dd.MM.yyyy");
        return df2.format(date);
    }

    /**
     * Unknown range strings are returned unchanged. A null range throws a NullPointerException at
     * the first equals call.
     */
    public static String convertRange(String range) {
        Context context = MyApp.getApp().getApplicationContext();
        if (range.equals(RANGE_DAY)) {
            return context.getString(R.string.indicator_range_day);
        } else if (range.equals(RANGE_WEEK)) {
            return context.getString(R.string.indicator_range_week);
        } else if (range.equals(RANGE_MONTH)) {
            return context.getString(R.string.indicator_range_month);
        } else if (range.equals(RANGE_QUARTER)) {
            return context.getString(R.string.indicator_range_quarter);
        } else if (range.equals(RANGE_YEAR)) {
            return context.getString(R.string.indicator_range_year);
        }
        return range;
    }

    /**
     * @return true when there are exactly 4 series and the first value of each series
     * is present and not NaN.
     */
    public static boolean checkKpiSectionValuesForSpeedometer(List<KpiSeries> sparklines) {
        if (sparklines.size() != 4) {
            return false;
        }
        for (KpiSeries sparkline : sparklines) {
            // The checks short-circuit, so get(0) is only reached on a list that is non-null and
            // not empty.
            if (sparkline.getValues() == null ||
                    sparkline.getValues().isEmpty() ||
                    Double.isNaN(sparkline.getValues().get(0).getValue())) {
                return false;
            }
        }
        return true;
    }

    public static String makeUnitForMonitorReport(String unit) {
        // Spaces are removed and each dot is followed by a line break. For example, "k. units."
        // becomes "k.\nunits.\n", and the check below cuts the trailing break to give
        // "k.\nunits.".
        String result = unit.replace(" ", "").replace(".",".\n");
        if (result.endsWith("\n")) {
            result = result.substring(0, result.length() -1);
        }
        return result;
    }

}
