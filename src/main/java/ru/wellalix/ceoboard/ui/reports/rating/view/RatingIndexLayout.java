/*
 * Draws two horizontal bars that compare a previous value, a gray first child, with a current
 * value, a blue second child drawn on top, scaled against maxValue across the layout width.
 * Callers set the values, the selection flag and the second bar's old edge through the setters,
 * then call start() or restart(). start() calls build(), which creates both BarView children and
 * an AnimatorSet that moves each bar's right edge through its setPositionX. The first measure pass
 * calls start() itself, but build() waits until a positive width is known. When the animation
 * ends, the listener reports the second bar's end edge through OnStoreListener.pushData.
 */
package ru.wellalix.ceoboard.ui.reports.rating.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RatingIndexLayout  extends RelativeLayout{
    /**
     * Length in milliseconds applied to the whole AnimatorSet in build(), so every bar animation
     * shares it.
     */
    private static final int DEFAULT_DURATION = 200;

    private static final int DEFAULT_COUNT = 1;
    private static final int DEFAULT_REPEAT = 0;

    /**
     * True plays the animation from its beginning; false makes start() jump each child animator
     * forward.
     */
    private static final boolean DEFAULT_START_FROM_SCRATCH = true;
    private static final int DEFAULT_COLOR = Color.rgb(0,116,193);
    private Paint mPaint;
    /**
     * Gray fill of the first bar, which shows valuelast.
     */
    private int lastColor;
    /**
     * Blue fill of the second bar, which shows valuenow and covers the first bar up to its own
     * end.
     */
    private int nowColor;
    HashMap<Integer,Float> map = new HashMap<>();
    HashMap<Integer,Double> mapReal = new HashMap<>();
    /**
     * Holds the two bars built by build(). While it is non-empty, onMeasure does not call start()
     * again, and clear() uses it to remove exactly the bars it added.
     */
    private final List<View> mViews = new ArrayList<>();
    public static final int  INFINITE = 0;
    private AnimatorSet mAnimatorSet;
    /**
     * isSelectLast changes how build() widens a short second bar.
     */
    private boolean isSelectNow = true,isSelectLast = true;
    private boolean mStartFromScratch;
    private OnStoreListener listener;
    private float mWidth, mHeight, density;
    private double maxValue, norm1 = 0, norm2 = 0, norm3 = 0;
    private int mDuration, mCount, mRepeat,counterClicks;
    private double valuenow = 0,valuelast = 0;
    /**
     * twoStart is where the second bar's animation begins; build() sets twoEnd to that bar's final
     * edge, which pushData reports when the animation ends.
     */
    private float firstStart = 0,firstEnd = 0,twoStart = 0,twoEnd = 0;
    private int i = 0;
    /**
     * Set by the animator listener, not by start(): true from onAnimationStart until the end or a
     * cancel.
     */
    private boolean mIsStarted;

    public RatingIndexLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Used in build() to hold back one density-independent pixel from the scaled width.
        density = context.getResources().getDisplayMetrics().density;

        mCount = DEFAULT_COUNT;
        mDuration = DEFAULT_DURATION;
        mRepeat = DEFAULT_REPEAT;
        int color = DEFAULT_COLOR;
        mStartFromScratch = DEFAULT_START_FROM_SCRATCH;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);

        nowColor = Color.parseColor("#4178ff");
        lastColor = Color.parseColor("#cdcdcd");

    }

    public RatingIndexLayout(Context context) {
        this(context, null, 0);
    }

    public RatingIndexLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setIsSelectNow(boolean isSelectNow) {
        this.isSelectNow = isSelectNow;
    }
    public void setIsSelectLast(boolean isSelectLast) {
        this.isSelectLast = isSelectLast;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }
    public void setNorm1(double norm1){
        this.norm1=norm1;
    }
    public void setNorm2(double norm2){
        this.norm2=norm2;
    }
    public void setNorm3(double norm3){
        this.norm3=norm3;
    }
    public void setValuenow(double valuenow) {
        this.valuenow = valuenow;
    }
    public void setValuelast(double valuelast) {
        this.valuelast = valuelast;
    }
    /**
     * xTwo becomes the edge the second bar animates from, and a value of 0 also makes that bar
     * fade in.
     */
    public void setOldPosition(float xfirst, float xTwo){
        this.firstStart = xfirst; //старая позиция первой полосы
        this.twoStart = xTwo; //old position 2-й полосы
    }

    /**
     * Does nothing while an animation runs. Otherwise build() makes fresh bars and starts the set.
     * When mStartFromScratch is false, each child's delay is cleared and its play time set to
     * mDuration minus that delay, so a zero delay lands at 200 ms, the final frame.
     */
    public synchronized void start() {
        if (!mIsStarted) {
            build();
            if (!mStartFromScratch) {
                ArrayList<Animator> animators = mAnimatorSet.getChildAnimations();
                for (Animator animator : animators) {
                    ObjectAnimator objectAnimator = (ObjectAnimator) animator;
                    long delay = objectAnimator.getStartDelay();
                    objectAnimator.setStartDelay(0);
                    objectAnimator.setCurrentPlayTime(mDuration - delay);
                }
            }
        }
    }

    /**
     * end() jumps the animators to their final values and runs onAnimationEnd, so pushData also
     * fires on an early stop.
     */
    public synchronized void stop() {
        if (mAnimatorSet != null && mIsStarted) {
            mAnimatorSet.end();
        }
    }

    /**
     * Reports false until build() has created an animator set at least once.
     */
    public synchronized boolean isStarted() {
        if (mAnimatorSet == null) {
            return false;
        }
        return mIsStarted;
    }

    /**
     * Rebuilds from the current setter values. clear() ends the animation, which resets
     * mIsStarted, and empties mViews, so start() builds again.
     */
    public void restart() {
        clear();
        start();
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Size inside the padding, which build() uses for scaling and hands to each bar.
        mWidth = widthSize - getPaddingLeft() - getPaddingRight();
        mHeight = heightSize - getPaddingTop() - getPaddingBottom();

        // Runs on measure passes only until the bars exist; restart() clears and rebuilds them.
        if (mViews.isEmpty()) {
            start();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Replaces the padding-adjusted size from onMeasure with the full view size.
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void clear() {
        stop();
        for (View view : mViews) {
            removeView(view);
        }
        mViews.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void build() {
        // A zero width from an early measure pass skips building. mViews stays empty, so the next
        // onMeasure tries again.
        if (mWidth > 0) {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            i = 0;
            map.clear();
            mapReal.clear();
            // Pixels per unit of value. For example, mWidth 300, density 2 and maxValue 100 give
            // (300 - 2) / 100 = 2.98, so valuenow 50 ends at 149 px and valuelast 30 at 89.4 px.
            float valueW = (float) ((mWidth - 1*density)/maxValue);

            float realNow = (float) valuenow * valueW;
            float realLast = (float) valuelast * valueW;

            //если маленькое значение - сделать минимально 16 точек
            if (realNow<16){
                // Inside this branch the test reduces to isSelectLast. When it is set, a short bar
                // becomes 16 px if valuenow is below valuelast and 32 px otherwise; when it is
                // clear, the bar becomes 16 px.
                if (!(realNow < 16 && !isSelectLast)){
                    realNow = 16 * (valuenow<valuelast? 1:2);
                }else {
                    realNow = 16;
                }
            }
            // A zero value overrides the minimum width, so the bar ends at 0 and the fade-out
            // below is added.
            if (valuenow ==0)
                realNow = 0;

            //при равных значениях конец второй полосы скруглён
            boolean equally = (valuenow == valuelast);

            //получить позицию для плашек
            twoEnd = realNow;
            // The collected animators later play together; twoEnd, just set, drives the fade-out
            // test and is the value pushData reports.
            List<Animator> animators = new ArrayList<>();

            //установка значений первой полосы
                BarView firsView = new BarView(getContext());
                // False gives the right end curved corners in roundedRect.
                firsView.setRoundEnd(false);
                firsView.setCanvasH(mHeight, mWidth);
                firsView.setColorBar(lastColor,lastColor,twoEnd);

                // Index 0 keeps the gray bar underneath; the blue bar added at index 1 draws over
                // it, so gray shows only past the blue end.
                addView(firsView, 0, params);

                mViews.add(firsView);

                //движение
                ObjectAnimator positionX1 = ObjectAnimator.ofFloat(firsView, "PositionX", realLast, realLast);
                // Start and end are both realLast, so the first bar is placed at its final edge
                // and never moves. "PositionX" resolves to BarView.setPositionX.
                positionX1.setRepeatCount(0);
                positionX1.setRepeatMode(ValueAnimator.RESTART);
                animators.add(positionX1);

            //установка значений второй полосы
                BarView twoView = new BarView(getContext());
                // In roundedRect, true draws square right corners. Differing values therefore get
                // a square end and equal values a curved one.
                twoView.setRoundEnd(!equally);
                twoView.setCanvasH(mHeight, mWidth);
                twoView.setColorBar(nowColor,nowColor,0);

                addView(twoView, 1, params);

                mViews.add(twoView);

                //движение
                ObjectAnimator positionX2 = ObjectAnimator.ofFloat(twoView, "PositionX", twoStart, realNow);
                // Moves the second bar's edge linearly from twoStart to realNow; going from 0 to
                // 149 px over 200 ms is about 0.745 px per ms.
                positionX2.setRepeatCount(0);
                positionX2.setRepeatMode(ValueAnimator.RESTART);
                animators.add(positionX2);

                //исчезать второй
                if (twoEnd ==0){
                    // Alpha falls from 1 to 0 over the same 200 ms as the bar shrinks to 0, where
                    // setPositionX empties its path.
                    ObjectAnimator alphaResult = ObjectAnimator.ofFloat(twoView, "Alpha", 1,0);
                    alphaResult.setRepeatCount(0);
                    alphaResult.setRepeatMode(ValueAnimator.RESTART);
                    animators.add(alphaResult);
                }

                //появляться второй
                if (twoStart ==0){
                    // A bar that grows from nothing fades in over the same 200 ms.
                    ObjectAnimator alphaResult = ObjectAnimator.ofFloat(twoView, "Alpha", 0,1);
                    alphaResult.setRepeatCount(0);
                    alphaResult.setRepeatMode(ValueAnimator.RESTART);
                    animators.add(alphaResult);
                }

            //установка объектов анимации
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.playTogether(animators);
            mAnimatorSet.setInterpolator(new LinearInterpolator());
            mAnimatorSet.setDuration(mDuration);
            // The listener keeps mIsStarted current and reports the result to OnStoreListener.
            mAnimatorSet.addListener(mAnimatorListener);

            mAnimatorSet.start();
        }
    }

    public void setOnStoreListener(OnStoreListener onSiteClickListener) {
        listener = onSiteClickListener;
    }

    public interface OnStoreListener {
        void pushData(float firstEnd, float twoEnd);
        void nextValue(double valueNow, double valueNext);
    }

    private final Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            mIsStarted = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mIsStarted = false;
            if (listener != null) {
                // The first argument is always 0; the second is the second bar's end edge in
                // pixels.
                listener.pushData(0, twoEnd);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mIsStarted = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * One filled bar whose outline runs from xStart to xEnd. The outline is rebuilt each time its
     * PositionX property changes.
     */
    private class BarView extends View {

        /**
         * paddingBar insets the top and bottom by 8 raw pixels; the constructor turns mRadius into
         * 4 dp.
         */
        private float xStart = 0, xEnd = 0, paddingBar = 8, canvasH = 0, canvasW = 0, mRadius = 4, mDensity;
        private int barColor,barColorTo;
        private Path path ;
        private final Paint barPaint;
        private boolean roundEnd = false;
        public BarView(Context context) {
            super(context);
            mDensity = context.getResources().getDisplayMetrics().density;
            barColor = 0;
            barColorTo = 0;
            mRadius *= mDensity;
            barPaint = new Paint();
            barPaint.setAntiAlias(true);
            barPaint.setStrokeWidth(1);
            barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            path = new Path();
        }

        public void setCanvasH(float height, float width){
            canvasH = height;
            canvasW = width;
        }
        public void setRoundEnd (boolean isRound){
            roundEnd = isRound;
        }

        /**
         * Called by the animator on each frame; it rebuilds the outline and redraws. An exact 0
         * empties the path, since a zero-width outline would still draw its corner segments.
         */
        public void setPositionX(float positionX){
            xEnd = positionX;
            path = roundedRect(xStart, paddingBar, xEnd, canvasH-paddingBar,  mRadius, false , roundEnd);
            if (positionX == 0){
                path.reset();
            }
            invalidate();
        }

        public void setColorBar(int colorFrom, int colorTo, float xend) {
            barPaint.setColor(colorFrom);
            barColor = colorFrom;
            barColorTo = colorTo;
        }

        public void setStartPosition(float xStart, float xend){
            this.xStart = xStart;
            xEnd = xend;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws nothing until setPositionX first runs, because the path starts empty.
            canvas.drawPath(path, barPaint);
        }

        /**
         * Goes down the left side, along the bottom, up the right side and back along the top. ry
         * true squares the left corners and false curves them with a quadratic whose control point
         * is the corner. isRoundEnd does the same for the right corners. With rx 8 and right 149,
         * the straight bottom edge stops at 141.
         */
        private Path roundedRect(float left, float top, float right, float bottom, float rx, boolean ry , boolean isRoundEnd)
        {
            Path path = new Path();
            //top
            path.moveTo(left+rx, top);
            if (ry){
                path.lineTo(left, top);
                path.lineTo(left, top+rx);
            }else {
                path.quadTo(left, top, left, top+rx);
            }
            //left
            path.lineTo(left, bottom-rx);
            if (ry){
                path.lineTo(left, bottom);
                path.lineTo(left+rx, bottom);
            }else {
                path.quadTo(left, bottom, left+rx, bottom);
            }
            //bottom
            path.lineTo(right-rx, bottom);
            if (isRoundEnd){
                path.lineTo(right, bottom);
                path.lineTo(right, bottom-rx);

            }else {
                path.quadTo(right, bottom, right, bottom-rx);
            }
            //right
            path.lineTo(right, top+rx);
            if (isRoundEnd){
                path.lineTo(right, top);
                path.lineTo(right-rx, top);

            }else {
                path.quadTo(right, top, right-rx, top);
            }
            //end
            path.lineTo(left+rx, top);
            path.close();
            return path;
        }
    }
}
