package ru.wellalix.ceoboard.ui.reports.kpi.chapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiPoint;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;

/**
 * View holder KPI секции класс-прародитель для секций в которых шапка с суммой, сверкой и точкой
 */
public class KpiSectionViewHolderWithHeader extends KpiSectionViewHolder {

    protected TextView tvTotal;

    protected TextView tvTotalTitle;

    protected ViewGroup llTotal;

    private TextView tvPointName;

    private TwoLinesTextView tvSeriesName;

    private TextView tvPointValue;

    private KpiSection kpiSection;

    /**
     * Empty by default; subclasses override it to react to a click on the series name.
     */
    protected void onSeriesTitleClick() {
    }

    public KpiSectionViewHolderWithHeader(View itemView) {
        super(itemView);
        tvTotal = (TextView) itemView.findViewById(R.id.tvTotal);
        tvTotalTitle = (TextView) itemView.findViewById(R.id.tvTotalTitle);
        llTotal = (ViewGroup) itemView.findViewById(R.id.llTotal);
        tvPointName = (TextView) itemView.findViewById(R.id.tvPointName);
        tvSeriesName = (TwoLinesTextView) itemView.findViewById(R.id.tvSeriesName);
        tvPointValue = (TextView) itemView.findViewById(R.id.tvPointValue);
        // Set once here and dispatched virtually, so the subclass override runs.
        tvSeriesName.setOnClickListener(v -> onSeriesTitleClick());
    }

    @Override
    public void bindSection(KpiSection kpiSection) {
        super.bindSection(kpiSection);
        // Kept for the fallback total in updateHeader, so bindSection must run before
        // updateHeader.
        this.kpiSection = kpiSection;

        // находим самое длинное название ряда данных и задаем его полю ряда
        String longestString = "";
        // Ties keep the first title found, because the comparison is strict; an empty series list
        // passes an empty string.
        for (KpiSeries series : kpiSection.getSeriesList()) {
            if (series.getTitle().length() > longestString.length())
                longestString = series.getTitle();
        }
        tvSeriesName.setMaxText(longestString);
    }

    /**
     * Задает название точки, ряда и значение
     *
     * @param series выбранный графиком ряд данных (если null, то поля ряда и точки останутся пустыми)
     * @param point  выбранная пользователем точка (если null, то название точки останется пустым)
     * @param value  выбранное значение (если null, то значение будет форматировано как "-")
     */
    protected void updateHeader(KpiSeries series, KpiPoint point, KpiValue value) {
        if (series != null) {
            // задаем соответствующий цвет полям ряда и значения
            int color = Color.parseColor(series.getColor());
            tvSeriesName.setTextColor(color);
            tvPointValue.setTextColor(color);
            // задаем название выбранного ряда
            tvSeriesName.setText(series.getTitle());
            // задаем название выбранной точки
            tvPointName.setText(point != null ? point.getTitle() : "");
            // задаем значение выбранной точки
            if (value != null && !Double.isNaN(value.getValue())) {
                tvPointValue.setText(ReportsUtils.formatPointValue(value.getValue()));
            } else {
                tvPointValue.setText("-"); // пустые данные
            }
        } else {// ничего не задано (например, при очистке подсветки)
            tvSeriesName.setText("");
            tvPointName.setText("");
            tvPointValue.setText("");
        }

        // задаем сумму если она не нулевая. берем её из содержимого ряда. если там пусто, то берем из контейнера
        if (series != null && series.getTotal() != null && series.getTotal() != 0) {
            llTotal.setVisibility(View.VISIBLE);
            tvTotal.setText(ReportsUtils.formatPointValue(series.getTotal()));
            if (series.getTotalDescription() != null) {
                // A given description is upper-cased; otherwise the default title string is used.
                tvTotalTitle.setText(series.getTotalDescription().toUpperCase());
            } else {
                tvTotalTitle.setText(tvTotalTitle.getContext().getString(R.string.kpi_section_all_title));
            }
        } else if (kpiSection.getTotal() != 0) {
            llTotal.setVisibility(View.VISIBLE);
            tvTotal.setText(ReportsUtils.formatPointValue(kpiSection.getTotal()));
            if (kpiSection.getTotalDescription() != null) {
                tvTotalTitle.setText(kpiSection.getTotalDescription().toUpperCase());
            } else {
                tvTotalTitle.setText(tvTotalTitle.getContext().getString(R.string.kpi_section_all_title));
            }
        } else {
            llTotal.setVisibility(View.GONE);
        }
    }
}
