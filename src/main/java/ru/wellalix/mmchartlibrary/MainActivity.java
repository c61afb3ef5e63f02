/*
 * Sets up a demo screen that fills a horizontal stacked bar view with random values. The data is
 * five rows of five bars, and each bar's colors come from its position within the row. The inner
 * adapter classes each return one chart from getChart, built either by TestData or directly.
 */
package ru.wellalix.mmchartlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.mmchartlibrary.bar.HorizontalStackedBar;
import ru.wellalix.mmchartlibrary.chart.TargetChart;
import ru.wellalix.mmchartlibrary.chart.model.BaseChartAdapter;
import ru.wellalix.mmchartlibrary.chart.model.Paintable;
import ru.wellalix.mmchartlibrary.chart.model.ValueBar;

public class MainActivity extends Activity {
	
	private BarChartAdapter barChartAdapter;
	private ChartView barChartView;
	private BarChartAdapter lineBarChartAdapter;
	private ChartView lineBarChartView;
	private ChartView lineChartView;
	private TargetAdapter targetAdapter;
	private ChartView targetChartView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart_test);

        // Eight-digit strings parse as ARGB, so the leading 88 alpha makes these fills partly
        // transparent; index k picks the same fill for the k-th bar of every row.
        int[] colors =  {
               Color.parseColor("#88F00F6A"),
               Color.parseColor("#88AF00F6"),
               Color.parseColor("#886AF00F"),
               Color.parseColor("#88F6AF00"),
               Color.parseColor("#880F6AF0")
        };

        // Six-digit strings parse as fully opaque, giving solid versions of the same hues for the
        // selected state. Both arrays need at least five entries because k runs from 0 to 4.
        int[] colorsSelected =  {
                Color.parseColor("#F00F6A"),
                Color.parseColor("#AF00F6"),
                Color.parseColor("#6AF00F"),
                Color.parseColor("#F6AF00"),
                Color.parseColor("#0F6AF0")
        };
        // The cast holds only if the layout's barchart view is a HorizontalStackedBar; any other
        // view type throws ClassCastException here.
        HorizontalStackedBar chart = (HorizontalStackedBar) findViewById(R.id.barchart);

        List<List<ValueBar>> data = new ArrayList<List<ValueBar>>();
        for (int i = 0; i < 5; i++) {
            List<ValueBar> line = new ArrayList<ValueBar>();
            for (int k = 0; k < 5; k++) {
                // The constructor gets the inner index k first and the outer index i second.
                ValueBar bar = new ValueBar(k, i);
                // Math.random returns a value in [0, 1), so each bar value falls in [0, 100000).
                bar.setValue((float) (Math.random() * 100000));
                bar.setColor(colors[k]);
                bar.setColorSelected(colorsSelected[k]);
                line.add(bar);
            }
            data.add(line);
        }
        chart.setData(data);
	}

	private class BarChartAdapter extends BaseChartAdapter {
		
		@Override
		public Paintable getChart() {
			return TestData.getTestBar();
		}
		
	}
	
	private class LineBarChartAdapter extends BaseChartAdapter {
		
		@Override
		public Paintable getChart() {
			return TestData.getLineBarChart();
		}
		
	}
	
	private class LineChartAdapter extends BaseChartAdapter {
		
		@Override
		public Paintable getChart() {
			return TestData.getLineChart();
		}
		
	}
	
	private class TargetAdapter extends BaseChartAdapter {

		@Override
		public Paintable getChart() {
			// A new TargetChart with 70 and 100 is built on every getChart call, so no chart state
			// is kept between calls.
			TargetChart chart = new TargetChart(70d, 100d);
			return chart;
		}
		
	}
	
	private class RatingChartAdapter extends BaseChartAdapter{
		
		@Override
		public Paintable getChart() {
			return TestData.getRatingChart();
		}
		
	}

}
