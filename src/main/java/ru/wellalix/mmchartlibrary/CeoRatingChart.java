/*
 * Draws two horizontal rounded bars, a now bar and a last bar, both starting at the left edge and
 * scaled against maxValue. Callers set the values and selection flags. calculate then turns the
 * values into pixel widths and decides which bar is larger; it runs on every size change and at
 * the start of startAnimation. startAnimation runs a 400 ms animator whose progress rebuilds both
 * paths according to anim_chart, and onDraw paints whatever paths are current. Taps cycle
 * counterClicks through the size of map.
 */
package ru.wellalix.mmchartlibrary;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.wellalix.ceoboard.R;

public class CeoRatingChart extends RelativeLayout implements View.OnClickListener {

    private final List<View> mViews = new ArrayList<>();
    /**
     * Only the animator's update listener in startAnimation reads this mode.
     */
    private ANIM_CHART anim_chart = ANIM_CHART.NOW_UP__LAST_UP;
    private Path pathNow;
    private Path pathLast;

    /**
     * canvasW and canvasH come from onSizeChanged, and xNow and xLast are bar widths in pixels set
     * by calculate. isLastMore sets the draw order and decides which bar may get a square right
     * end.
     */
    private int canvasW;
    private double maxValue;
    private int canvasH;
    private float xNow, xLast;
    private boolean isLastMore;
    private String scale;
    /**
     * This is the vertical inset in raw pixels; each bar spans from paddingBar down to canvasH
     * minus paddingBar.
     */
    private float paddingBar        = 8;

    private double norm1                = 0;
    private double norm2                = 0;
    private double norm3                = 0;
    private double valuenow             = 0;
    private double valuelast            = 0;
    private double posnow               = 0;
    private double poslast              = 0;
    private double devabs               = 0;
    private double devrev               = 0;
    private double index                = 0;

    private AnimatorSet mAnimatorSet;
    private OnClickNextListener listener;

    private boolean isSelectLast = false;
    private boolean isSelectNow = false;

    /**
     * init sets both formats to round up (CEILING), so df1 turns 2.31 into "2.4".
     */
    DecimalFormat df2 = new DecimalFormat("#.##");
    DecimalFormat df1 = new DecimalFormat("#.#");

    HashMap<Integer, Float> map = new HashMap<>();
    HashMap<Integer, Double> mapReal = new HashMap<>();

    /**
     * The animated fraction from 0 to 1, which is multiplied into the bar widths.
     */
    private float progress = 0;

    private float stepX;
    private Matrix matrix;

    /**
     * The radius is given in dp here and converted to pixels once in init.
     */
    private float mRadius = 4f;
    private boolean isAnimation = false;

    private int nowColor = Color.parseColor("#4178ff");
    private int lastColor = Color.parseColor("#cdcdcd");
    /**
     * Field initialisers run after the superclass constructor, so getResources already has a
     * context here.
     */
    private int whiteColor = getResources().getColor(R.color.md_white_1000);
    private int lineColor = Color.parseColor("#ebebeb");
    private int greenColor = Color.parseColor("#00ad6d");
    private int redColor = Color.parseColor("#ff5151");

    private float density;
    private float cornerRadius = 6f;
    private Paint mThumb;

    /**
     * Each constant says what each bar does during the animation. UP grows from zero to full
     * width, DOWN shrinks from full width to nothing, and HOLD stays at full width. NOW_UP and
     * LAST_UP hide the other bar.
     */
    public enum ANIM_CHART {
        NOW_UP__LAST_UP ,
        NOW_HOLD__LAST_UP,
        NOW_HOLD__LAST_DOWN,
        NOW_UP__LAST_HOLD,
        NOW_DOWN__LAST_HOLD,
        NOW_UP__LAST_DOWN,
        NOW_DOWN__LAST_UP,
        NOW_UP,
        LAST_UP
    }

    public CeoRatingChart(Context context) {
        super(context);
        // Every constructor reads density before init, because init multiplies mRadius by it.
        density = context.getResources().getDisplayMetrics().density;
        init();
    }

    public CeoRatingChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        init();
    }

    public CeoRatingChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        init();
    }

    @TargetApi(21)
    public CeoRatingChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        density = context.getResources().getDisplayMetrics().density;
        init();
    }

    public void setAnim_chart(ANIM_CHART anim_chart) {
        this.anim_chart = anim_chart;
    }

    /**
     * Changing either selection flag also restarts the tap counter at zero.
     */
    public void setIsSelectNow(boolean isSelectNow) {
        this.isSelectNow = isSelectNow;
        counterClicks = 0;
    }
    public void setIsSelectLast(boolean isSelectLast) {
        this.isSelectLast = isSelectLast;
        counterClicks = 0;
    }

    /**
     * This value is the divisor in calculate, so it has to be positive and set before the first
     * layout or startAnimation.
     */
    public void setMaxValue(double maxValue){
        this.maxValue = maxValue;
    }

    public void setNorm1(double norm1) {
        this.norm1 = norm1;
    }

    private int counterClicks = 0;
    public void setCounterClicks(int counterClicks)
    {
        this.counterClicks = counterClicks;
    }
    public void setNorm2(double norm2) {
        this.norm2 = norm2;
    }

    public void setNorm3(double norm3) {
        this.norm3 = norm3;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void setValuenow(double valuenow) {
        this.valuenow = valuenow;
    }

    public void setValuelast(double valuelast) {
        this.valuelast = valuelast;
    }

    public void setPosnow(double posnow) {
        this.posnow = posnow;
    }

    public void setPoslast(double poslast) {
        this.poslast = poslast;
    }

    public void setDevabs(double devabs) {
        this.devabs = devabs;
    }

    public void setDevrev(double devrev) {
        this.devrev = devrev;
    }

    public void setIndex(double index) {
        this.index = index;
    }

    protected Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mPaintLast = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * init runs inside the constructor before any setter, so mapReal starts with key 0 mapped to
     * 0.
     */
    private void init() {
        mThumb = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumb.setColor(getResources().getColor(R.color.md_grey_600));
        setOnClickListener(this);
        map.clear();
        mapReal.clear();
        mapReal.put(0, valuelast);
        df1.setRoundingMode(RoundingMode.CEILING);
        df2.setRoundingMode(RoundingMode.CEILING);
        valuePaint.setColor(nowColor);
        mPaintLast.setColor(lastColor);
        pathNow = new Path();
        pathLast = new Path();
        mRadius = mRadius * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Takes the full size the parent offers on both axes, whatever the measure mode;
        // super.onMeasure then measures the children.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(parentWidth, parentHeight);
        // Update children size
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Bar widths depend on the view width, so they are recomputed on every size change.
        canvasW = w;
        canvasH = h;
        calculate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The larger bar is drawn first so the smaller one stays visible on top. If the values are
        // equal, the last bar goes on top.
        if (isLastMore){
            canvas.drawPath(pathLast, mPaintLast);
            canvas.drawPath(pathNow, valuePaint);
        } else {
            canvas.drawPath(pathNow, valuePaint);
            canvas.drawPath(pathLast, mPaintLast);
        }

        if(!isAnimation){

        }


    }

    @Override
    public void onClick(View v) {

        // A tap does nothing while map is empty. Otherwise counterClicks climbs to map.size() and
        // then wraps to 0; with two entries, taps give 1, 2, 0.
        if (map.size()>0){
            counterClicks++;
            Log.d("QQQ","map "+map.toString());
            Log.d("QQQ","mapReal "+mapReal.toString());
            if (map.size()<counterClicks) {
                counterClicks = 0;
            }
            invalidate();
        }
    }

    public void setOnClickNextListener (OnClickNextListener listener){
        this.listener = listener;
    }

    public interface OnClickNextListener {
        void nextValue(String type, String  value, int position);
    }

    public void startAnimation (){


        // calculate runs before the animator starts, so every frame uses widths from the current
        // values and size.
        invalidate();
        calculate();

        // Progress rises linearly from 0 to 1 over 400 ms, and each update rebuilds the paths and
        // redraws.
        ValueAnimator fadeAnim = ValueAnimator.ofFloat(0f, 1f);
        fadeAnim.setDuration(400);
        fadeAnim.setInterpolator(new LinearInterpolator());
        fadeAnim.addUpdateListener(valueAnimator -> {

            progress = (Float) valueAnimator.getAnimatedValue();

            // These resets clear any path the chosen branch does not replace; branches that call
            // roundedRect put in a new Path object instead.
            pathNow.reset();
            pathLast.reset();

            if (anim_chart == ANIM_CHART.NOW_UP__LAST_UP) {
                // Only the bar drawn on top can get a square right end. The now bar gets it when
                // last is larger and last is selected; the last bar gets it when now is at least
                // as large and now is selected.
                pathNow = roundedRect(0, paddingBar, xNow * progress, canvasH - paddingBar, mRadius, false, isSelectLast&&isLastMore);
                pathLast = roundedRect(0, paddingBar, xLast * progress, canvasH - paddingBar, mRadius, false,isSelectNow&&!isLastMore);
            } else if (anim_chart == ANIM_CHART.NOW_HOLD__LAST_UP) {
                pathNow = roundedRect(0, paddingBar, xNow, canvasH - paddingBar, mRadius, false,isSelectLast&&isLastMore);
                pathLast = roundedRect(0, paddingBar, xLast * progress, canvasH - paddingBar, mRadius, false,isSelectNow&&!isLastMore);
            } else if (anim_chart == ANIM_CHART.NOW_HOLD__LAST_DOWN) {
                pathNow = roundedRect(0, paddingBar, xNow, canvasH - paddingBar, mRadius, false,isSelectLast&&isLastMore);
                pathLast = roundedRect(0, paddingBar, xLast * (1 - progress), canvasH - paddingBar, mRadius, false,isSelectNow&&!isLastMore);
                // At progress 1 the width is 0, but roundedRect would still draw corner curves
                // around x = 0, so the path is cleared to leave nothing visible.
                if (progress == 1){
                    pathLast.reset();
                }
            } else if (anim_chart == ANIM_CHART.NOW_UP__LAST_HOLD) {
                pathNow = roundedRect(0, paddingBar, xNow * progress, canvasH - paddingBar, mRadius, false,isSelectLast&&isLastMore);
                pathLast = roundedRect(0, paddingBar, xLast, canvasH - paddingBar, mRadius, false,isSelectNow&&!isLastMore);
            } else if (anim_chart == ANIM_CHART.NOW_DOWN__LAST_HOLD) {
                pathNow = roundedRect(0, paddingBar, xNow * (1 - progress), canvasH - paddingBar, mRadius, false,isSelectLast&&isLastMore);
                if (progress == 1){
                    pathNow.reset();
                }
                pathLast = roundedRect(0, paddingBar, xLast, canvasH - paddingBar, mRadius, false,isSelectNow&&!isLastMore);
            } else if (anim_chart == ANIM_CHART.NOW_UP__LAST_DOWN) {
                pathNow = roundedRect(0, paddingBar, xNow * progress, canvasH - paddingBar, mRadius, false,isSelectLast&&isLastMore);
                pathLast = roundedRect(0, paddingBar, xLast * (1 - progress), canvasH - paddingBar, mRadius, false,isSelectNow&&!isLastMore);
                if (progress == 1){
                    pathLast.reset();
                }
            } else if (anim_chart == ANIM_CHART.NOW_DOWN__LAST_UP) {
                pathNow = roundedRect(0, paddingBar, xNow * (1 - progress), canvasH - paddingBar, mRadius, false,isSelectLast&&isLastMore);
                if (progress == 1){
                    pathNow.reset();
                }
                pathLast = roundedRect(0, paddingBar, xLast * progress, canvasH - paddingBar, mRadius, false,isSelectNow&&!isLastMore);
            } else if (anim_chart == ANIM_CHART.NOW_UP) {
                pathNow = roundedRect(0, paddingBar, xNow * progress, canvasH - paddingBar, mRadius, false,isSelectLast&&isLastMore);
                pathLast.reset();
            } else if (anim_chart == ANIM_CHART.LAST_UP) {
                pathNow.reset();
                pathLast = roundedRect(0, paddingBar, xLast * progress, canvasH - paddingBar, mRadius, false,isSelectNow&&!isLastMore);
            }
            invalidate();
        });
        fadeAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // isAnimation is true only while the animator runs.
                isAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimation = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                isAnimation = true;
            }
        });
        fadeAnim.start();

    }

    private void calculate(){

        // 16 dp of the width is left unused. For example, a 1000 px view at density 2 gives 968
        // px; with maxValue 40000, stepX is 0.0242 px per unit, so valuenow 32040 gives xNow of
        // about 775 px.
        stepX = (float) ((canvasW-16*density)/maxValue);

        xNow = (float) valuenow*stepX;
        xLast = (float) valuelast*stepX;

        // A now bar narrower than 60 raw pixels is widened. If last is not selected it becomes 60.
        // If last is selected it becomes 60 when now is the smaller value and 120 otherwise, so
        // the larger value keeps the wider bar.
        if (xNow<60){

            if (xNow<60 && !isSelectLast) {
                xNow = 60;
            } else {
                xNow = 60 * (valuenow < valuelast ? 1 : 2);
            }

        }

        // A short last bar becomes 120 only when isSelectNow is set and last is the larger value;
        // otherwise it becomes 60.
        if (xLast<60){

            if (xLast>60 || isSelectNow) {
                xLast = 60 * (valuenow < valuelast ? 2 : 1);
            } else {
                xLast = 60;
            }

        }

        isLastMore = (valuenow < valuelast ? true : false);
    }

    /**
     * Builds a closed outline between (left, top) and (right, bottom) with quadratic-curve corners
     * of size cornerRadius. A true hatch flag makes the two corners on that side square. Every
     * caller here passes false for hatchLeft, so the left end is always rounded.
     */
    private Path roundedRect(float left, float top, float right, float bottom, float cornerRadius, boolean hatchLeft, boolean hatchRight) {

        // to make this easier, rename the y-coordinates
        float upperY = top;
        float lowerY = bottom;

        Path path = new Path();

        // move to upper-left after corner
        path.moveTo(left + cornerRadius, upperY);

        // add left edge
        if (hatchLeft) {
            path.lineTo(left, upperY);
            path.lineTo(left, upperY + cornerRadius);
        } else {
            path.quadTo(left, upperY, left, upperY + cornerRadius);
        }

        path.lineTo(left, lowerY - cornerRadius);

        // add bottom edge
        if (hatchLeft) {
            path.lineTo(left, lowerY);
            path.lineTo(left + cornerRadius, lowerY);
        } else {
            path.quadTo(left, lowerY, left + cornerRadius, lowerY);
        }

        path.lineTo(right - cornerRadius, lowerY);

        // add right edge
        if (hatchRight) {
            path.lineTo(right, lowerY);
            path.lineTo(right, lowerY - cornerRadius);
        } else {
            path.quadTo(right, lowerY, right, lowerY - cornerRadius);
        }

        path.lineTo(right, upperY + cornerRadius);

        // upper-right corner and back to start
        if (hatchRight) {
            path.lineTo(right, upperY);
            path.lineTo(right - cornerRadius, upperY);
        } else {
            path.quadTo(right, upperY, right - cornerRadius, upperY);
        }

        path.lineTo(left + cornerRadius, upperY);

        // close path
        path.close();

        return path;
    }
}
