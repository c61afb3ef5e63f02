/*
 * Draws the chart's selection cursor and lets the user drag it between x positions. initLabel must
 * run after setCursorType and before draw or any touch call, because it loads the label drawable
 * for the chosen cursor type and renders tinted normal and pressed bitmaps. On each draw, the
 * color comes from the selected bar entry or line set, and the cursor x comes from the selected
 * value index. It then paints a dashed guide, a value circle, the zero axis line and the label
 * bitmap; TOP cursors also print a title and formatted value inside the label. onMove, onClick and
 * onTouchStop share the actionDown flag, which starts a drag only near the label and reports index
 * changes to the CursorMoveListener.
 */
package ru.wellalix.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;

/**
 * Reads the shared data and offsets from BaseRenderer; all drawing goes through one Paint whose
 * color, style, path effect and text size are reset step by step inside draw, so the order of
 * those calls matters.
 */
public class CursorRenderer extends BaseRenderer implements View.OnTouchListener {

    /**
     * Tinted label images: the normal one, and the pressed one shown while actionDown is true;
     * both are rebuilt on every draw from labelSource.
     */
    private Bitmap labelBMP;
    private Bitmap labelBMPPressed;
    private Drawable labelSource;
    /**
     * True from the moment a drag starts near the label until onClick or onTouchStop clears it; it
     * picks the pressed bitmap and decides whether onMove starts or continues a drag.
     */
    private boolean actionDown;

    private long startClickTime;
    private CursorMoveListener cursorMoveListener;
    private DecimalFormat dfValue = new DecimalFormat("###,###,###");
    private int color;
    private int colorPressed;
    private BarLineChartView.SelectType selectType;
    private boolean moved;
    private Paint paint;
    private BarLineChartView.CursorType cursorType;

    /**
     * Starts with an orange cursor, a green pressed color, CURSOR_POINT selection and a BOTTOM
     * cursor; no bitmaps exist until initLabel runs.
     */
    public CursorRenderer(float width, float height, ChartOffset chartOffset) {
        super(width, height, chartOffset);
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        dfValue.setDecimalFormatSymbols(dfs);
        color = Color.parseColor("#ff9800");
        colorPressed = Color.parseColor("#00ff98");
        selectType = BarLineChartView.SelectType.CURSOR_POINT;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorType = BarLineChartView.CursorType.BOTTOM;
    }

    /**
     * Must be called after setCursorType and before draw or any touch method, since those read
     * labelSource and labelBMP. The BOTTOM type uses a separate pressed tint, while the other type
     * reuses the normal color for both bitmaps. mutate keeps the tint from spreading to other
     * users of the same drawable resource.
     */
    public void initLabel(View view) {
        if (cursorType == BarLineChartView.CursorType.BOTTOM) {
            int resId = R.drawable.editing;
            labelSource = AppCompatResources.getDrawable(view.getContext(), resId);
            labelBMP = proccessWithColor(labelSource.mutate(), color);
            labelBMPPressed = proccessWithColor(labelSource.mutate(), colorPressed);
        } else {
            int resId = R.drawable.bubble_2;
            labelSource = AppCompatResources.getDrawable(view.getContext(), resId);
            labelBMP = proccessWithColor(labelSource.mutate(), color);
            labelBMPPressed = proccessWithColor(labelSource.mutate(), color);
        }
    }


    public void setSelectType(BarLineChartView.SelectType selectType) {
        this.selectType = selectType;
    }

    /**
     * Derives the pressed color by halving the HSV brightness, so a color at full brightness 1.0
     * drops to 0.5 with hue and saturation unchanged; this replaces any pressed color set earlier.
     */
    public void setColor(int color) {
        this.color = color;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.5f;
        colorPressed = Color.HSVToColor(hsv);
    }

    public void setCursorMoveListener(CursorMoveListener cursorMoveListener) {
        this.cursorMoveListener = cursorMoveListener;
    }

    @Override
    protected void draw(View view, Canvas canvas) {
        int currentPointIndex = data.getValueIndex();

        float currentValue = data.getSelectedValue();

        // Selection code 3 takes the color from the selected bar entry and 2 from the selected
        // line set; any other code keeps the current color. The value index is clamped to the
        // set's last value, and an empty set gives -1, so the color is left as is.
        if (data.getSelected() == 3) {
            BarDataSet set = data.barDataSets.get(data.getSetIndex());
            int index = Math.min(data.getValueIndex(), set.getValues().size() - 1);
            if (index > -1) {
                BarValue barValue = set.getValues().get(index);
                int color = barValue.entries.get(data.getEntryIndex()).color;
                setColor(color);
            }
        } else if (data.getSelected() == 2) {
            int color = data.lineDataSets.get(data.getSetIndex()).getColor();
            setColor(color);
        }


        // The label bitmaps are rendered again each frame so they follow the color chosen above.
        labelBMP = proccessWithColor(labelSource.mutate(), color);
        if (cursorType == BarLineChartView.CursorType.BOTTOM) {
            labelBMPPressed = proccessWithColor(labelSource.mutate(), colorPressed);
        } else {
            labelBMPPressed = proccessWithColor(labelSource.mutate(), color);
        }

        float density = view.getResources().getDisplayMetrics().density;

        paint.setColor(color);
        paint.setStrokeWidth(2 * view.getResources().getDisplayMetrics().density);

        List<String> xValues = data.xValues;
        // calc yields the min and max used for scaling, read from its first two slots; stepY is
        // pixels per data unit.
        float[] result = calc(data.getMinValue(), data.getMaxValue());

        float minValue = result[0];
        float maxValue = result[1];

        float range = maxValue - minValue;

        float stepX = chartWidth / xValues.size();
        float stepY = chartHeight / range;

        // The zero line sits at the chart bottom unless the axis min is at or below zero, in which
        // case it is raised by |min| units: height 200, min -50, max 150 gives stepY 1 and
        // axisLineY 150.
        float axisLineY = chartHeight;
        if (minValue <= 0) {
            axisLineY = chartHeight - Math.abs(minValue) * stepY;
        }

        float halfStepX = stepX / 2;
        float innerOffset = stepX * 0.1f;
        // The cursor sits in the middle of its x slot: width 300 with 5 labels gives stepX 60, so
        // index 2 maps to 150 before calcX.
        float cursorX = calcX(currentPointIndex * stepX + halfStepX);

        // With several bar sets the TOP cursor points at the selected set's bar inside the slot,
        // leaving 10% padding at each side: stepX 60 and 3 sets give innerStepX 16, so index 2,
        // set 0 maps to 120+6+0+8 = 134.
        if (cursorType == BarLineChartView.CursorType.TOP && data.barDataSets.size() > 1) {
            float innerStepX = (stepX - (2 * innerOffset)) / data.barDataSets.size();
            cursorX = calcX(currentPointIndex * stepX + innerOffset + (data.getSetIndex() * innerStepX) + (innerStepX / 2));
        }

        // The dashed guide and value circle are drawn only for a TOP cursor or when there are
        // fewer than two bar sets; the paint switches to a dashed stroke, then returns to fill
        // with no effect before the circle.
        if (cursorType == BarLineChartView.CursorType.TOP || data.barDataSets.size() < 2) {
            // dotted line
            paint.setColor(Color.parseColor("#c9c9c9"));
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(new DashPathEffect(new float[]{2 * density, 1 * density}, 0));
            Path path = new Path();
            path.moveTo(cursorX, calcY(0));
            path.lineTo(cursorX, calcY(calcHeight(view.getHeight())));
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setColor(color);
            // A NaN selected value skips the circle. With a positive axis min the value is offset
            // from min instead of zero: height 200, min 20, max 120 gives stepY 2, and value 70
            // lands 100 px above the bottom.
            if (!Float.isNaN(currentValue)) {
                float centerY = calcY(axisLineY - (stepY * currentValue));
                if (minValue > 0) {
                    centerY = calcY(axisLineY - ((currentValue - minValue) * stepY));
                }
                drawValueCircle(view, canvas, cursorX, centerY);
            }
        }

        paint.setColor(color);
        // The axis line runs from 8 dp left of the chart's start to its right edge, at the zero
        // line height.
        canvas.drawLine(calcX(0 - 8 * density), calcY(axisLineY), calcX(chartWidth), calcY(axisLineY), paint);
        Bitmap bitmapToDraw;
        if (cursorType == BarLineChartView.CursorType.BOTTOM) {
            if (actionDown) {
                bitmapToDraw = labelBMPPressed;
            } else {
                bitmapToDraw = labelBMP;
            }
        } else {
            // A TOP label taller than the top offset is scaled down to that height keeping its
            // aspect ratio: a 120x90 bitmap with offset 60 becomes 80x60.
            if (actionDown) {
                if (labelBMPPressed.getHeight() > chartOffset.topChartOffset) {
                    int width = (int) ((chartOffset.topChartOffset * labelBMPPressed.getWidth()) / labelBMPPressed.getHeight());
                    bitmapToDraw = Bitmap.createScaledBitmap(labelBMPPressed, width, (int) chartOffset.topChartOffset, true);
                } else {
                    bitmapToDraw = labelBMPPressed;
                }
            } else {
                if (labelBMP.getHeight() > chartOffset.topChartOffset) {
                    int width = (int) ((chartOffset.topChartOffset * labelBMP.getWidth()) / labelBMP.getHeight());
                    bitmapToDraw = Bitmap.createScaledBitmap(labelBMP, width, (int) chartOffset.topChartOffset, true);
                } else {
                    bitmapToDraw = labelBMP;
                }
            }
        }

        float labelWidth = bitmapToDraw.getWidth();
        // A BOTTOM label hangs 8 dp below the chart area, a TOP label starts at the top edge;
        // either way it is centered horizontally on the cursor.
        float labelY = 0;
        if (cursorType == BarLineChartView.CursorType.BOTTOM) {
            labelY = calcY(chartHeight + 8 * density);
        }
        canvas.drawBitmap(bitmapToDraw, cursorX - labelWidth / 2, labelY, paint);
        // The TOP label shows the x label as title and the selected point's value as subtitle; the
        // value stays NaN, and the subtitle empty, when the selection code is neither 3 nor 2 or
        // an index is out of range.
        if (cursorType == BarLineChartView.CursorType.TOP) {
            String title = data.xValues.get(data.getValueIndex());
            String subTitle = "";
            float value = Float.NaN;
            if (data.getSelected() == 3) {
                BarDataSet barDataSet = data.barDataSets.get(data.getSetIndex());
                if (data.getValueIndex() < barDataSet.values.size()) {
                    BarValue barValue = barDataSet.values.get(data.getValueIndex());
                    if (data.getEntryIndex() < barValue.getEntries().size()) {
                        BarEntry entry = barValue.getEntries().get(data.getEntryIndex());
                        value = entry.value;
                    }
                }
            } else if (data.getSelected() == 2) {
                LineDataSet lineDataSet = data.lineDataSets.get(data.getSetIndex());
                if (data.getValueIndex() < lineDataSet.getValues().size()) {
                    LineValue lineValue = lineDataSet.getValues().get(data.getValueIndex());
                    value = lineValue.value;
                }
            }

            if (!Float.isNaN(value)) {
                subTitle = ReportsUtils.formatPointValue(value);
            }

            float labelBMPHalfWidth = bitmapToDraw.getWidth() / 2;
            float lalelBMPHeight = bitmapToDraw.getHeight();
            float padding = 8 * density;

            // The title box is inset by the padding on both sides, starts two paddings down, and
            // ends at two thirds of the label height.
            Rect titleRect = new Rect(
                    (int) (cursorX - labelBMPHalfWidth + padding),
                    (int) (2 * padding),
                    (int) (cursorX + labelBMPHalfWidth - padding),
                    (int) (lalelBMPHeight * (2.0 / 3.0)));


            drawTitle(canvas, titleRect, title, density);

            paint.setColor(Color.WHITE);
            float textSize = lalelBMPHeight / 3;
            paint.setTextSize(textSize);

            Rect titleBounds = new Rect();
            paint.getTextBounds(title, 0, title.length(), titleBounds);
            float titleX = cursorX + labelBMPHalfWidth - 8 * density - titleBounds.width();

            float titleY = titleRect.bottom;

            // The subtitle uses translucent white at 80% of a third of the label height,
            // right-aligned 8 dp inside the label's right edge, with its baseline its own height
            // below the title box bottom, less 8 dp.
            paint.setColor(Color.parseColor("#BBFFFFFF"));
            paint.setTextSize(lalelBMPHeight / 3 * 0.8f);

            Rect subtitleBounds = new Rect();
            paint.getTextBounds(subTitle, 0, subTitle.length(), subtitleBounds);
            float subtitleX = cursorX + labelBMPHalfWidth - 8 * density - subtitleBounds.width();
            float subtitleY = subtitleBounds.height() + titleY - 8 * density;

            canvas.drawText(subTitle, subtitleX, subtitleY, paint);

        }
    }

    /**
     * Starts the text size at the box height and shrinks it one pixel at a time until the title
     * fits the box width. If it still does not fit once the size falls below 12 dp, the title is
     * wrapped into the box with StaticLayout; otherwise one line is drawn right-aligned with its
     * baseline at the box's vertical center.
     */
    private void drawTitle(Canvas canvas, Rect titleRect, String title, float density) {
        float textSize = titleRect.height();
        paint.setTextSize(textSize);

        Rect bounds = new Rect();
        paint.getTextBounds(title, 0, title.length(), bounds);

        boolean nevlezaet = false;
        while (bounds.width() > titleRect.width()) {
            textSize--;
            paint.setTextSize(textSize);
            paint.getTextBounds(title, 0, title.length(), bounds);
            if (textSize < 12 * density) {
                nevlezaet = true;
                break;
            }
        }

        if (nevlezaet) {
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.WHITE);
            StaticLayout staticLayout = new StaticLayout(title, 0, title.length(),
                    textPaint, titleRect.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
            // Beyond three wrapped lines the title loses two characters at a time, trimmed, with
            // "..." appended, until the layout fits in three lines.
            if (staticLayout.getLineCount() > 3) {
                do {
                    title = title.substring(0, title.length() - 2).trim();
                    String t = title + "...";
                    staticLayout = new StaticLayout(t, 0, t.length(),
                            textPaint, titleRect.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
                } while (staticLayout.getLineCount() > 3);
            }
            // The layout draws at its own origin, so the canvas is shifted to the box corner and
            // restored afterwards to leave later drawing unaffected.
            canvas.save();
            canvas.translate(titleRect.left, titleRect.top);
            staticLayout.draw(canvas);
            canvas.restore();
        } else {
            float titleX = titleRect.right - bounds.width();
            float titleY = titleRect.centerY();
            paint.setColor(Color.WHITE);
            canvas.drawText(title, titleX, titleY, paint);
        }
    }

    @Override
    protected void onDataChanged(ChartData data) {

    }

    /**
     * Draws three concentric circles: an 8 dp halo in the color at alpha 120, a white ring at 66%
     * of that radius, and a solid core at half the ring's radius; at density 2 the radii are 16,
     * 10.56 and 5.28 px.
     */
    private void drawValueCircle(View view, Canvas canvas, float x, float y) {
        float radius = 8 * view.getResources().getDisplayMetrics().density;
        int color1 = color;
        int color2 = Color.WHITE;
        int color3 = Color.argb(120, Color.red(color), Color.green(color), Color.blue(color));

        paint.setColor(color3);
        canvas.drawCircle(x, y, radius, paint);

        radius = radius * 0.66f;
        paint.setColor(color2);
        canvas.drawCircle(x, y, radius, paint);

        radius = radius * 0.5f;
        paint.setColor(color1);
        canvas.drawCircle(x, y, radius, paint);
    }

    /**
     * SRC_IN keeps the drawable's alpha shape and replaces its colors with the tint.
     */
    private Bitmap proccessWithColor(Drawable sourceDrawable, int color) {
        Drawable drawable = DrawableCompat.wrap(sourceDrawable);

        DrawableCompat.setTint(drawable, color);
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);

        return drawableToBitmap(drawable);
    }

    /**
     * A BitmapDrawable with a bitmap returns that backing bitmap itself. Any other drawable is
     * drawn into a new ARGB_8888 bitmap of its intrinsic size, or 1x1 when a dimension is not
     * positive, such as the -1 reported by drawables without an intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public boolean onClick(View view, float x, float y) {
        boolean isHandled = false;
        actionDown = false;

        float maxValue = data.xValues.size();
        float stepX = calcWidth(view.getWidth()) / maxValue;
        float halfStepX = stepX / 2;

        float labelCenterX = calcX(data.getValueIndex() * stepX + halfStepX);
        float labelBMPHalfWidth = labelBMP.getWidth() / 2f;

        if (Math.abs(labelCenterX - x) < labelBMPHalfWidth
                && cursorMoveListener != null) {
            cursorMoveListener.onPipkaClick();
            isHandled = true;
        }

        return isHandled;
    }

    public void setCursorType(BarLineChartView.CursorType cursorType) {
        this.cursorType = cursorType;
    }

    /**
     * Returns true whenever there is at least one x label, whether or not a drag starts; slot
     * width comes from the renderer's stored width rather than a view.
     */
    public boolean onMove(float startX, float startY, float x, float y) {
        boolean isHandled = false;

        if (data != null && data.xValues != null && data.xValues.size() != 0) {
            float maxValue = data.xValues.size();
            float stepX = calcWidth(this.width) / maxValue;
            float halfStepX = stepX / 2;

            float labelCenterX = calcX(data.getValueIndex() * stepX + halfStepX);
            float labelBMPHalfWidth = labelBMP.getWidth() / 2f;

            // While dragging, reports the first other slot whose center lies within half a slot of
            // the finger; the current slot is skipped, so nothing repeats while the finger stays
            // on it. Otherwise a drag starts only if the gesture began within half the label width
            // of the cursor.
            if (actionDown) {
                for (int i = 0; i < maxValue; i++) {
                    float iX = calcX(i * stepX + halfStepX);
                    if (iX != labelCenterX && Math.abs(iX - x) < halfStepX) {
                        moved = true;
                        if (cursorMoveListener != null) {
                            cursorMoveListener.onCursorPointChanged(i);
                        }
                        break;
                    }
                }
            } else {
                if (Math.abs(labelCenterX - startX) < labelBMPHalfWidth) {
                    actionDown = true;
                    moved = false;
                    if (cursorMoveListener != null) {
                        cursorMoveListener.onCursorMoveStart();
                    }
                }
            }

            isHandled = true;
        }

        return isHandled;
    }

    /**
     * Notifies the listener's stop callback even when no drag had started, and the next draw shows
     * the normal bitmap again.
     */
    public void onTouchStop() {
        actionDown = false;

        if (cursorMoveListener != null) {
            cursorMoveListener.onCursorMoveStop();
        }
    }
}
