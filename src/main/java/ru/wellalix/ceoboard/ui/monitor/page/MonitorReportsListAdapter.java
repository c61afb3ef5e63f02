/*
 * Shows a list of monitor report tiles, section titles and action cards, such as a trial notice, a
 * sync card and a limit card, in a RecyclerView. An optional trial card can sit at adapter
 * position 0. When it is shown, every list item moves down by one, and getRealPositionOfReport
 * turns an adapter position back into a list index. The view type comes from the trial flags for
 * position 0 and from each list item's getType otherwise. For report tiles, each bind clears the
 * charts left from an earlier bind, colours the tile by its report result, and then one fill
 * method per report type writes the value, change and period text and appends a chart view. The
 * report click listener is handed to holders when they are created, so it must be set before the
 * list first creates them; the refresh and subscribe listeners are read at bind time.
 */
package ru.wellalix.ceoboard.ui.monitor.page;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.enums.ReportType;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorPoint;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorReport;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorReportListItem;
import ru.wellalix.ceoboard.models.entity.monitor.PanelResultsMonitorPreview;
import ru.wellalix.ceoboard.models.entity.monitor.TrendMonitorPreview;
import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;
import ru.wellalix.ceoboard.models.utils.NumericUtils;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;
import ru.wellalix.chart.monitor.MonitorAreaChart;
import ru.wellalix.chart.monitor.MonitorBarChart;
import ru.wellalix.chart.monitor.MonitorCompareChart;
import ru.wellalix.chart.monitor.MonitorControlStackChart;
import ru.wellalix.chart.monitor.MonitorIndicatorAreaChart;
import ru.wellalix.chart.monitor.MonitorPanelResultBar;
import ru.wellalix.chart.monitor.MonitorPieChart;
import ru.wellalix.chart.monitor.MonitorSpeedometerChart;

public class MonitorReportsListAdapter extends RecyclerView.Adapter<MonitorReportsListAdapter.MonitorReportViewHolder> {
    /**
     * TITLE, ITEM, SYNC and LIMIT are returned from a list item's getType. TRIAL and TRIAL_EXPIRED
     * are produced only for position 0 while the trial card is shown. An unknown value gets the
     * report item layout.
     */
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_TRIAL = 3;
    public static final int TYPE_TRIAL_EXPIRED = 4;
    public static final int TYPE_SYNC = 5;
    public static final int TYPE_LIMIT = 6;

    /**
     * When true, adapter position 0 is the trial card and not a list item. getItemCount,
     * getItemViewType and the position mapping all read this flag.
     */
    private boolean trialCardShown;
    /**
     * Day count formatted into the trial card text each time that card is bound.
     */
    private int trialDays;
    /**
     * Chooses between the expired layout and the normal trial layout for position 0.
     */
    private boolean trialExpired;

    /**
     * Passed to each item holder when it is created. Holders that already exist keep the value
     * they were given.
     */
    private OnReportClickListener onReportClickListener;
    /**
     * Held by reference, so changes the caller makes to this list are seen here and need a
     * matching notify call.
     */
    private List<MonitorReportListItem> monitorReportListItemList;

    private View.OnClickListener onRefreshClickListener;
    private View.OnClickListener onSubscribeClickListener;

    public MonitorReportsListAdapter(List<MonitorReportListItem> monitorReportListItemList) {
        this.monitorReportListItemList = monitorReportListItemList;
    }

    /**
     * The expired flag and day count are stored on every call, but a change is notified only when
     * the card's visibility actually flips. Changing only the days or the expired state on a card
     * already shown redraws nothing until position 0 is bound again.
     */
    public void showTrialCard(boolean show, boolean expired, int daysRemaining) {
        trialExpired = expired;
        trialDays = daysRemaining;

        // The flag is set before the notify, so getItemCount already counts the card when
        // RecyclerView asks for it. Inserting at 0 shifts every report down one position.
        if (!trialCardShown && show) {
            trialCardShown = true;
            notifyItemInserted(0);
        } else if (trialCardShown && !show) {
            trialCardShown = false;
            notifyItemRemoved(0);
        }
    }

    /**
     * Maps each view type to a layout and holder class. The limit card and the expired trial card
     * both use a plain CardViewHolder with the subscribe button. Any unknown type falls back to
     * the report item layout.
     */
    @Override
    public MonitorReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MonitorReportViewHolder holder;
        switch (viewType) {
            case TYPE_LIMIT:
                holder = new CardViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.limit_card, parent, false));
                break;
            case TYPE_TITLE:
                holder = new MonitorReportTitleViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_monitor_report_title, parent, false));
                break;
            case TYPE_ITEM:
                holder = new MonitorReportItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_monitor_report_item, parent, false), onReportClickListener);
                break;
            case TYPE_TRIAL:
                holder = new TrialCardViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.trial_card, parent, false));
                break;
            case TYPE_TRIAL_EXPIRED:
                holder = new CardViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.trial_card_expired, parent, false));
                break;
            case TYPE_SYNC:
                holder = new SyncCardViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.sync_card, parent, false));
                break;
            default:
                holder = new MonitorReportItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_monitor_report_item, parent, false), onReportClickListener);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(MonitorReportViewHolder holder, int position) {
        // The order of these checks matters. TrialCardViewHolder and SyncCardViewHolder both
        // extend CardViewHolder, so they must be tested before the CardViewHolder branch, or they
        // would get only the subscribe binding. Only title and item holders map to list indices.
        if (holder instanceof MonitorReportTitleViewHolder) {
            bindTitleViewHolder((MonitorReportTitleViewHolder) holder, getRealPositionOfReport(position));
        } else if (holder instanceof MonitorReportItemViewHolder) {
            bindItemViewHolder((MonitorReportItemViewHolder) holder, getRealPositionOfReport(position));
        } else if (holder instanceof TrialCardViewHolder) {
            bindTrialViewHolder((TrialCardViewHolder) holder);
        } else if (holder instanceof SyncCardViewHolder) {
            bindSyncViewHolder((SyncCardViewHolder) holder);
        } else if (holder instanceof CardViewHolder) {
            bindCardViewHolder((CardViewHolder) holder);
        }
    }

    /**
     * The position here is already a list index, not an adapter position.
     */
    private void bindTitleViewHolder(MonitorReportTitleViewHolder monitorReportTitleViewHolder, int position) {
        MonitorReportListItem item = monitorReportListItemList.get(position);

        monitorReportTitleViewHolder.monitorReportTitle.setText(item.getTitle());
    }

    /**
     * Wires the subscribe button first, then fills the days text from the trialDays value current
     * at bind time.
     */
    private void bindTrialViewHolder(TrialCardViewHolder holder) {
        bindCardViewHolder(holder);

        holder.daysRemaining.setText(holder.itemView.getContext()
                .getString(R.string.trial_card_description, trialDays));
    }

    /**
     * The sync card's btnAction points at its refresh button, so the refresh listener goes there.
     * A null listener leaves the button without a click handler.
     */
    private void bindSyncViewHolder(SyncCardViewHolder holder) {
        holder.btnAction.setOnClickListener(onRefreshClickListener);
    }

    /**
     * Used for the limit and expired trial cards and, through bindTrialViewHolder, for the trial
     * card.
     */
    private void bindCardViewHolder(CardViewHolder holder) {
        holder.btnAction.setOnClickListener(onSubscribeClickListener);
    }

    public void setOnReportClickListener(OnReportClickListener onReportClickListener) {
        this.onReportClickListener = onReportClickListener;
    }

    public void setOnRefreshClickListener(View.OnClickListener onRefreshClickListener) {
        this.onRefreshClickListener = onRefreshClickListener;
    }

    public void setOnSubscribeClickListener(View.OnClickListener onSubscribeClickListener) {
        this.onSubscribeClickListener = onSubscribeClickListener;
    }

    /**
     * A recycled holder can still carry a chart added for another report. This method resets the
     * tile and then hands off to the fill method for the report's type.
     */
    private void bindItemViewHolder(MonitorReportItemViewHolder holder,
                                    int position) {
        MonitorReport monitorReport = monitorReportListItemList.get(position).getMonitorReport();
        // Removes the chart views added by earlier binds but keeps the period text, which is
        // itself a child of this container.
        for (int i = 0; i < holder.llMonitorGraphContainer.getChildCount(); i++) {
            View view = holder.llMonitorGraphContainer.getChildAt(i);
            if (view.getId() != R.id.monitor_report_period) {
                holder.llMonitorGraphContainer.removeView(view);
            }
        }

        // присваиваем нужный цвет плитке отчета
        setReportResult(holder);

        // bindBarViewHolder and bindAreaViewHolder may hide the value fields and strip the
        // padding. Each bind first restores visible fields and the default padding, so a recycled
        // tile does not inherit that state.
        setVisibilityOfValueFields(holder, true);

        addPaddingsToGraph(holder);

        // KPI and DASHBOARD reports share the KpiSection rendering. A report type not listed here
        // keeps only the reset fields and colours.
        if (monitorReport.getType() == ReportType.KPI || monitorReport.getType() == ReportType.DASHBOARD) {
            fillKpiDashboardViewHolder(holder, monitorReport);
        } else if (monitorReport.getType() == ReportType.RATING) {
            fillRatingViewHolder(holder, monitorReport);
        } else if (monitorReport.getType() == ReportType.PANEL) {
            fillPanelResultViewHolder(holder, monitorReport);
        } else if (monitorReport.getType() == ReportType.TREND) {
            fillIndicatorViewHolder(holder, monitorReport);
        }
    }

    /**
     * Runs only when the report has a KPI section. Without data it shows the title, unit, period
     * and description with an empty value and no chart.
     */
    private void fillKpiDashboardViewHolder(MonitorReportItemViewHolder holder, MonitorReport monitorReport) {
        if (monitorReport.getKpiSection() != null) {
            KpiSection kpiSection = monitorReport.getKpiSection();

            SpannableStringBuilder title =
                    new SpannableStringBuilder(holder.itemView.getContext().getString(R.string.monitor_report_title,
                            monitorReport.getTitle(),
                            (kpiSection.getChapterTitle() != null) ? kpiSection.getChapterTitle() : ""));
            // The bold span covers the first getTitle().length() characters. That lines up with
            // the report title only while the monitor_report_title string starts with that
            // argument.
            title.setSpan(new StyleSpan(Typeface.BOLD), 0, monitorReport.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvMonitorReportTitle.setText(title);

            holder.tvMonitorReportUnit.setText(ReportsUtils.makeUnitForMonitorReport(kpiSection.getUnit()));

            holder.tvMonitorReportPeriod.setText(kpiSection.getTitle());

            String descriptionText = (kpiSection.getTotalDescription() != null) ? kpiSection.getTotalDescription() : "";
            holder.tvMonitorReportChange.setText(descriptionText);

            // Cleared here because only the chart binders below set a value. Without data, or for
            // a chart type not matched below, it stays empty.
            holder.tvMonitorReportValue.setText("");

            if (monitorReport.getKpiSection().hasData()) {
                // A chart type string matched by no case adds no chart. Switching on a String
                // requires the type to be non-null.
                switch (kpiSection.getType()) {
                    case "compare":
                        bindCompareViewHolder(holder, monitorReport);
                        break;
                    case "speedometer":
                        bindSpeedometerViewHolder(holder, monitorReport);
                        break;
                    case "control_stack":
                        bindControlStackViewHolder(holder, monitorReport);
                        break;
                    case "area":
                    case "line":
                        bindAreaViewHolder(holder, monitorReport);
                        break;
                    case "bar":
                    case "horizontal_bar":
                    case "bar_stacked":
                    case "horizontal_bar_stacked":
                    case "table":
                    case "combined":
                        bindBarViewHolder(holder, monitorReport);
                        break;
                    case "pie":
                        bindPieViewHolder(holder, monitorReport);
                        break;
                }
            }
        }
    }

    /**
     * Shows the section total, not a single series total. The pie chart receives every series of
     * the section.
     */
    private void bindPieViewHolder(MonitorReportItemViewHolder holder, MonitorReport monitorReport) {
        KpiSection kpiSection = monitorReport.getKpiSection();

        String currentValue = NumericUtils.roundValueForUi(kpiSection.getTotal());
        holder.tvMonitorReportValue.setText(currentValue);

        String changeText = (kpiSection.getTotalDescription() != null)
                ? kpiSection.getTotalDescription() : "";
        holder.tvMonitorReportChange.setText(changeText);

        List<KpiSeries> series = kpiSection.getSeriesList();
        MonitorPieChart monitorPieChart = new MonitorPieChart(holder.itemView.getContext(), series);
        holder.llMonitorGraphContainer.addView(monitorPieChart);
    }

    /**
     * Only the first series is used for the value, the change text and the chart. The section must
     * therefore have at least one series.
     */
    private void bindBarViewHolder(MonitorReportItemViewHolder holder, MonitorReport monitorReport) {

        KpiSection kpiSection = monitorReport.getKpiSection();

        KpiSeries seriesToShow = kpiSection.getSeriesList().get(0);

        // A null total hides the value and change with INVISIBLE, so the tile keeps its layout
        // height.
        if (seriesToShow.getTotal() == null) {
            setVisibilityOfValueFields(holder, false);
        } else {
            double total = seriesToShow.getTotal();
            String currentValue = NumericUtils.roundValueForUi(total);
            holder.tvMonitorReportValue.setText(currentValue);

            String changeText = (seriesToShow.getTotalDescription() != null)
                    ? seriesToShow.getTotalDescription() : "";
            holder.tvMonitorReportChange.setText(changeText);
        }

        List<KpiValue> kpiValueList = seriesToShow.getValues();

        MonitorBarChart monitorBarChart = new MonitorBarChart(holder.itemView.getContext(), kpiValueList);
        // Passes the holder, which is a View.OnClickListener, as the chart's click listener, so
        // tapping the chart acts like tapping the tile.
        monitorBarChart.setOnChartClickListener(holder);

        holder.llMonitorGraphContainer.addView(monitorBarChart);

        // Runs after the generic padding was added in bindItemViewHolder, so bar charts fill the
        // container edge to edge.
        removePaddingsFromGraph(holder);
    }

    /**
     * Same flow as bindBarViewHolder, except that NaN points are dropped before the area chart is
     * built.
     */
    private void bindAreaViewHolder(MonitorReportItemViewHolder holder, MonitorReport monitorReport) {
        KpiSection kpiSection = monitorReport.getKpiSection();

        KpiSeries seriesToShow = kpiSection.getSeriesList().get(0);

        if (seriesToShow.getTotal() == null) {
            setVisibilityOfValueFields(holder, false);
        } else {
            double total = seriesToShow.getTotal();
            String currentValue = NumericUtils.roundValueForUi(total);
            holder.tvMonitorReportValue.setText(currentValue);

            String changeText = (seriesToShow.getTotalDescription() != null)
                    ? seriesToShow.getTotalDescription() : "";
            holder.tvMonitorReportChange.setText(changeText);
        }

        List<KpiValue> kpiValueList = seriesToShow.getValues();
        // Removes entries from the list returned by getValues in place, so that list must support
        // removal.
        deleteInvalidKpiValues(kpiValueList);

        MonitorAreaChart monitorAreaChart = new MonitorAreaChart(holder.itemView.getContext(), kpiValueList);
        monitorAreaChart.setOnChartClickListener(holder);

        holder.llMonitorGraphContainer.addView(monitorAreaChart);

        removePaddingsFromGraph(holder);
    }

    /**
     * Walks with an explicit Iterator because removing through the iterator is the only legal way
     * to delete during iteration. For example, values 1.0, NaN, 3.0 leave 1.0, 3.0.
     */
    private void deleteInvalidKpiValues(List<KpiValue> kpiValueList) {
        Iterator<KpiValue> kpiValueIterator = kpiValueList.iterator();
        while (kpiValueIterator.hasNext()) {
            KpiValue kpiValue = kpiValueIterator.next();
            if (Double.isNaN(kpiValue.getValue())) {
                kpiValueIterator.remove();
            }
        }
    }

    /**
     * Reads series 0 as the fact and series 1 as the plan, taking the first value of each. The
     * chart always draws the larger of the two as the full bar.
     */
    private void bindControlStackViewHolder(MonitorReportItemViewHolder holder, MonitorReport monitorReport) {
        KpiSection kpiSection = monitorReport.getKpiSection();

        List<KpiSeries> series = kpiSection.getSeriesList();

        double factValue = series.get(0).getValues().get(0).getValue();
        double planValue = series.get(1).getValues().get(0).getValue();
        // The fact as a share of the plan. For example, fact 80 and plan 100 give 0.8, shown as 80
        // in the percent text. A plan of 0 gives Infinity or NaN under double division.
        double percentage = factValue / planValue;

        String currentValue = NumericUtils.roundValueForUi(factValue);
        holder.tvMonitorReportValue.setText(currentValue);

        String percentText = holder.itemView.getContext()
                .getString(R.string.monitor_report_control_stack_percent, NumericUtils.roundValueForUi(percentage * 100));
        holder.tvMonitorReportChange.setText(percentText);

        MonitorControlStackChart monitorControlStackChart = new MonitorControlStackChart(
                holder.llMonitorGraphContainer.getContext());

        // When the fact exceeds the plan, the fact fills the bar and the plan becomes the
        // fraction. For example, fact 150 and plan 100 set the plan percentage to about 0.667.
        // Otherwise the fact fraction is set directly.
        if (Double.compare(factValue, planValue) > 0) {
            monitorControlStackChart.setPlanPercentage(planValue / factValue);
        } else {
            monitorControlStackChart.setFactPercentage(percentage);
        }

        holder.llMonitorGraphContainer.addView(monitorControlStackChart);
    }

    /**
     * Draws only when ReportsUtils accepts the series. Otherwise the tile keeps just the texts set
     * by fillKpiDashboardViewHolder.
     */
    private void bindSpeedometerViewHolder(MonitorReportItemViewHolder holder, MonitorReport monitorReport) {
        KpiSection kpiSection = monitorReport.getKpiSection();

        if (ReportsUtils.checkKpiSectionValuesForSpeedometer(kpiSection.getSeriesList())) {
            List<KpiSeries> series = kpiSection.getSeriesList();

            // Series 0 to 3 hold the current, bad, normal and good thresholds, each read from its
            // first value.
            double currentValue = series.get(0).getValues().get(0).getValue();
            double badValue = series.get(1).getValues().get(0).getValue();
            double normalValue = series.get(2).getValues().get(0).getValue();
            double goodValue = series.get(3).getValues().get(0).getValue();

            String value = NumericUtils.roundValueForUi(currentValue);
            holder.tvMonitorReportValue.setText(value);

            String percentText = holder.itemView.getContext().getString(R.string.monitor_report_speedometer_percent,
                    NumericUtils.roundValueForUi((currentValue / goodValue) * 100));
            holder.tvMonitorReportChange.setText(percentText);

            MonitorSpeedometerChart monitorSpeedometerChart =
                    new MonitorSpeedometerChart(holder.llMonitorGraphContainer.getContext());
            // The bad and current values are scaled against good, but normal is scaled within the
            // range from bad to good. For example, current 75, bad 30, normal 60 and good 100 give
            // bad 0.3, normal 30/70 ≈ 0.43 and value 0.75, with 75 shown as the percent.
            monitorSpeedometerChart.setBadPercentage(badValue / goodValue);
            monitorSpeedometerChart.setNormalPercentage((normalValue - badValue) / (goodValue - badValue));
            monitorSpeedometerChart.setValuePercentage(currentValue / goodValue);

            holder.llMonitorGraphContainer.addView(monitorSpeedometerChart);
        }
    }

    /**
     * Compares the first value of series 0 (fact) with the first value of series 1 (plan).
     */
    private void bindCompareViewHolder(MonitorReportItemViewHolder holder, MonitorReport monitorReport) {
        KpiSection kpiSection = monitorReport.getKpiSection();

        List<KpiSeries> kpiSeries = kpiSection.getSeriesList();

        double fact = kpiSeries.get(0).getValues().get(0).getValue();
        double plan = kpiSeries.get(1).getValues().get(0).getValue();

        double deviationAbs = NumericUtils.roundValue(fact - plan);
        // The relative deviation is computed from the already rounded absolute deviation. For
        // example, fact 120 and plan 100 give an absolute deviation of 20 and a relative one of
        // 20.
        double deviationRel = NumericUtils.roundValue(deviationAbs / plan * 100.0);

        String formattedFact = NumericUtils.roundValueForUi(fact);
        holder.tvMonitorReportValue.setText(formattedFact);

        String change =
                holder.itemView.getContext().getString(R.string.monitor_report_change,
                        deviationAbs > 0 ? "+" + NumericUtils.convertToString(deviationAbs) :
                                NumericUtils.convertToString(deviationAbs),
                        NumericUtils.convertToString(deviationRel));
        holder.tvMonitorReportChange.setText(change);

        MonitorCompareChart monitorCompareChart =
                new MonitorCompareChart(holder.llMonitorGraphContainer.getContext());
        monitorCompareChart.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        monitorCompareChart.setDeviationRel(deviationRel);

        holder.llMonitorGraphContainer.addView(monitorCompareChart);
    }

    /**
     * Runs only when the report has a rating chapter. It shows the current sum, the deviation from
     * the previous period and an arrow instead of a chart.
     */
    private void fillRatingViewHolder(MonitorReportItemViewHolder holder, MonitorReport monitorReport) {
        if (monitorReport.getRatingChapter() != null) {
            RatingChapter ratingChapter = monitorReport.getRatingChapter();

            SpannableStringBuilder title = new SpannableStringBuilder(holder.itemView.getContext().getString(
                    R.string.monitor_report_title, monitorReport.getTitle(), (ratingChapter.getTitle() != null) ?
                            ratingChapter.getTitle() : ""));
            title.setSpan(new StyleSpan(Typeface.BOLD), 0, monitorReport.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvMonitorReportTitle.setText(title);

            String value = NumericUtils.roundValueForUi(ratingChapter.getSum_current());
            holder.tvMonitorReportValue.setText(value);

            String unit = ReportsUtils.makeUnitForMonitorReport(ratingChapter.getUnit());
            holder.tvMonitorReportUnit.setText(unit);

            double deviationAbs = NumericUtils.roundValue(ratingChapter.getDeviationAbs());
            double deviationRel = NumericUtils.roundValue(ratingChapter.getDeviationRel());
            String change =
                    holder.itemView.getContext().getString(R.string.monitor_report_change,
                            deviationAbs > 0 ? "+" + NumericUtils.convertToString(deviationAbs) :
                                    NumericUtils.convertToString(deviationAbs),
                            NumericUtils.convertToString(deviationRel));
            holder.tvMonitorReportChange.setText(change);

            // Combines the current and previous period titles into one period line.
            String period = holder.itemView.getContext().getString(R.string.monitor_report_period,
                    ratingChapter.getTitle_current(), ratingChapter.getTitle_previous());
            holder.tvMonitorReportPeriod.setText(period);

            ImageView graph = new ImageView(holder.llMonitorGraphContainer.getContext());
            graph.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            Drawable arrow;
            // A NaN or zero deviation shows the equals arrow. A positive one shows the growth
            // arrow, and a negative one the falling arrow.
            if (Double.isNaN(deviationAbs) || deviationAbs == 0f) {
                arrow = ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.ic_monitor_rating_arrow_equals);
            } else {
                arrow = ContextCompat.getDrawable(holder.itemView.getContext(), (deviationAbs > 0)
                        ? R.drawable.ic_monitor_rating_arrow_grows : R.drawable.ic_monitor_rating_arrow_falls);
            }

            // result 4 is shown on a gray tile, so the arrow gets its own color there
            DrawableCompat.setTint(arrow, (monitorReportListItemList.get(getRealPositionOfReport(holder.getAdapterPosition()))
                    .getReportResult() != 4)
                    ? Color.WHITE
                    : ContextCompat.getColor(holder.itemView.getContext(), R.color.monitor_report_rating_arrow));

            graph.setImageDrawable(arrow);
            holder.llMonitorGraphContainer.addView(graph);
        }
    }

    /**
     * Runs only when a panel results preview exists. Unlike the KPI and rating tiles, the title is
     * the report title alone, all in bold.
     */
    private void fillPanelResultViewHolder(MonitorReportItemViewHolder holder, MonitorReport monitorReport) {
        if (monitorReport.getPanelResultsMonitorPreview() != null) {
            SpannableStringBuilder title = new SpannableStringBuilder((monitorReport.getTitle()));
            title.setSpan(new StyleSpan(Typeface.BOLD), 0, monitorReport.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvMonitorReportTitle.setText(title);

            PanelResultsMonitorPreview panelResultPreview = monitorReport.getPanelResultsMonitorPreview();

            // updatedAt is multiplied by 1000, so it is taken as seconds and passed on as
            // milliseconds.
            holder.tvMonitorReportPeriod.setText(holder.itemView.getContext()
                    .getString(R.string.monitor_panel_result_period,
                            ReportsUtils.convertPanelResultDate(monitorReport.getUpdatedAt() * 1000L)));

            holder.tvMonitorReportUnit.setText(R.string.monitor_panel_result_unit);

            holder.tvMonitorReportChange.setText(R.string.monitor_panel_result_change_text);

            double agreementsWell = panelResultPreview.getAgreementsWell();
            double agreementsTotal = panelResultPreview.getAgreementsTotal();
            // The percentage of agreements counted as well out of the total. For example, 45 of 60
            // gives 75. A total of 0 gives Infinity or NaN under double division.
            double percentage = (agreementsWell / agreementsTotal) * 100;

            String value = NumericUtils.roundValueForUi(percentage);
            holder.tvMonitorReportValue.setText(value);

            MonitorPanelResultBar monitorPanelResultBar =
                    new MonitorPanelResultBar(holder.itemView.getContext());
            // The bar spans the full width and takes its fixed height from the
            // monitor_single_bar_default_height dimension.
            monitorPanelResultBar.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.monitor_single_bar_default_height)));
            monitorPanelResultBar.setPercentage(percentage);

            holder.llMonitorGraphContainer.addView(monitorPanelResultBar);
        }
    }

    /**
     * Runs only when a trend preview exists. It compares the last two points and draws every point
     * in an indicator area chart.
     */
    private void fillIndicatorViewHolder(MonitorReportItemViewHolder holder, MonitorReport monitorReport) {
        TrendMonitorPreview trendMonitorPreview = monitorReport.getTrendMonitorPreview();
        if (trendMonitorPreview != null) {
            SpannableStringBuilder title = new SpannableStringBuilder(monitorReport.getTitle());
            title.setSpan(new StyleSpan(Typeface.BOLD), 0, monitorReport.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvMonitorReportTitle.setText(title);

            String unit = ReportsUtils.makeUnitForMonitorReport(trendMonitorPreview.getUnit());
            holder.tvMonitorReportUnit.setText(unit);

            int pointsCount = trendMonitorPreview.getPoints().size();
            // With fewer than two points there is nothing to compare, so the value, change and
            // period are blanked and no chart is added.
            if (pointsCount < 2) {
                holder.tvMonitorReportValue.setText("");
                holder.tvMonitorReportChange.setText("");
                holder.tvMonitorReportPeriod.setText("");
            } else {
                MonitorPoint lastPoint = trendMonitorPreview.getPoints().get(pointsCount - 1);
                MonitorPoint beforeLastPoint = trendMonitorPreview.getPoints().get(pointsCount - 2);

                String value = NumericUtils.roundValueForUi(lastPoint.getValue());
                holder.tvMonitorReportValue.setText(value);

                double difAbs = lastPoint.getValue() - beforeLastPoint.getValue();
                double difRel;
                // Both zero gives 0%. A previous value of 0 with a non-zero last value is capped
                // at 100%. Otherwise the change is taken against the absolute previous value, so
                // its sign always follows the direction of the move. For example, -50 to -25 gives
                // +50%.
                if (beforeLastPoint.getValue() == 0 && lastPoint.getValue() == 0) {
                    difRel = 0;
                } else if (beforeLastPoint.getValue() == 0) {
                    difRel = 100;
                } else {
                    difRel = ((lastPoint.getValue() - beforeLastPoint.getValue()) / Math.abs(beforeLastPoint.getValue())) * 100d;
                }

                // Reads as the absolute difference, then the relative one with a plus only when
                // positive. For example, 40 to 50 gives "10 | +25%". The absolute part gets no
                // plus prefix.
                String change = NumericUtils.roundValueForUi(difAbs) + " | " +
                        ((difRel > 0) ? "+" : "") + NumericUtils.roundValueForUi(difRel) + "%";
                holder.tvMonitorReportChange.setText(change);

                // The period is the converted range plus the last point's date, which is taken as
                // seconds and passed on as milliseconds.
                String date = ReportsUtils.convertRange(trendMonitorPreview.getRange()) + ", " +
                        ReportsUtils.convertPanelResultDateShort(lastPoint.getDate() * 1000L);
                holder.tvMonitorReportPeriod.setText(date);

                if (pointsCount > 0) {
                    // Result 4 is the gray tile. That flag is passed to the chart so it can draw
                    // in colours that suit a gray background.
                    int reportResult = monitorReportListItemList.get(getRealPositionOfReport(holder.getAdapterPosition())).getReportResult();
                    MonitorIndicatorAreaChart monitorIndicatorAreaChart =
                            new MonitorIndicatorAreaChart(holder.itemView.getContext(), trendMonitorPreview.getPoints(),
                                    reportResult == 4);
                    monitorIndicatorAreaChart.setOnChartClickListener(holder);

                    holder.llMonitorGraphContainer.addView(monitorIndicatorAreaChart);

                    removePaddingsFromGraph(holder);
                }
            }
        }
    }

    /**
     * Looks up the item from the holder's adapter position, not from the position argument.
     * Results 1 to 4 map to green, orange, red and gray. Any other value sets no background, so
     * the container keeps the one it already had.
     */
    private void setReportResult(MonitorReportItemViewHolder holder) {
        int reportResult = monitorReportListItemList.get(getRealPositionOfReport(holder.getAdapterPosition())).getReportResult();
        switch (reportResult) {
            case 1:
                holder.rlMonitorReportContainer.setBackgroundResource(R.color.monitor_report_background_green);
                break;
            case 2:
                holder.rlMonitorReportContainer.setBackgroundResource(R.color.monitor_report_background_orange);
                break;
            case 3:
                holder.rlMonitorReportContainer.setBackgroundResource(R.color.monitor_report_background_red);
                break;
            case 4:
                holder.rlMonitorReportContainer.setBackgroundResource(R.color.monitor_report_background_gray);
                break;
        }

        // Меняем цвет текста в зависимости от результата
        int textColor;
        // Only the change and period texts are recoloured here: dark on the gray tile and white on
        // the coloured ones. The title, value and unit keep their layout colours.
        if (reportResult == 4) {
            textColor = ContextCompat.getColor(holder.itemView.getContext(), R.color.monitor_report_black);
        } else {
            textColor = ContextCompat.getColor(holder.itemView.getContext(), android.R.color.white);
        }
        holder.tvMonitorReportChange.setTextColor(textColor);
        holder.tvMonitorReportPeriod.setTextColor(textColor);
    }

    /**
     * Uses INVISIBLE rather than GONE, so hidden fields still take up space and the tile height
     * stays the same across report types.
     */
    private void setVisibilityOfValueFields(MonitorReportItemViewHolder holder, boolean visibility) {
        holder.llMonitorReportValueContainer.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        holder.tvMonitorReportChange.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Puts small_padding on the left, right and bottom of the chart area. The top stays 0 so the
     * chart sits right under the texts.
     */
    private void addPaddingsToGraph(MonitorReportItemViewHolder holder) {
        int padding = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.small_padding);
        holder.llMonitorGraphContainer.setPadding(padding, 0, padding, padding);
    }

    /**
     * Lets the bar, area and indicator charts reach the tile edges. It must run after
     * addPaddingsToGraph in the same bind.
     */
    private void removePaddingsFromGraph(MonitorReportItemViewHolder holder) {
        holder.llMonitorGraphContainer.setPadding(0, 0, 0, 0);
    }

    @Override
    public int getItemCount() {
        // The list size plus one for the trial card when it is shown. An empty list with the card
        // shown gives a count of 1.
        int size = monitorReportListItemList.size();
        return size + (trialCardShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 with the card shown yields a trial type. Every other position reads the type
        // of the item at the shifted index.
        return trialCardShown && position == 0
                ? trialExpired ? TYPE_TRIAL_EXPIRED : TYPE_TRIAL
                : monitorReportListItemList.get(getRealPositionOfReport(position)).getType();
    }

    private int getRealPositionOfReport(int position) {
        // Subtracts one while the trial card is shown. For example, adapter position 3 becomes
        // index 2. Position 0 would map to -1, so it is called only for report positions or
        // guarded by a position check.
        return position - (trialCardShown ? 1 : 0);
    }

    /**
     * Common base, so one adapter type can hold both card and report holders.
     */
    abstract static class MonitorReportViewHolder extends RecyclerView.ViewHolder {
        public MonitorReportViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class TrialCardViewHolder extends CardViewHolder {
        TextView daysRemaining;

        public TrialCardViewHolder(View itemView) {
            super(itemView);
            daysRemaining = (TextView) itemView.findViewById(R.id.tvDaysRemaining);
        }
    }

    /**
     * Looks up btnSubscribe, so the limit, trial and expired trial layouts must contain that id
     * for bindCardViewHolder to find the button.
     */
    private class CardViewHolder extends MonitorReportViewHolder {
        Button btnAction;

        public CardViewHolder(View itemView) {
            super(itemView);
            btnAction = (Button) itemView.findViewById(R.id.btnSubscribe);
        }
    }

    /**
     * Runs the superclass lookup first, then points btnAction at the btnRefresh view, which
     * bindSyncViewHolder wires to the refresh listener.
     */
    private class SyncCardViewHolder extends CardViewHolder {
        public SyncCardViewHolder(View itemView) {
            super(itemView);
            btnAction = (Button) itemView.findViewById(R.id.btnRefresh);
        }
    }

    private class MonitorReportTitleViewHolder extends MonitorReportViewHolder {
        TextView monitorReportTitle;

        public MonitorReportTitleViewHolder(View itemView) {
            super(itemView);
            monitorReportTitle = (TextView) itemView.findViewById(R.id.monitor_report_title);
        }
    }

    /**
     * Handles taps on the whole tile. It also serves as the chart click listener for the bar, area
     * and indicator charts.
     */
    private class MonitorReportItemViewHolder extends MonitorReportViewHolder implements View.OnClickListener {

        OnReportClickListener onReportClickListener;

        LinearLayout llMonitorReportValueContainer;
        TextView tvMonitorReportValue;
        TextView tvMonitorReportUnit;
        TextView tvMonitorReportChange;
        TextView tvMonitorReportPeriod;
        TextView tvMonitorReportTitle;
        RelativeLayout rlMonitorReportContainer;
        LinearLayout llMonitorGraphContainer;

        public MonitorReportItemViewHolder(View itemView, OnReportClickListener onReportClickListener) {
            super(itemView);

            this.onReportClickListener = onReportClickListener;

            llMonitorReportValueContainer = (LinearLayout) itemView.findViewById(R.id.monitor_report_value_container);
            tvMonitorReportValue = (TextView) itemView.findViewById(R.id.monitor_report_value);
            tvMonitorReportUnit = (TextView) itemView.findViewById(R.id.monitor_report_unit);
            tvMonitorReportChange = (TextView) itemView.findViewById(R.id.monitor_report_change);
            tvMonitorReportPeriod = (TextView) itemView.findViewById(R.id.monitor_report_period);
            tvMonitorReportTitle = (TextView) itemView.findViewById(R.id.monitor_report_title);
            rlMonitorReportContainer = (RelativeLayout) itemView.findViewById(R.id.monitor_report_container);
            llMonitorGraphContainer = (LinearLayout) itemView.findViewById(R.id.monitor_report_graph_container);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position is checked against NO_POSITION before the listener fires, so a
            // tile being removed or not yet laid out delivers no click. The listener receives a
            // list index, not an adapter position.
            int realPosition = getRealPositionOfReport(getAdapterPosition());
            if (onReportClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                onReportClickListener.onReportClick(realPosition);
            }
        }
    }

    /**
     * Receives the index into the adapter's item list, with the trial card offset already removed.
     */
    interface OnReportClickListener {
        void onReportClick(int realPosition);
    }
}
