/*
 * Draws a horizontal progress indicator as two rounded bars split by a gap. When the current value
 * is below target, a negative-coloured bar on the left shows the reached share and a background
 * bar fills the rest. Otherwise a background bar on the left shows the target's share and a
 * positive-coloured bar fills the rest. draw reads the view's size and density on every call and
 * builds each bar with roundedRect.
 */
package ru.wellalix.mmchartlibrary.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import ru.wellalix.ceoboard.R;
import ru.wellalix.mmchartlibrary.chart.model.Paintable;

public class ProgressChart extends Paintable {
	private double currentValue;
	private double targetValue;
	private int positiveColor = Color.parseColor("#238C00");
	private int negativeColor = Color.parseColor("#ff4132");
	private int backgroundColor = Color.parseColor("#bebebe");

	protected Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ProgressChart(double currentValue, double targetValue) {
		this.currentValue = currentValue;
		this.targetValue = targetValue;
	}

	public double getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(double currentValue) {
		this.currentValue = currentValue;
	}

	public double getTargetValue() {
		return targetValue;
	}

	public void setTargetValue(double targetValue) {
		this.targetValue = targetValue;
	}

	public int getPositiveColor() {
		return positiveColor;
	}

	public void setPositiveColor(int positiveColor) {
		this.positiveColor = positiveColor;
	}

	public int getNegativeColor() {
		return negativeColor;
	}

	public void setNegativeColor(int negativeColor) {
		this.negativeColor = negativeColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	@Override
	public void draw(View view, Canvas canvas) {
		float width = view.getWidth();
		float height = view.getHeight();
		float dp = view.getResources().getDisplayMetrics().density;
		getMargin(height);
		float unit = width * 0.014f;
		float corner = view.getResources().getDimension(R.dimen.kpi_corner_radius);

		// gap between the two bars, at least 4dp
		float validatedUnit = unit < 4 * dp ? 4 * dp : unit;
		if (currentValue < targetValue) {
			valuePaint.setColor(negativeColor);
			// x2 is the centre of the gap, scaled over the width minus the gap. For example,
			// current 30, target 60 and gap 8 on width 300 give x2 = 146, so the left bar ends at
			// 142 and the right bar starts at 150.
			float x2 = (float)((width - validatedUnit) * currentValue / targetValue);
			// Keeps at least 5% for the left bar so it stays visible. For example, current 0 gives
			// x2 = 14.6.
			if (x2 < (width - validatedUnit) * 0.05)
				x2 = (width - validatedUnit) * 0.05f;
			Path p = roundedRect(0, 0, x2 - validatedUnit / 2, height, corner, false, true);
			canvas.drawPath(p, valuePaint);

			backgroundPaint.setColor(backgroundColor);
			p = roundedRect(x2 + validatedUnit / 2, 0, width, height, corner, true, false);
			canvas.drawPath(p, backgroundPaint);
		} else {
			// Covers current >= target, with the ratio inverted so the left bar shows how much of
			// current the target makes up. When both are zero, 0/0 gives NaN, which the next check
			// clamps.
			float x2 = (float)((width - validatedUnit) * targetValue / currentValue);
			if (Float.isNaN(x2) || x2 < (width - validatedUnit) * 0.05)
				x2 = (width - validatedUnit) * 0.05f;

			backgroundPaint.setColor(backgroundColor);
			Path p = roundedRect(0, 0, x2 - validatedUnit / 2, height, corner, false, true);
			canvas.drawPath(p, backgroundPaint);

			valuePaint.setColor(positiveColor);
			p = roundedRect(x2 + validatedUnit / 2, 0, width, height, corner, true, false);
			canvas.drawPath(p, valuePaint);
		}
	}

	private float getMargin(float height){
		return height > 50 ? 5 : height * 0.05f;
	}
	/**
	 * Traces a closed outline starting near the top-left. A true flag squares both corners on that
	 * side with straight lines, and false rounds them with quadratic curves of radius rx. draw
	 * squares the sides that face the gap.
	 */
	public static Path roundedRect(float left, float top, float right, float bottom, float rx, boolean leftCorner, boolean rightCorner) {
		Path path = new Path();
		path.moveTo(left + rx, top);
		if (leftCorner) {
			path.lineTo(left, top);
			path.lineTo(left, top + rx);
		} else
			path.quadTo(left, top, left, top + rx);

		path.lineTo(left, bottom - rx);
		if (leftCorner) {
			path.lineTo(left, bottom);
			path.lineTo(left + rx, bottom);
		} else
			path.quadTo(left, bottom, left + rx, bottom);

		path.lineTo(right - rx, bottom);
		if (rightCorner){
			path.lineTo(right, bottom);
			path.lineTo(right, bottom - rx);
		}
		else
			path.quadTo(right, bottom, right, bottom - rx);

		path.lineTo(right, top + rx);
		if (rightCorner){
			path.lineTo(right, top);
			path.lineTo(right - rx, top);
		}
		else
			path.quadTo(right, top, right - rx, top);

		path.lineTo(left + rx, top);
		path.close();
		return path;
	}
}
