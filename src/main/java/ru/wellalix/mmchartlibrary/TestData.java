/*
 * Builds fixed sample charts for the demo screen, each as a new object on every call: a bar chart
 * of fifteen signed values, a line chart of fifteen points, a chart combining those two, and a
 * rating chart of eleven entries. getLineBarChart depends on the other two builders, calling them
 * again rather than sharing instances.
 */
package ru.wellalix.mmchartlibrary;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.mmchartlibrary.chart.BarChart;
import ru.wellalix.mmchartlibrary.chart.LineBarChart;
import ru.wellalix.mmchartlibrary.chart.LineChart;
import ru.wellalix.mmchartlibrary.chart.RatingChart;
import ru.wellalix.mmchartlibrary.chart.model.Paintable;
import ru.wellalix.mmchartlibrary.chart.model.RatingElement;
import ru.wellalix.mmchartlibrary.chart.model.ValuePoint;

public class TestData {
	
	/**
	 * Only the first two points pass an explicit opaque ARGB color; the rest use the one-argument
	 * constructor. The values alternate in sign, so the negative-value coloring enabled below has
	 * points to act on.
	 */
	public static BarChart getTestBar() {
		List<ValuePoint> valuePointsList = new ArrayList<ValuePoint>();
		
		valuePointsList.add(new ValuePoint(20d, 0xFFFFFF00));
		valuePointsList.add(new ValuePoint(-20d, 0xFF0000FF));
		valuePointsList.add(new ValuePoint(30d));
		valuePointsList.add(new ValuePoint(-30d));
		valuePointsList.add(new ValuePoint(20d));
		valuePointsList.add(new ValuePoint(-20d));
		valuePointsList.add(new ValuePoint(-15d));
		valuePointsList.add(new ValuePoint(15d));
		valuePointsList.add(new ValuePoint(20d));
		valuePointsList.add(new ValuePoint(-20d));
		valuePointsList.add(new ValuePoint(25d));
		valuePointsList.add(new ValuePoint(-25d));
		valuePointsList.add(new ValuePoint(-21d));
		valuePointsList.add(new ValuePoint(17d));
		valuePointsList.add(new ValuePoint(4d));
		BarChart chart = new BarChart(valuePointsList);
		chart.setNegaticeColorEnabled(true);
		return chart;
	}
	
	/**
	 * Two of the fifteen points carry NaN instead of a number and are marked as size-10 bullets,
	 * while the others are bagels. Visibility of the point markers varies from point to point.
	 */
	public static LineChart getLineChart() {
		List<ValuePoint> valuePointsList = new ArrayList<ValuePoint>();
		
		ValuePoint p1 = new ValuePoint(0d);
		p1.setShowPoint(false);
		p1.setPointType(ValuePoint.PointType.BAGEL);
		valuePointsList.add(p1);
		
		ValuePoint p2 = new ValuePoint(-20d);
		p2.setShowPoint(false);
		p2.setPointType(ValuePoint.PointType.BAGEL);
		valuePointsList.add(p2);
		
		ValuePoint p3 = new ValuePoint(30d);
		p3.setShowPoint(false);
		p3.setShowValue(true);
		p3.setPointType(ValuePoint.PointType.BAGEL);
		valuePointsList.add(p3);
		
		ValuePoint p4 = new ValuePoint(-30d);
		p4.setShowPoint(false);
		p4.setPointType(ValuePoint.PointType.BAGEL);
		valuePointsList.add(p4);
		
		// NaN is passed through unchanged; how it is plotted is left to LineChart.
		ValuePoint p5 = new ValuePoint(Double.NaN);
		p5.setShowPoint(true);
		p5.setPointType(ValuePoint.PointType.BULLET);
		p5.setPointSize(10);
		valuePointsList.add(p5);
		
		ValuePoint p6 = new ValuePoint(-40d);
		p6.setShowPoint(false);
		p6.setPointType(ValuePoint.PointType.BAGEL);
		valuePointsList.add(p6);

		ValuePoint p7 = new ValuePoint(25d);
		p7.setShowPoint(false);
		p7.setPointType(ValuePoint.PointType.BAGEL);
		valuePointsList.add(p7);
		
		ValuePoint p8 = new ValuePoint(0d);
		p8.setShowPoint(true);
		p8.setPointType(ValuePoint.PointType.BAGEL);		
		valuePointsList.add(p8);

		ValuePoint p9 = new ValuePoint(-55d);
		p9.setShowPoint(false);
		p9.setPointType(ValuePoint.PointType.BAGEL);
		valuePointsList.add(p9);
		
		ValuePoint p10 = new ValuePoint(50d);
		p10.setShowPoint(true);
		p10.setShowValue(true);
		p10.setPointType(ValuePoint.PointType.BAGEL);
		valuePointsList.add(p10);
		
		ValuePoint p11 = new ValuePoint(-10d);
		p11.setShowPoint(true);
		p11.setPointType(ValuePoint.PointType.BAGEL);
		valuePointsList.add(p11);

		ValuePoint p12 = new ValuePoint(Double.NaN);
		p12.setShowPoint(true);
		p12.setPointType(ValuePoint.PointType.BULLET);
		p12.setPointSize(10);
		valuePointsList.add(p12);
		
		ValuePoint p13 = new ValuePoint(-40d);
		p13.setShowPoint(false);
		p13.setPointType(ValuePoint.PointType.BAGEL);
		valuePointsList.add(p13);

		ValuePoint p14 = new ValuePoint(25d);
		p14.setShowPoint(false);
		p14.setPointType(ValuePoint.PointType.BAGEL);
		valuePointsList.add(p14);
		
		ValuePoint p15 = new ValuePoint(0d);
		p15.setShowPoint(true);
		p15.setPointType(ValuePoint.PointType.BAGEL);
		valuePointsList.add(p15);
		
		// Runs after every point is added, so it turns value display on for all fifteen points
		// regardless of the per-point setShowValue calls above.
		for(ValuePoint value : valuePointsList) {
			value.setShowValue(true);
		}
		
		LineChart lineChart = new LineChart(valuePointsList);
		lineChart.setLineWidth(1);
		// Alpha 255 makes the line fully opaque.
		lineChart.setLineColor(Color.argb(255, 18, 158, 213));
		lineChart.setFillingMode(LineChart.Filling.GRADIENT_FILL);
		lineChart.setNegativeColorEnabled(false);
		// Both axis switches are turned off here. The combined chart below turns its own axis back
		// on.
		lineChart.setAxisEnabled(false);
		lineChart.setShowAxis(false);
		return lineChart;
	}
	
	public static Paintable getLineBarChart() {
		// Calls both builders again, so the combined chart holds new bar and line instances.
		// Changing them does not affect charts returned by other calls.
		LineBarChart lineBarChart = new LineBarChart(getTestBar(), getLineChart());
		lineBarChart.setShowAxis(true);
		return lineBarChart;
	}
	
	/**
	 * Entries are added in descending valueNow order, from 936 down to 75, and their index values
	 * also fall in the same order, from 236 down to 18. The dev values mix zero, negative and
	 * positive numbers.
	 */
	public static Paintable getRatingChart() {
		RatingChart chart = new RatingChart();

		List<RatingElement> data = new ArrayList<RatingElement>();

		// A new RatingElement is created before each block of setters because the list keeps
		// references. Reusing one object would fill the list with eleven copies of the last entry.
		RatingElement rv = new RatingElement();
		rv.setDev(0);
		rv.setName("Воздухоплаватели");
		rv.setValueNow(936);
		rv.setValueLast(800);
		rv.setIndex(236);
		data.add(rv);

		rv = new RatingElement();
		rv.setDev(0);
		rv.setName("Смирнов Пётр");
		rv.setValueNow(617);
		rv.setValueLast(500);
		rv.setIndex(155);
		data.add(rv);

		rv = new RatingElement();
		rv.setDev(-5);
		rv.setName("Кузнецов");
		rv.setValueNow(608);
		rv.setValueLast(200);
		rv.setIndex(153);
		data.add(rv);

		rv = new RatingElement();
		rv.setDev(-1);
		rv.setName("Соколов");
		rv.setValueNow(420);
		rv.setValueLast(180);
		rv.setIndex(106);
		data.add(rv);

		rv = new RatingElement();
		rv.setDev(2);
		rv.setName("Морозов и Ко");
		rv.setValueNow(409);
		// Here valueNow (409) is below valueLast (500), one of the entries where the value
		// dropped; the ЭКИП entry does the same with 102 against 180.
		rv.setValueLast(500);
		rv.setIndex(103);
		data.add(rv);

		rv = new RatingElement();
		rv.setDev(2);
		rv.setName("База поставки красивых кондиционеров");
		rv.setValueNow(384);
		// Equal now and last values (384 and 384) give an entry with no change, as do the entries
		// at 186 and 75.
		rv.setValueLast(384);
		rv.setIndex(96);
		data.add(rv);

		rv = new RatingElement();
		rv.setDev(0);
		rv.setName("Служба");
		rv.setValueNow(186);
		rv.setValueLast(186);
		rv.setIndex(47);
		data.add(rv);

		rv = new RatingElement();
		rv.setDev(-2);
		rv.setName("Мир специй");
		rv.setValueNow(116);
		rv.setValueLast(80);
		rv.setIndex(29);
		data.add(rv);

		rv = new RatingElement();
		rv.setDev(-2);
		rv.setName("Кондиционеры");
		rv.setValueNow(108);
		// A valueLast of 0 gives the rating chart an entry whose previous value is zero.
		rv.setValueLast(0);
		rv.setIndex(27);
		data.add(rv);

		rv = new RatingElement();
		rv.setDev(4);
		rv.setName("ЭКИП");
		rv.setValueNow(102);
		rv.setValueLast(180);
		rv.setIndex(25);
		data.add(rv);

		rv = new RatingElement();
		rv.setDev(2);
		rv.setName("ЗАО Пищевое");
		rv.setValueNow(75);
		rv.setValueLast(75);
		rv.setIndex(18);
		data.add(rv);
		// Data is handed over only after all eleven entries are added.
		chart.setData(data);

		return chart;
	}
	
}
