/*
 * Opens each kind of report screen against the local server's bodies and checks their texts and
 * chart views. Screens covered are KPI with its chapters, dashboard, indicator with pie, histogram
 * and week, the results panel with deal info, and rating. Other tests check storage of a dashboard
 * section that has no points, the error placeholders for an unknown repid, the chart library's
 * demo activities, and what two chart primitives draw on a recording Canvas. The helper kpi()
 * walks from the list into the "Продажи" folder and opens the KPI report. The helper shown()
 * searches the current window's whole view tree until a visible, laid-out view of a given class
 * exists. Several tests depend on state that earlier steps leave behind, such as the KPI body
 * being stored before the expand screen is opened.
 */
package ru.wellalix.ceoboard.ui.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ru.wellalix.ceoboard.ui.reports.ReportsSupport.reports;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.MainActivity;
import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.kpi.DashboardReportDetail;
import ru.wellalix.ceoboard.models.entity.enums.ReportType;
import ru.wellalix.ceoboard.ui.reports.kpi.chapter.expand.KpiChapterExpandActivity;
import ru.wellalix.ceoboard.ui.reports.kpi.chapter.expand.KpiChapterExpandFragment;
import ru.wellalix.ceoboard.ui.reports.rating.fullscreen.RatingFullScreenActivity;
import ru.wellalix.chart.BarLineChartView;
import ru.wellalix.mmchartlibrary.bar.HorizontalStackedBar;
import ru.wellalix.mmchartlibrary.chart.LineChart;
import ru.wellalix.mmchartlibrary.chart.LineChart1;
import ru.wellalix.mmchartlibrary.chart.ProgressChart;
import ru.wellalix.mmchartlibrary.chart.model.ValuePoint;

/** The report screens opened from the list, with the local server's report bodies and their charts. */
@RunWith(LocalServerRunner.class)
public class ReportScreensTest {

    /**
     * Folder contents load asynchronously, so the KPI title is waited for before the tap.
     * "Клиенты" then marks the KPI body as shown.
     */
    private static AppDriver kpi() {
        AppDriver app = reports();
        app.tap("Продажи");
        app.tap(app.waitForText("KPI отдела продаж"));
        app.waitForText("Клиенты");
        return app;
    }

    /**
     * Within up to 10 s it returns the first view that is an instance of cls, is shown and has
     * positive width, so it has been laid out. A null from the lambda means not found yet.
     */
    private static <T extends View> T shown(AppDriver app, Class<T> cls) {
        return app.waitFor("a " + cls.getSimpleName(), 10000, () -> ReportsSupport.all(app).stream()
                .filter(v -> cls.isInstance(v) && v.isShown() && v.getWidth() > 0).map(cls::cast).findFirst().orElse(null));
    }

    @Test
    public void kpiReportShowsItsChaptersWithSparklines() {
        AppDriver app = kpi();
        app.waitForText("Продажи");
        app.waitForText("шт.");
        // Chapter title and unit alone are not enough: a sparkline ChartView must also have been
        // laid out.
        assertNotNull(shown(app, ru.wellalix.mmchartlibrary.ChartView.class));
    }

    @Test
    public void kpiChapterAndDashboardShowTheirSectionsAsCharts() {
        AppDriver app = kpi();
        // Inside the KPI report, "Продажи" is a chapter, not the folder of the same name.
        app.tap("Продажи");
        app.waitForText("Выручка");
        app.waitForText("1 полугодие 2026");
        assertNotNull(shown(app, BarLineChartView.class));

        // Three backs undo the chapter, the KPI report and the folder, returning to the top-level
        // list.
        app.back();
        app.back();
        app.back();
        app.tap(app.waitForText("Панель руководителя"));
        app.waitForText("ИТОГО");
        app.waitForText("1 полугодие 2026");
        assertNotNull(shown(app, BarLineChartView.class));
    }

    /** A dashboard section that comes without points is stored, and so is the section after it. */
    @Test
    public void dashboardSectionWithoutPointsIsStoredWithTheRest() throws Exception {
        // The returned driver is unused; the call only signs in and brings the app and its data
        // manager up.
        reports();
        // Gson reads the unquoted keys and single quotes here. The first section has no points
        // field; the second has one point.
        DashboardReportDetail detail = new com.google.gson.Gson().fromJson("{repid: 'r_x', type: 'dashboard', sections: ["
                + "{id: 'x1', index: 0, type: 'pie', title: 'Доли'}, {id: 'x2', index: 1, type: 'bar', title: 'Выручка', points: [{id: 'x2-p', index: 0}]}]}",
                DashboardReportDetail.class);
        MyApp.getApp().getDataManager().getDatabase().saveReportDetails(detail);
        // Both sections must be read back, so the pointless first section must not stop the second
        // from being saved.
        assertEquals(2, MyApp.getApp().getDataManager().loadKpiSectionsFromDatabase("r_x").size());
    }

    @Test
    public void expandedSectionsPageAndCollapse() {
        AppDriver app = kpi(); // the KPI body is now stored
        // The expand screen is opened directly by Intent, with repid, chapter, unit and section
        // index. It reads the KPI body that kpi() has already stored.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KpiChapterExpandActivity.class)
                .putExtra(KpiChapterExpandFragment.ARG_REPID, "r_kpi")
                .putExtra(KpiChapterExpandFragment.ARG_CHAPTER_ID, "ch1")
                .putExtra(KpiChapterExpandFragment.ARG_REP_UNIT, "млн ₽")
                .putExtra(KpiChapterExpandFragment.ARG_SECTION_INDEX, 0);
        app.open(intent);
        app.waitForActivity(KpiChapterExpandActivity.class);
        app.waitForText("Выручка");
        app.waitForText("Маржа");
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) app.view("viewPager");
        // The chapter's two sections, "Выручка" and "Маржа", become the pager's two pages.
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(shown(app, BarLineChartView.class));

        // the collapse button is a tablet's; on a phone back closes the screen
        app.back();
        app.waitForActivity(MainActivity.class);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // the area chart takes half the height: a phone's, not Robolectric's small default
    public void indicatorReportWithItsPieAndHistogram() {
        // The dashboard opens in one tap because "Выручка" is a top-level report.
        AppDriver app = reports();
        app.tap("Выручка");
        app.waitForText("Направления");
        app.waitForText("Розница");
        app.waitForText("Опт");

        app.menu("action_pie");
        // find returns null until the container exists, so waitFor keeps polling until the pie
        // screen is built.
        app.waitFor("the pie", 10000, () -> app.find("pie_chart_container"));
        app.waitForText("Розница");
        // Going back returns to the indicator screen, whose menu opens the histogram.
        app.back();

        app.menu("action_histogram");
        app.waitFor("the histogram", 10000, () -> app.find("indicator_histogram_chart_container"));
        app.waitForText("Опт");
    }

    /** The pie's shares and its centre total come from the fractional values (0.5 of 0.8 on the last day). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void indicatorPieShowsSharesOfFractionalValues() {
        AppDriver app = reports();
        app.tap("Выручка");
        app.waitForText("Розница");
        app.menu("action_pie");
        // 0.5 / 0.8 = 0.625, shown as "62.5%". The centre text is read by reflection from
        // PieChart's centerText field, because the test checks both the total and its label on the
        // second line.
        PieChart pie = shown(app, PieChart.class);
        assertEquals("62.5%", ReportsSupport.text(app.view("selected_data_percent")));
        assertEquals("0.8\nВсего", String.valueOf(ReflectionHelpers.<CharSequence>getField(pie, "centerText")));
    }

    /** A week point (a Thursday) shows its week from the Monday on. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void indicatorWeekShowsItsRangeFromMonday() {
        AppDriver app = reports();
        app.tap("Выручка");
        app.waitForText("Розница");
        // The idle gives the area chart time to redraw for the week period before its date label
        // is read.
        app.tap("Неделя").idle(1000);
        assertEquals("30.11 - 3.12.2026", ReportsSupport.text(app.view("indicator_are_chart_date")));
    }

    @Test
    public void panelReportListsDealsAndFindsThem() {
        AppDriver app = reports();
        app.tap("Панель результатов");
        // The wait below returns null until exactly two visible TextViews carry the deal title,
        // and true after that.
        app.waitForText("Без движения");
        // The one deal is on both pages; the search looks in the first page's, so that one has loaded.
        app.waitFor("the deal on both pages", 15000, () -> ReportsSupport.all(app).stream()
                .filter(v -> v instanceof android.widget.TextView && v.isShown()
                        && "Поставка оборудования".contentEquals(((android.widget.TextView) v).getText()))
                .count() == 2 ? true : null);

        app.menu("action_search");
        app.search("Поставка").idle(1000);
        app.waitForText("Поставка оборудования");
        // The deal appears on two pages, yet the counter shows one hit because the search looks
        // only in the first page.
        assertEquals("1", ReportsSupport.text(app.view("fragment_people_list_search_results_quantity")));
    }

    @Test
    public void dealInfoShowsDetailsChartsProblemsAndAnIssue() {
        AppDriver app = reports();
        app.tap("Панель результатов");
        app.tap(app.waitForText("Поставка оборудования"));
        // "Декабрь 2026" marks the deal's details as loaded, so the contract text and chart are
        // checked after it.
        app.waitForText("Декабрь 2026");
        assertTrue(app.texts().toString(), app.texts().contains("Контракт с ООО «Пример»"));
        assertNotNull(shown(app, BarLineChartView.class));

        // Each tap waits for its target first: the problems tab, then one problem, whose screen
        // shows its status.
        app.tap(app.waitForText("Проблемы"));
        app.tap(app.waitForText("Подписать спецификацию"));
        app.waitForText("В работе");
    }

    @Test
    public void ratingReportShowsChartIndexAndFullScreen() {
        AppDriver app = reports();
        app.tap("Продажи");
        app.tap(app.waitForText("Рейтинг менеджеров"));
        app.waitForText("Выручка по менеджерам");
        app.waitForText("5 400 тыс. ₽");

        app.tap("ИНДЕКС");
        app.waitForText("Волкова М.");
        app.waitForText("Новиков О.");
        // No row may show a RatingValues object's default string form in place of its formatted
        // values.
        assertTrue(app.texts().toString(), app.texts().stream().noneMatch(t -> t.startsWith("RatingValues{")));

        // the chapter spinner: the second chapter's totals
        View spinner = app.view("spinner");
        // Tapping opens the spinner's popup. Its popupWindow field is private, so it is reached by
        // reflection, and item 1, the second chapter, is clicked. A reflection failure becomes an
        // IllegalStateException.
        app.tap(spinner);
        try {
            java.lang.reflect.Field popup = spinner.getClass().getDeclaredField("popupWindow");
            popup.setAccessible(true);
            ((android.support.v7.widget.ListPopupWindow) popup.get(spinner)).performItemClick(1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        app.waitForText("Новые клиенты по менеджерам");
        app.waitForText("42 шт.");

        app.menu("action_fullscreen");
        app.waitForActivity(RatingFullScreenActivity.class);
        // A manager name proves the full-screen rating shows its rows as well as its title.
        app.waitForText("Козлов Б.");
    }

    @Test
    public void unknownReportShowsTheErrorState() {
        AppDriver app = reports();
        // openReport is called directly on MainActivity with a repid the server does not have.
        MainActivity main = (MainActivity) app.current();
        ReportsUtils.openReport(main, "r_missing", "Нет такого", ReportType.KPI);
        app.idle(3000);
        View placeholder = app.waitFor("the KPI error state", 10000, () -> app.find("container_placeholder"));
        // The KPI screen's error placeholder must be visible, not just present.
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        app.back();

        // A TREND report uses another placeholder id, container_placeholder_error.
        ReportsUtils.openReport(main, "r_missing", "Нет такого", ReportType.TREND);
        app.idle(3000);
        View trend = app.waitFor("the trend error state", 10000, () -> app.find("container_placeholder_error"));
        assertEquals(View.VISIBLE, trend.getVisibility());
    }

    @Test
    public void chartDemoScreensOpen() {
        // Both demo activities are built and taken through setup on their own, outside the
        // signed-in app. Each must show its chart view.
        ru.wellalix.mmchartlibrary.MainActivity bars = Robolectric.buildActivity(ru.wellalix.mmchartlibrary.MainActivity.class).setup().get();
        assertTrue(bars.findViewById(ru.wellalix.ceoboard.R.id.barchart) instanceof HorizontalStackedBar);
        ru.wellalix.chart.test.TestActivity lines = Robolectric.buildActivity(ru.wellalix.chart.test.TestActivity.class).setup().get();
        assertTrue(((android.support.v7.widget.RecyclerView) lines.findViewById(ru.wellalix.ceoboard.R.id.ratingFullScreenView))
                .getAdapter().getItemCount() > 0);
    }

    /** The bounds of each path drawn, as an area sparkline fills and a control bar draws its two parts. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void kpiSparklineFillsUnderItsLineAndAnEmptyControlBarShows() {
        List<RectF> paths = new ArrayList<>();
        // This Canvas records each path's exact bounds and draws nothing. Assertions therefore
        // read the geometry, not pixels, and need NATIVE graphics for real Path bounds.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                paths.add(bounds);
            }
        };
        View view = new View(RuntimeEnvironment.getApplication());
        // Laying out the 200 by 100 view gives the charts the size they draw into.
        view.layout(0, 0, 200, 100);

        // as the area holder draws a series: two points, each at the middle of its half
        LineChart1 area = new LineChart1(Arrays.asList(new ValuePoint(1), new ValuePoint(3)));
        // Two points over a width of 200 sit at the middles of their 100-pixel halves, at x = 50
        // and x = 150. The single fill path therefore starts at 50, and its top stays below the
        // top edge.
        area.setFillingMode(LineChart.Filling.FULL_FILL);
        area.draw(view, canvas);
        assertEquals(1, paths.size());
        assertEquals(50, paths.get(0).left, 0.01f);
        assertTrue(paths.get(0).toString(), paths.get(0).top > 0);

        // a control section with nothing planned and nothing done: both parts of the bar are drawn
        paths.clear();
        // With 0 planned and 0 done, the bar must still draw two paths, each with positive width.
        new ProgressChart(0, 0).draw(view, canvas);
        assertEquals(2, paths.size());
        // Both parts of the empty bar must have positive width.
        assertTrue(paths.toString(), paths.get(0).width() > 0 && paths.get(1).width() > 0);
    }
}
