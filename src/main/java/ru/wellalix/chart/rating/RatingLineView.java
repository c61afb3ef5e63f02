/*
 * Draws one row of a rating chart: the current and last values of a RatingLineElement as dots on a
 * horizontal value scale, with filled areas, connecting segments and up to three dashed vertical
 * norm markers. setRatingLineElement and onSizeChanged both call recalculatePoints, which turns
 * values into x positions and builds the paths and points that onDraw later paints. Segments run
 * from the previous element's x above the top edge, through the dot, to the next element's x below
 * the bottom edge. Taps either toggle percent display, when they land over the difference label,
 * or call nextState on the element, whose touchState selects which difference drawValues shows.
 */
package ru.wellalix.chart.rating;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;
import ru.wellalix.ceoboard.ui.reports.rating.fullscreen.RatingPercentOnListener;

public class RatingLineView extends View {

	/**
	 * In sp; init converts it to pixels with TypedValue.
	 */
	public static final float DEFAULT_TEXT_SIZE = 16f;

	/**
	 * In dp; init multiplies these by the display density.
	 */
	public static final float DEFAULT_LINE_WIDTH = 2.f;
	public static final float DEFAULT_DOT_RADIUS = 4.f;

	private RatingLineElement ratingLineElement;
	private RatingPercentOnListener ratingPercentOnListener;
	/**
	 * Full scale of the row: width divided by it gives pixels per unit, e.g. width 400 and
	 * maxValue 200 put a value of 50 at paddingLeft + 100.
	 */
	private float maxValue;

	/**
	 * Stays null when the element's norm is 0. norm1X keeps the last computed x, and drawValues
	 * draws the difference line to it.
	 */
	private Path norm1Path;
	private float norm1X;

	private Path norm2Path;
	private float norm2X;

	private Path norm3Path;
	private float norm3X;

	/**
	 * Dot centres, both on the vertical centre of the view.
	 */
	private PointF pointNow;
	private PointF pointLast;

	private Path lineNowPath;
	private Path areaNowPath;

	private Path lineLastPath;
	private Path areaLastPath;

	private float nowLineWidth;
	private float lastLineWidth;

	private float nowDotRadius;

	/**
	 * 8 dp offset added to every computed x position.
	 */
	private float paddingLeft;

	private int normColor = Color.parseColor("#c9c9c9");

	private int nowLineColor = Color.parseColor("#007aff");
	/**
	 * The leading byte of the eight-digit ARGB string is alpha, so both area fills are
	 * translucent.
	 */
	private int nowAreaColor = Color.parseColor("#7a428fe2");
	private int nowDotColor  = nowLineColor;

	private int lastAreaColor = Color.parseColor("#88c9c9c9");
	private int lastLineColor = Color.parseColor("#c9c9c9");
	private int lastDotColor  = Color.GRAY;

	private int norm1DotColor  = Color.parseColor("#000000");
	private int norm2DotColor  = Color.parseColor("#878787");
	private int norm3DotColor  = Color.parseColor("#d7d7d7");

	private int deltaLineColor = Color.parseColor("#ebebeb");

	private float valueTextSize;
	private int textPosColor;
	private int textNegColor;

	/**
	 * Position of the last ACTION_DOWN, compared with ACTION_UP to detect a click.
	 */
	private float startX, startY;
	/**
	 * Tap area for the difference label. drawValues resets it to null on each draw and sets it
	 * only when touchState is non-zero.
	 */
	private RectF textRect;

	private boolean valueNowEnabled;
	private boolean valueLastEnabled;

	private DecimalFormat dfValue = new DecimalFormat("###,###,###");
	private Paint lineNowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint areaNowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint lineLastPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint areaLastPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint normPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint touchStatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// Value formatter and paint setup shared by all constructors
	{
		// A space grouping separator makes 1234567 print as "1 234 567".
		final DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setGroupingSeparator(' ');
		dfValue.setDecimalFormatSymbols(dfs);
		
		valueNowEnabled = true;
		valueLastEnabled = true;

		lineNowPaint.setStyle(Style.STROKE);
		lineNowPaint.setColor(nowLineColor);
		// The width fields are still zero here because density is not yet known; init sets the
		// real stroke widths.
		lineNowPaint.setStrokeWidth(nowLineWidth);
		areaNowPaint.setStyle(Style.FILL);
		areaNowPaint.setColor(nowAreaColor);

		lineLastPaint.setStyle(Style.STROKE);
		lineLastPaint.setColor(lastLineColor);
		lineLastPaint.setStrokeWidth(lastLineWidth);
		areaLastPaint.setStyle(Style.FILL);
		areaLastPaint.setColor(lastAreaColor);

		dotPaint.setStyle(Style.STROKE);
		normPaint.setStyle(Style.STROKE);
		normPaint.setColor(normColor);
	}

	/**
	 * Each constructor assigns this before init(), because init scales every dp size by it.
	 */
	private final float density;

	/**
	 * The four-argument View constructor only exists from API 21.
	 */
	@TargetApi(21)
	public RatingLineView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		density = getResources().getDisplayMetrics().density;

		init();
	}

	public RatingLineView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		density = getResources().getDisplayMetrics().density;

		init();
	}

	public RatingLineView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		density = getResources().getDisplayMetrics().density;

		init();
	}

	public RatingLineView(final Context context) {
		super(context);

		density = getResources().getDisplayMetrics().density;

		init();
	}

	private void init() {

		nowLineWidth = DEFAULT_LINE_WIDTH * density;
		lastLineWidth = DEFAULT_LINE_WIDTH * density;
		nowDotRadius = DEFAULT_DOT_RADIUS * density;
		lineNowPaint.setStrokeWidth(nowLineWidth);
		lineLastPaint.setStrokeWidth(lastLineWidth);

		paddingLeft = 8 * density;

		valueTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				DEFAULT_TEXT_SIZE, getResources().getDisplayMetrics());

		textPosColor = getResources().getColor(R.color.trend_up);
		textNegColor = getResources().getColor(R.color.trend_down);

		// Dashes of 4 dp drawn and 2 dp gap for the norm markers.
		normPaint.setPathEffect(new DashPathEffect(new float[] { 4 * density,
				2 * density }, 0));
		normPaint.setStrokeWidth(2 * density);
		textPaint.setTextSize(valueTextSize);
	}

	public void setRatingPercentOnListener(
			final RatingPercentOnListener ratingPercentOnListener) {
		this.ratingPercentOnListener = ratingPercentOnListener;
	}

	/**
	 * Replaces the element and rebuilds geometry with the current size. Before layout, width and
	 * height are 0, so onSizeChanged recomputes once the real size is known.
	 */
	public void setRatingLineElement(final RatingLineElement ratingLineElement,
			final float maxValue) {
		this.ratingLineElement = ratingLineElement;
		this.maxValue = maxValue;

		recalculatePoints(getWidth(), getHeight());

		invalidate();
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Geometry depends on the size, so paths are rebuilt before the next draw.
		recalculatePoints(w, h);
	}
	
	/**
	 * Only a redraw is needed: the paths do not depend on this flag, only onDraw, drawDot and
	 * drawValues read it.
	 */
	public void setValueNowEnabled(boolean valueNowEnabled) {
		this.valueNowEnabled = valueNowEnabled;
		
		invalidate();
	}
	
	public void setValueLastEnabled(boolean valueLastEnabled) {
		this.valueLastEnabled = valueLastEnabled;
		
		invalidate();
	}

	/**
	 * Maps values to x = paddingLeft + value * (w / maxValue) and places everything on y = h / 2.
	 * Example: w 300, h 60, maxValue 100, paddingLeft 16, valueNow 50 gives the now dot at (166,
	 * 30). Returns early with no element, leaving earlier paths in place.
	 */
	private void recalculatePoints(final float w, final float h) {

		if (ratingLineElement == null) {
			return;
		}

		final float centerY = h / 2;
		final float stepX = w / maxValue;

		lineNowPath = new Path();
		areaNowPath = new Path();
		lineLastPath = new Path();
		areaLastPath = new Path();

		float currNowX = paddingLeft
				+ (float) (stepX * ratingLineElement.getValueNow());
		float currLastX = paddingLeft
				+ (float) (stepX * ratingLineElement.getValueLast());

		pointNow = new PointF(currNowX, centerY);
		pointLast = new PointF(currLastX, centerY);

		// With a previous element, each line starts at its x at y = centerY - h (half a height
		// above the top edge) and runs to the dot. Each area starts from the left edge at that
		// same height.
		if (ratingLineElement.getPrevElement() != null) {

			float prevNowX = paddingLeft
					+ (float) (stepX * ratingLineElement.getPrevElement()
							.getValueNow());
			float prevLastX = paddingLeft
					+ (float) (stepX * ratingLineElement.getPrevElement()
							.getValueLast());
			
			lineNowPath.moveTo(prevNowX, centerY - h);
			lineNowPath.lineTo(currNowX, centerY);

			areaNowPath.moveTo(paddingLeft, centerY - h);
			areaNowPath.lineTo(prevNowX, centerY - h);
			areaNowPath.lineTo(currNowX, centerY);
			
			lineLastPath.moveTo(prevLastX, centerY - h);
			lineLastPath.lineTo(currLastX, centerY);

			areaLastPath.moveTo(paddingLeft, centerY - h);
			areaLastPath.lineTo(prevLastX, centerY - h);
			areaLastPath.lineTo(currLastX, centerY);

		} else {
			// Without a previous element, the line path starts at the dot and the area starts at
			// the left edge on the centre line.
			lineNowPath.moveTo(currNowX, centerY);

			areaNowPath.moveTo(paddingLeft, centerY);
			areaNowPath.lineTo(currNowX, centerY);
			
			lineLastPath.moveTo(currLastX, centerY);

			areaLastPath.moveTo(paddingLeft, centerY);
			areaLastPath.lineTo(currLastX, centerY);
		}
		// With a next element, the path continues to its x at centerY + h, below the bottom edge,
		// and the area returns to the left edge there, closing a band down the left side.
		if (ratingLineElement.getNextElement() != null) {

			float nextNowX = paddingLeft
					+ (float) (stepX * ratingLineElement.getNextElement()
							.getValueNow());
			float nextLastX = paddingLeft
					+ (float) (stepX * ratingLineElement.getNextElement()
							.getValueLast());
			
			lineNowPath.lineTo(nextNowX, centerY + h);

			areaNowPath.lineTo(nextNowX, centerY + h);
			areaNowPath.lineTo(paddingLeft, centerY + h);
			
			lineLastPath.lineTo(nextLastX, centerY + h);

			areaLastPath.lineTo(nextLastX, centerY + h);
			areaLastPath.lineTo(paddingLeft, centerY + h);

		} else {
			// Without a next element, the area comes back to the left edge along the centre line.
			areaNowPath.lineTo(paddingLeft, centerY);
			areaLastPath.lineTo(paddingLeft, centerY);
		}
		
		areaNowPath.close();
		
		// Reset first so that a norm of 0 in a new element removes the marker left from the
		// previous one. A zero norm means no marker.
		norm1Path = null;
		if (ratingLineElement.getNorm1() != 0) {

			norm1X = paddingLeft
					+ (float) (ratingLineElement.getNorm1() * stepX);

			norm1Path = new Path();
			norm1Path.moveTo(norm1X, 0);
			// The marker spans the full height at the norm's x.
			norm1Path.lineTo(norm1X, h);
		}
		norm2Path = null;
		if (ratingLineElement.getNorm2() != 0) {

			norm2X = paddingLeft
					+ (float) (ratingLineElement.getNorm2() * stepX);
			
			norm2Path = new Path();
			norm2Path.moveTo(norm2X, 0);
			norm2Path.lineTo(norm2X, h);
		}
		norm3Path = null;
		if (ratingLineElement.getNorm3() != 0) {

			norm3X = paddingLeft
					+ (float) (ratingLineElement.getNorm3() * stepX);

			norm3Path = new Path();
			norm3Path.moveTo(norm3X, 0);
			norm3Path.lineTo(norm3X, h);
		}
	}

	/**
	 * Paint order sets stacking: norms under everything, the last-value area and line under the
	 * current ones, then the dot and finally the text.
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (ratingLineElement == null) {
			return;
		}
		
		if (norm1Path != null) {
			canvas.drawPath(norm1Path, normPaint);
		}
		if (norm2Path != null) {
			canvas.drawPath(norm2Path, normPaint);
		}
		if (norm3Path != null) {
			canvas.drawPath(norm3Path, normPaint);
		}

		
		if (valueLastEnabled) {
			canvas.drawPath(areaLastPath, areaLastPaint);
			canvas.drawPath(lineLastPath, lineLastPaint);
		}
		if (valueNowEnabled) {
			canvas.drawPath(areaNowPath, areaNowPaint);
			canvas.drawPath(lineNowPath, lineNowPaint);
		}

		drawDot(canvas);

		drawValues(canvas);
	}

	/**
	 * Draws a white disc 1 dp larger than the dot first, so the dot gets a white ring. When
	 * current values are hidden, the last-value dot is drawn instead, in norm3DotColor.
	 */
	private void drawDot(Canvas canvas) {
		final float density = getResources().getDisplayMetrics().density;
		final Paint pointsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointsPaint.setStyle(Style.FILL);
		pointsPaint.setStrokeWidth(1.f * density);

		PointF p;

		if (valueNowEnabled) {
			p = pointNow;

			// draw circle border;
			pointsPaint.setColor(Color.WHITE);
			canvas.drawCircle(p.x, p.y, nowDotRadius + 1.f * density,
					pointsPaint);

			pointsPaint.setColor(nowDotColor);
			canvas.drawCircle(p.x, p.y, nowDotRadius, pointsPaint);
		} else {
			p = pointLast;

			// draw circle border;
			pointsPaint.setColor(Color.WHITE);
			canvas.drawCircle(p.x, p.y, nowDotRadius + 1.f * density,
					pointsPaint);
			
			pointsPaint.setColor(norm3DotColor);

			canvas.drawCircle(p.x, p.y, nowDotRadius, pointsPaint);
		}
	}

	/**
	 * In touch state 0 it prints the plain value beside the dot. Otherwise it draws a comparison
	 * between the current dot and another point, then a coloured difference above the dot.
	 */
	private void drawValues(final Canvas canvas) {

		PointF p = pointNow;

		textPaint.setColor(Color.argb(200, 0, 0, 0));
		textRect = null;

		// touchState: 0 - none, 1 - last value, 4/3/2 - norm1/norm2/norm3
		if (ratingLineElement.touchState == 0) {
			
			if (valueNowEnabled) {
				String value = dfValue.format(ratingLineElement.getValueNow());

				Rect rect = new Rect();
				textPaint.getTextBounds(value, 0, value.length(), rect);

				// Gap between the dot centre and the text: the dot radius plus 4 dp.
				float margin = nowDotRadius + 4 * density;

				float textX = p.x + margin;
				// Adding half the text height to the baseline roughly centres the text on the dot.
				float textY = p.y + (rect.height() / 2.f);

				// Flips the label to the left of the dot when it would pass the right edge.
				// Example at density 2 (margin 16): width 300, dot x 280, text width 40 gives 336
				// > 300, so textX = 280 - 40 - 16 = 224.
				if (p.x + rect.width() + margin > getWidth()) {
					textX = p.x - rect.width() - margin;
				}

				canvas.drawText(value, 0, value.length(), textX, textY,
						textPaint);
			} else {
				String value = dfValue.format(ratingLineElement.getValueLast());

				Rect rect = new Rect();
				textPaint.getTextBounds(value, 0, value.length(), rect);

				float margin = nowDotRadius + 4 * density;

				float textX = pointLast.x + margin;
				float textY = pointLast.y + (rect.height() / 2.f);

				if (pointLast.x + rect.width() + margin > getWidth()) {
					textX = pointLast.x - rect.width() - margin;
				}

				canvas.drawText(value, 0, value.length(), textX, textY,
						textPaint);
			}
		} else {
			double delta = 0;
			double deltaRel = 0;
			String value;

			if (ratingLineElement.touchState == 1) {

				// Difference against the last value; deltaRel is relative to the last value, e.g.
				// now 120 and last 100 give delta 20 and deltaRel 0.2.
				delta = ratingLineElement.getValueNow()
						- ratingLineElement.getValueLast();
				deltaRel = delta / ratingLineElement.getValueLast();

				PointF p2 = pointLast;

				touchStatePaint.setColor(deltaLineColor);
				// A light line joins the two compared points, and light discs 1 dp larger than the
				// dots form rings behind them.
				canvas.drawLine(p2.x, p2.y, p.x, p.y, touchStatePaint);

				canvas.drawCircle(p.x, p.y, nowDotRadius + 1.f * density,
						touchStatePaint);
				canvas.drawCircle(p2.x, p2.y, nowDotRadius + 1.f * density,
						touchStatePaint);

				touchStatePaint.setColor(nowDotColor);
				canvas.drawCircle(p.x, p.y, nowDotRadius, touchStatePaint);

				touchStatePaint.setColor(norm3DotColor);
				canvas.drawCircle(p2.x, p2.y, nowDotRadius, touchStatePaint);
			}
			else if (ratingLineElement.touchState == 4) {

				delta = ratingLineElement.getValueNow()
						- ratingLineElement.getNorm1();
				deltaRel = delta / ratingLineElement.getNorm1();

				touchStatePaint.setColor(deltaLineColor);
				// The norm end of the comparison is drawn on the centre row at the norm's x, not
				// on the dashed marker's full height.
				canvas.drawLine(norm1X, p.y, p.x, p.y, touchStatePaint);

				canvas.drawCircle(p.x, p.y, nowDotRadius + 1.f * density,
						touchStatePaint);
				canvas.drawCircle(norm1X, p.y, nowDotRadius + 1.f * density,
						touchStatePaint);

				touchStatePaint.setColor(nowDotColor);
				canvas.drawCircle(p.x, p.y, nowDotRadius, touchStatePaint);

				touchStatePaint.setColor(norm1DotColor);
				canvas.drawCircle(norm1X, p.y, nowDotRadius, touchStatePaint);
			}
			else if (ratingLineElement.touchState == 3) {

				delta = ratingLineElement.getValueNow()
						- ratingLineElement.getNorm2();
				deltaRel = delta / ratingLineElement.getNorm2();

				touchStatePaint.setColor(deltaLineColor);
				canvas.drawLine(norm2X, p.y, p.x, p.y, touchStatePaint);

				canvas.drawCircle(p.x, p.y, nowDotRadius + 1.f * density,
						touchStatePaint);
				canvas.drawCircle(norm2X, p.y, nowDotRadius + 1.f * density,
						touchStatePaint);

				touchStatePaint.setColor(nowDotColor);
				canvas.drawCircle(p.x, p.y, nowDotRadius, touchStatePaint);

				touchStatePaint.setColor(norm2DotColor);
				canvas.drawCircle(norm2X, p.y, nowDotRadius, touchStatePaint);
			}
			else if (ratingLineElement.touchState == 2) {

				delta = ratingLineElement.getValueNow()
						- ratingLineElement.getNorm3();
				deltaRel = delta / ratingLineElement.getNorm3();

				touchStatePaint.setColor(deltaLineColor);
				canvas.drawLine(norm3X, p.y, p.x, p.y, touchStatePaint);

				canvas.drawCircle(p.x, p.y, nowDotRadius + 1.f * density,
						touchStatePaint);
				canvas.drawCircle(norm3X, p.y, nowDotRadius + 1.f * density,
						touchStatePaint);

				touchStatePaint.setColor(nowDotColor);
				canvas.drawCircle(p.x, p.y, nowDotRadius, touchStatePaint);

				touchStatePaint.setColor(norm3DotColor);
				canvas.drawCircle(norm3X, p.y, nowDotRadius, touchStatePaint);
			}

			// In percent mode the relative value replaces the absolute one, scaled by 100, so
			// deltaRel 0.2 is passed as 20.
			value = ReportsUtils.formatAbsValue(delta);
			if (ratingLineElement.isPercent()) {
				value = ReportsUtils.formatRelValue(100 * deltaRel);
			}

			Rect rect = new Rect();
			textPaint.getTextBounds(value, 0, value.length(), rect);

			// The colour follows the element's isGood flag, not the sign of delta.
			int color = ratingLineElement.isGood() ? textPosColor
					: textNegColor;

			textPaint.setColor(color);

			float margin = nowDotRadius + 4 * density;

			// Centres the text horizontally above the dot and clamps it at the left edge.
			float textX = p.x - (rect.width() / 2);
			float textY = p.y - margin;

			if (textX < 0) {
				textX = 0;
			}

			// 24 dp half-width: at density 2 the tap area is 96 by 48 pixels, ending at the dot
			// centre.
			float touchZona = 24 * density;

			textRect = new RectF(p.x - touchZona, p.y - touchZona, p.x
					+ touchZona, p.y);

			canvas.drawText(value, 0, value.length(), textX, textY, textPaint);
		}
	}

	/**
	 * Returning true for ACTION_DOWN keeps the gesture coming to this view so ACTION_UP arrives.
	 * Other actions return false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		switch (event.getAction()) {
		case (MotionEvent.ACTION_DOWN):
			startX = event.getX();
			startY = event.getY();

			break;
		case (MotionEvent.ACTION_UP):
			float endX = event.getX();
			float endY = event.getY();

			if (ratingLineElement != null && isAClick(startX, endX, startY, endY)) {

				// A click on the difference label toggles percent mode. If a listener is set, the
				// listener is told the new value and the view leaves the element alone.
				if (textRect != null && textRect.contains(endX, endY)) {

					if (ratingPercentOnListener != null) {
						ratingPercentOnListener
								.onRatingPercentOn(!ratingLineElement
										.isPercent());
					} else {
						ratingLineElement.setPercent(!ratingLineElement
								.isPercent());
					}

				} else {
					// Any other click calls nextState on the element and then redraws.
					ratingLineElement.nextState();
				}

				invalidate();
			}

			break;
		default:
			handled = false;
			break;
		}

		return handled;
	}

	/**
	 * Counts as a click when the finger moved at most 5 raw pixels on each axis, e.g. moves of 3
	 * and 4 pass while a move of 6 does not.
	 */
	private boolean isAClick(float startX, float endX, float startY, float endY) {
		float differenceX = Math.abs(startX - endX);
		float differenceY = Math.abs(startY - endY);

		return (!(differenceX > 5 || differenceY > 5));
	}

	/**
	 * Invalidates even without an element, in which case onDraw draws nothing.
	 */
	public void setPercentOn(boolean isOn) {
		if (ratingLineElement != null) {
			ratingLineElement.setPercent(isOn);
		}
		
		invalidate();
	}

}
