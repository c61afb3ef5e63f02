/*
 * Draws a filled, numbered circle in the middle of the view, with optional dashed vertical lines
 * that run from just outside the circle to the top and bottom edges, so stacked rows form a chain.
 * init must run first: it sets colours, density-scaled sizes and the label, then requests a new
 * layout. onMeasure fixes the width from the radius, and onSizeChanged computes the circle center
 * and line endpoints from the final size. onDraw then builds the line path and paints lines,
 * circle and text in that order.
 */
package ru.wellalix.ceoboard.ui.orders.creation.checkPoints;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import ru.wellalix.ceoboard.R;

public class BolicView extends View {

    private Paint whiteCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint primaryCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PointF circleCenter;
    private PointF topOfTopLine;
    private PointF bottomOfTopLine;
    private PointF topOfBottomLine;
    private PointF bottomOfBottomLine;
    private Path linePath;
    private float circleRadius;
    private String text;
    private float textSize;
    private PointF textCenter;
    private boolean drawLineToBottom;
    private boolean drawLineToTop;

    public BolicView(Context context) {
        super(context);
    }

    public BolicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BolicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BolicView(Context context, AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * radius and textSize are in density-independent units and are multiplied by the screen
     * density here; the two flags decide which lines onDraw adds. This must run before the first
     * draw, because text, linePath and the sizes are only set here.
     */
    public void init(String text, int radius, int textSize, boolean lineToBottom, boolean lineToTop){
        float density = getResources().getDisplayMetrics().density;
        drawLineToBottom = lineToBottom;
        drawLineToTop = lineToTop;
        this.text = text;
        primaryCirclePaint.setColor(getResources().getColor(R.color.light_blue));
        primaryCirclePaint.setStyle(Paint.Style.FILL);

        whiteCirclePaint.setColor(getResources().getColor(R.color.white));
        whiteCirclePaint.setStyle(Paint.Style.STROKE);
        whiteCirclePaint.setStrokeWidth(density);

        linePaint.setStyle(Paint.Style.STROKE);
        // Dashes are 12 units on and 4.25 off, scaled by density; at a density of 2 that gives 24
        // px dashes with 8.5 px gaps.
        linePaint.setPathEffect(new DashPathEffect(new float[]{12f * density, 4.25f * density}, 0));
        linePaint.setColor(getResources().getColor(R.color.light_blue));
        linePaint.setStrokeWidth(3f * density);

        linePath = new Path();

        circleRadius = radius * density;

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextSize(textSize * density);

        Rect bounds = new Rect();
        // The bounds give the real glyph height, which is used below for vertical centering; text
        // must be non-null.
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        // This holds half the advance width and half the glyph height. For text 24 px wide and 16
        // px tall it is (12, 8), and onDraw subtracts x and adds y around the circle center.
        textCenter = new PointF(textPaint.measureText(text) / 2, bounds.height() / 2);

        // The width depends on circleRadius, so a new measure pass is needed, not just a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is forced to 2.25 times the radius, which leaves a small margin on each side
        // of the circle; the height is left to the parent. Radius 14 at density 2 gives 28 px and
        // an exact width of round(63) = 63 px.
        super.onMeasure(MeasureSpec.makeMeasureSpec(Math.round(circleRadius * 2.25f), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float density = getResources().getDisplayMetrics().density;
        // w / 2 and h / 2 are integer divisions, so an odd size puts the center half a pixel left
        // or up.
        circleCenter = new PointF(w / 2, h / 2);
        topOfTopLine = new PointF(w / 2, 0);
        // Lines stop 1.5 density units beyond the circle edge. With h = 100, a radius of 28 px and
        // density 2, the top line ends at y = 50 - 28 - 3 = 19 and the bottom line starts at y =
        // 81.
        bottomOfTopLine = new PointF(circleCenter.x, circleCenter.y - circleRadius - 1.5f*density);
        topOfBottomLine = new PointF(circleCenter.x, circleCenter.y + circleRadius + 1.5f*density);
        bottomOfBottomLine = new PointF(w / 2, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is rebuilt on every draw from the current flags and endpoints.
        linePath.reset();
        if(drawLineToBottom) {
            linePath.moveTo(topOfBottomLine.x, topOfBottomLine.y);
            linePath.lineTo(bottomOfBottomLine.x, bottomOfBottomLine.y);
        }
        if(drawLineToTop) {
            linePath.moveTo(bottomOfTopLine.x, bottomOfTopLine.y);
            linePath.lineTo(topOfTopLine.x, topOfTopLine.y);
        }
        // Lines are drawn first so the filled circle covers them, and the label goes on top last.
        canvas.drawPath(linePath, linePaint);
        canvas.drawCircle(circleCenter.x, circleCenter.y, circleRadius, primaryCirclePaint);
        // x is shifted left by half the text width; y is the baseline, lowered by half the glyph
        // height so the text sits roughly centered.
        canvas.drawText(text, circleCenter.x - textCenter.x, circleCenter.y + textCenter.y, textPaint);
    }
}
