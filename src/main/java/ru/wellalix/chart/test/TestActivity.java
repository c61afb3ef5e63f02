/*
 * Shows a test screen with a scrolling list of rating rows. onCreate builds fifteen
 * RatingLineElement rows, hands them to a RatingLinesAdapter bound to a RecyclerView, and links
 * two check boxes to the adapter's now and last flags. The private helpers build random line and
 * bar chart data from the static count and range fields, taking colours from one shared palette
 * through color().
 */
package ru.wellalix.chart.test;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.reports.rating.fullscreen.RatingLinesAdapter;
import ru.wellalix.chart.BarDataSet;
import ru.wellalix.chart.BarEntry;
import ru.wellalix.chart.BarValue;
import ru.wellalix.chart.LineDataSet;
import ru.wellalix.chart.LineValue;
import ru.wellalix.chart.rating.RatingLineElement;

public class TestActivity extends AppCompatActivity {

    /**
     * These settings feed the random-data helpers: how many bar sets, line sets, stacks per bar
     * and points per series to make, and two factors that scale the random values.
     */
    private static int barSetsCount     = 1;
    private static int lineSetsCount    = 4;
    private static int barStacksCount   = 1;
    private static int pointsCount      = 10;
    private static int rangeMin         = 100000;
    private static int rangeMax         = 100000;

    /**
     * color() cycles through these nine entries, so any non-negative index maps to a colour.
     */
    private static final int[] colors = new int[] {
            Color.parseColor("#FF6600"), Color.parseColor("#FCD202"), Color.parseColor("#B0DE09"), Color.parseColor("#0D8ECF"),
            Color.parseColor("#2A0CD0"), Color.parseColor("#CD0D74"), Color.parseColor("#CC0000"), Color.parseColor("#00CC00"),
            Color.parseColor("#0000CC")
    };

    private RatingLinesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        CheckBox cbOld = (CheckBox) findViewById(R.id.cbOld);
        CheckBox cbNew = (CheckBox) findViewById(R.id.cbNew);

        // The listeners are attached before the adapter exists, but no box changes state until the
        // adapter is assigned below. Each listener applies its own flag, then reads the other flag
        // back from the adapter so both boxes show the adapter's state.
        cbOld.setOnCheckedChangeListener((buttonView, isChecked) -> {
            adapter.setValueLastEnabled(isChecked);
            cbNew.setChecked(adapter.isValueNowEnabled());
        });

        cbNew.setOnCheckedChangeListener((buttonView, isChecked) -> {
            adapter.setValueNowEnabled(isChecked);
            cbOld.setChecked(adapter.isValueLastEnabled());
        });

        RecyclerView ratingFullScreenView = (RecyclerView) findViewById(R.id.ratingFullScreenView);
        ratingFullScreenView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new RatingLinesAdapter();

        // If the adapter's default differs from the box's state, the listener above fires, which
        // is why the adapter must already exist here.
        cbOld.setChecked(adapter.isValueLastEnabled());
        cbNew.setChecked(adapter.isValueNowEnabled());

        // The first five rows use fixed pairs, so the top of the list is repeatable: row i takes
        // values[i] as now and valuesOld[i] as last.
        int[] values = {32040, 24650, 27760, 25219, 24650};
        int[] valuesOld = {27760, 25219, 24650, 32040, 24650};

        List<RatingLineElement> data = new ArrayList<RatingLineElement>();

        for (int i=0; i<15; i++) {

            RatingLineElement element = new RatingLineElement();

            if (i < 5) {

                element.setValueNow(values[i]);
                element.setValueLast(valuesOld[i]);

            } else {

                // Later rows fall as i grows, plus some noise. For i = 5, now lies between 15000
                // and 17000 and last between 12000 and 17000; for i = 14, now lies between 6000
                // and 8000.
                element.setValueNow(20000-(i*1000)+(Math.random()*2000));
                element.setValueLast(17000-(i*1000)+(Math.random()*5000));

            }

            element.setNorm1(10000);
            element.setNorm2(20000);
            element.setNorm3(30000);

            // The name and both positions come from the same falling random formula; positions are
            // truncated to int.
            element.setName(String.valueOf(20000-(i*1000)+(Math.random()*2000)));

            element.setPosNow((int) (20000 - (i * 1000) + (Math.random() * 2000)));
            element.setPosLast((int) (20000-(i*1000)+(Math.random()*2000)));

            data.add(element);
        }

        adapter.setData(data);

        ratingFullScreenView.setAdapter(adapter);
    }

    private List<String> getXValues() {

        List<String> xValues = new ArrayList<String>();

        for (int i = 0; i < pointsCount; i++) {
            xValues.add("point " + i);
        }

        return xValues;
    }

    private List<LineDataSet> getLineDataSets() {

        List<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();

        for (int i=0; i<lineSetsCount; i++) {

            LineDataSet dataSet = new LineDataSet(getLineValues());

            // Line colour indexes start after the bar stack colours, so with one stack the first
            // line uses entry 1. The fill uses the same colour at alpha 120, and only odd-numbered
            // sets are filled.
            int color       = color(barStacksCount + i);
            int fillColor   = Color.argb(120, Color.red(color), Color.green(color), Color.blue(color));

            dataSet.setColor(color);

            dataSet.setFill(i % 2 == 1);
            dataSet.setFillColor(fillColor);

            dataSet.setLineWidth(2f);

            lineDataSets.add(dataSet);
        }

        return lineDataSets;
    }

    private List<BarDataSet> getBarDataSets() {

        List<BarDataSet> barDataSets = new ArrayList<BarDataSet>();

        for (int i=0; i<barSetsCount; i++) {

            BarDataSet set = new BarDataSet(getBarValues());
            barDataSets.add(set);
        }

        return barDataSets;
    }

    private List<BarValue> getBarValues() {

        List<BarValue> values = new ArrayList<BarValue>();

        for (int i=0; i<pointsCount; i++) {

            BarValue entry = new BarValue(getBarEntries());
            values.add(entry);
        }

        return values;
    }

    private List<BarEntry> getBarEntries() {

        List<BarEntry> entries = new ArrayList<BarEntry>();

        for (int i=0; i<barStacksCount; i++) {

            // The random total is split evenly over the stacks. With the defaults and one stack,
            // each value lies between 200000 and 700000.
            double value = (rangeMin * 2 + Math.random() * rangeMax * 5) / barStacksCount;

            BarEntry entry = new BarEntry(value);
            entry.setColor(color(i));
            entries.add(entry);
        }

        return entries;
    }

    private static int color(int i) {
        // The index wraps by the palette size; for example, color(10) returns entry 1.
        return colors[i % colors.length];
    }

    public List<LineValue> getLineValues() {

        List<LineValue> values = new ArrayList<LineValue>();

        for (int i=0; i<pointsCount; i++) {

            // Values normally lie between 200000 and 700000. About 30% of points are replaced by a
            // negative value between -100000 and -300000.
            float value = (float) (rangeMin*2 + Math.random() * rangeMax * 5);

            if(Math.random()<0.3){
                value = -(float) (rangeMin*1 + Math.random() * rangeMax * 2);
            }

            LineValue entry = new LineValue(value);
            values.add(entry);
        }

        return values;
    }

}
