/*
 * A horizontal chart widget draws up to two animated bars for a current and a previous value, with
 * a top layer of norm markers. Callers set values, norms, maxValue, selection flags and saved
 * start positions, and measuring then triggers a single build. The build scales values to pixels,
 * adds bar children, and animates their right edges from the saved starts to the new ends. The
 * finished end positions go back through OnStoreListener.pushData. The shared maps hold marker
 * positions that clicks cycle through, and the norms layer reports the highlighted value pair
 * through nextValue.
 */
package ru.wellalix.ceoboard.ui.reports.rating.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.wellalix.ceoboard.R;

/**
 * Сущность для отрисовки сложного виджета с двумя барчартами и обводкой.
 */
public class RatingChartLayout extends RelativeLayout implements View.OnClickListener {
    private static final int DEFAULT_COUNT = 1;
    private static final int DEFAULT_DURATION = 200;
    private static final int DEFAULT_REPEAT = 0;
    private static final boolean DEFAULT_START_FROM_SCRATCH = true;
    private static final int DEFAULT_COLOR = Color.rgb(0x00, 0x74, 0xc1);
    /**
     * Used as the repeat count for the second bar's alpha animators, and at 0 each of them runs
     * once.
     */
    public static final int INFINITE = 0;
    /**
     * Maps an index to a pixel x position. Keys 0 and 1 hold the current and previous bars when
     * they are recorded, and later keys hold norms added by BarNormsView.onDraw.
     */
    HashMap<Integer,Float> map = new HashMap<Integer, Float>();
    /**
     * Shares its keys with map but stores the raw values, which nextValue reports.
     */
    HashMap<Integer,Double> mapReal = new HashMap<Integer, Double>();
    /**
     * Holds the children that build adds, in order: first bar, optional second bar, then the norms
     * view. A non-empty list makes start treat the widget as already built.
     */
    private final List<View> mViews = new ArrayList<View>();

    //Параметры для аниматора
    private boolean isSelectNow = true;
    private boolean isSelectLast = true;
    private double norm1 = 0, norm2 = 0, norm3 = 0;
    private double valuenow = 0;
    private double valuelast = 0;
    /**
     * The start positions come from setOldPosition, while build computes the end positions and
     * onAnimationEnd reports them.
     */
    private float firstStart = 0, firstEnd = 0, twoStart = 0, twoEnd = 0;

    //Стартовые параметры
    private int mCount;
    private int mDuration;
    private int mRepeat;
    private boolean mStartFromScratch;
    /**
     * Used as the divisor for stepX in build. With 0 the double division yields infinity or NaN,
     * so it needs a positive value before measuring.
     */
    private double maxValue;

    /**
     * build reads this before resetting it at its end. A build with one flag cleared therefore
     * still takes the two-bar path on the first build or after a build with both flags set.
     */
    private boolean isTwoBarChart = true;
    /**
     * Counts the bar entries put into map, 0 to 2, and BarNormsView starts its norm keys at this
     * value.
     */
    private int i = 0; // кол-во вьюх для обводки

    //Состояние
    private boolean mIsStarted;
    private AnimatorSet mAnimatorSet;


    //Краска
    private Paint mPaint;

    /**
     * onMeasure stores the content size with padding removed, and onSizeChanged later overwrites
     * it with the full view size.
     */
    private float mHeight;
    private float mWidth;
    private final float density;
    private final int nowColor;
    private final int lastColor;
    /**
     * Holds the map key paired with key 0 in the highlight, where 0 means no highlight. onClick
     * advances it and build resets it.
     */
    private int counterClicks = 0;

    /**
     * Конструктор
     *
     * @param context  контекст
     * @param attrs    аттрибуты
     * @param defStyle темы
     */
    public RatingChartLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        // The layout listens to its own clicks, which cycle the highlighted marker pair.
        this.setOnClickListener(this);

        mCount = DEFAULT_COUNT;
        mDuration = DEFAULT_DURATION;
        mRepeat = DEFAULT_REPEAT;
        mStartFromScratch = DEFAULT_START_FROM_SCRATCH;
        final int color = DEFAULT_COLOR;
        //рисуем
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);

        // Current-value color for bars and markers, with the previous-value color on the next
        // line.
        nowColor = Color.parseColor("#4178ff");
        lastColor = Color.parseColor("#cdcdcd");
    }

    /**
     * Конструктор
     *
     * @param context контекст
     */
    public RatingChartLayout(Context context) {
        // Chains to the two-argument constructor with null attributes, which then passes defStyle
        // 0.
        this(context, null);
    }

    /**
     * Конструктор
     *
     * @param context контекст
     * @param attrs   Аттрибуты
     */
    public RatingChartLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //********** Сеттеры **********//

    /**
     * Отрисовывать первый бар или нет
     *
     * @param isSelectNow является ли текущий год отмеченным
     */
    public void setIsSelectNow(boolean isSelectNow) {
        this.isSelectNow = isSelectNow;
    }

    /**
     * Отрисовывать второй бар или нет
     *
     * @param isSelectLast отмечен ли последний год
     */
    public void setIsSelectLast(boolean isSelectLast) {
        this.isSelectLast = isSelectLast;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Первая норма для отрисовки
     *
     * @param norm1 индикатор1
     */
    public void setNorm1(double norm1) {
        this.norm1 = norm1;
    }

    /**
     * Вторая норма для отрисовки
     *
     * @param norm2 индикатор2
     */
    public void setNorm2(double norm2) {
        this.norm2 = norm2;
    }

    /**
     * Третья норма для отрисовки
     *
     * @param norm3 индикатор3
     */
    public void setNorm3(double norm3) {
        this.norm3 = norm3;
    }

    /**
     * Значение для текущего года
     *
     * @param valuenow значение
     */
    public void setValuenow(double valuenow) {
        this.valuenow = valuenow;
    }

    /**
     * Значение для предыдущего года
     *
     * @param valuelast значение
     */
    public void setValuelast(double valuelast) {
        this.valuelast = valuelast;
    }

    /**
     * Отресовка сложного виджета требует переданной позиции для того,
     * чтобы правильно отрисовать анимацию когда виджет пересоздаётся.
     *
     * @param xfirst первый бар
     * @param xTwo   второй бар
     */
    public void setOldPosition(float xfirst, float xTwo) {
        // build reads these when it creates the animators, so they only affect animations built
        // after this call.
        this.firstStart = xfirst;
        this.twoStart = xTwo;
    }

    //********** Анимция **********//

    /**
     * Из-за сложной анимации был написан свой слушатель
     */
    private final Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            mIsStarted = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Animator.end and cancel both end up here, so pushData also fires when stop ends the
            // set early.
            mIsStarted = false;
            //обратный вызов для сохранения конечных позиций баров
            if (listener != null)
                listener.pushData(firstEnd, twoEnd);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            mIsStarted = false;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            //Stub
        }
    };

    //********** Старт и стоп **********//

    /**
     * Запуск
     */
    public synchronized void start() {
        // A running or already built animation is not rebuilt. onMeasure calls this on every pass.
        if (mIsStarted || !mViews.isEmpty()) {
            return;
        }
        // build does nothing while mWidth is 0, so mViews stays empty and a later onMeasure tries
        // again.
        build();
        // With the default true this is skipped. Otherwise each child jumps to play time mDuration
        // minus its delay, for example 200 - 0 = 200, which is its final frame.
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

    /**
     * Остановка
     */
    public synchronized void stop() {
        if (mAnimatorSet != null && mIsStarted) {
            // end jumps every child to its final value, so bars land on their end positions
            // immediately.
            mAnimatorSet.end();
        }
    }

    /**
     * Статус
     *
     * @return запущено или нет
     */
    public synchronized boolean isStarted() {
        return mAnimatorSet != null && mIsStarted;
    }


    /**
     * Рестарт
     */
    public void restart() {
        // clear empties mViews so the guard in start lets build run again with the current values.
        clear();
        start();
        invalidate();
    }

    /**
     * Переопределённый метод измерения: сохраняет размеры без учёта отступов
     * и запускает построение виджета.
     *
     * @param widthMeasureSpec  параметры ширины с учётом полей
     * @param heightMeasureSpec параметры высоты с учётом полей
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a spec size of 400 with 8 px padding on each side gives 384.
        int w = MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingLeft() - this.getPaddingRight();
        int h = MeasureSpec.getSize(heightMeasureSpec) - this.getPaddingTop() - this.getPaddingBottom();
        mWidth = w;
        mHeight = h;
        // start runs before super.onMeasure, so the children added by the first build are measured
        // in this same pass.
        start();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Переорпеделённый метод изменения размера. Просто сохранение после изменения размера.
     *
     * @param w    ширина
     * @param h    высота
     * @param oldw старая ширина
     * @param oldh старая высоту
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // These are full sizes including padding, and build uses them the next time it runs, such
        // as after restart.
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Очистка данных
     */
    private void clear() {
        // Stopping first lets the final positions reach the listener before the bars are removed.
        stop();
        for (View view : mViews) {
            removeView(view);
        }
        mViews.clear();
    }

    /**
     * Переорпеделённый метод отрисовки
     *
     * @param canvas поверхность
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Метод постройки виджета
     */
    private void build() {
        // Without a width no pixel scale can be computed, so nothing is built.
        if (mWidth > 0) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // Resetting the key counter and both maps makes bar keys start at 0 again on each
            // rebuild.
            i = 0;
            map.clear();
            mapReal.clear();

            // Gives pixels per value unit. For example, width 400 and density 2 over maxValue 100
            // gives (400 - 32) / 100 = 3.68.
            float stepX = (float) ((mWidth-16*density) / maxValue);

            float xNow = (float) valuenow * stepX;
            float xLast = (float) valuelast * stepX;

            // Lifts short bars to at least 60 raw pixels. When both are short, the smaller value
            // gets 60 and the larger 120, keeping their order. For example, valuenow 5 and
            // valuelast 10 at stepX 3.68 give 18.4 and 36.8, which become 60 and 120.
            if (xNow < 60) {
                if (xNow < 60 && !isSelectLast) {
                    xNow = 60;
                } else {
                    xNow = 60 * (valuenow < valuelast ? 1 : 2);
                }
            }
            // If isSelectNow is set, a short previous bar becomes 120 when valuenow < valuelast
            // and 60 otherwise. Without isSelectNow it becomes 60.
            if (xLast < 60) {
                if (xLast > 60 || isSelectNow) {
                    xLast = 60 * (valuenow < valuelast ? 2 : 1);
                } else {
                    xLast = 60;
                }
            }

            boolean isLastMore = (valuenow < valuelast);

            int colorFirst = 0, colorFirstTo = 0, colortwo = 0, colortwoTo = 0;
            if (isSelectLast && isSelectNow) {
                isTwoBarChart = true;
            }
            // The longer bar becomes the first child, drawn behind, and the shorter is drawn over
            // it so both stay visible. A deselected bar gets end 0, so it shrinks away and fades
            // out.
            if (isTwoBarChart) {
                if (isLastMore) {
                    firstEnd = xLast;
                    twoEnd = xNow;
                    colorFirst = lastColor;
                    colortwo = nowColor;
                    if (!isSelectNow)
                        this.twoEnd = 0;
                    if (!isSelectLast)
                        this.firstEnd = 0;
                } else {
                    firstEnd = xNow;
                    twoEnd = xLast;
                    colorFirst = nowColor;
                    colortwo = lastColor;
                    if (!isSelectNow)
                        firstEnd = 0;
                    if (!isSelectLast)
                        twoEnd = 0;
                }
            } else {
                // One bar grows from the larger saved start and takes the remaining selected value
                // and its color. If neither flag is set, the second block wins, using xNow and
                // nowColor.
                if (!isSelectNow) {
                    this.firstStart = Math.max(this.firstStart, this.twoStart);
                    firstEnd = xLast;
                    colorFirst = lastColor;
                }
                if (!isSelectLast) {
                    this.firstStart = Math.max(this.firstStart, this.twoStart);
                    firstEnd = xNow;
                    colorFirst = nowColor;
                }
            }

            // Only the current bar, and the previous bar after it, get map keys, so i ends at 0, 1
            // or 2.
            if (isSelectNow) {
                map.put(i, xNow);
                mapReal.put(i, valuenow);
                i++;
                if (isSelectLast) {
                    map.put(i, xLast);
                    mapReal.put(i, valuelast);
                    i++;
                }
            }

            final List<Animator> animators = new ArrayList<Animator>();

            BarView firsView = new BarView(getContext());
            firsView.setRoundEnd(false);
            firsView.setCanvasH(mHeight, mWidth);
            firsView.setColorBar(colorFirst, colorFirstTo, this.twoEnd);
            // Index 0 puts this bar under every later child.
            addView(firsView, 0, layoutParams);
            mViews.add(firsView);


            // ObjectAnimator drives the property "PositionX" through BarView.setPositionX on each
            // frame, moving the bar's right edge.
            final ObjectAnimator widthFirstAnimator = ObjectAnimator.ofFloat(firsView, "PositionX", firstStart, firstEnd);
            {
                widthFirstAnimator.setRepeatCount(mRepeat);
                widthFirstAnimator.setRepeatMode(ObjectAnimator.RESTART);
                animators.add(widthFirstAnimator);
            }

            // A bar that animates to 0 fades from opaque to transparent in parallel.
            if (firstEnd == 0) {
                final ObjectAnimator alphaFirstAnimator = ObjectAnimator.ofFloat(firsView, "Alpha", 1, 0);
                {
                    alphaFirstAnimator.setRepeatCount(mRepeat);
                    alphaFirstAnimator.setRepeatMode(ObjectAnimator.RESTART);
                    animators.add(alphaFirstAnimator);
                }
            }
            // A bar that starts from 0 fades in while it grows.
            if (firstStart == 0) {
                final ObjectAnimator alphaFirstAnimator = ObjectAnimator.ofFloat(firsView, "Alpha", 0, 1);
                {
                    alphaFirstAnimator.setRepeatCount(mRepeat);
                    alphaFirstAnimator.setRepeatMode(ObjectAnimator.RESTART);
                    animators.add(alphaFirstAnimator);
                }
            }

            if (isTwoBarChart) {
                BarView twoView = new BarView(getContext());
                // roundEnd is passed as hatchRight, so with both bars shown the second bar's right
                // corners are square; otherwise they are rounded.
                twoView.setRoundEnd(isSelectLast && isSelectNow);
                twoView.setCanvasH(mHeight, mWidth);
                twoView.setColorBar(colortwo, colortwoTo, 0);
                // Index 1 draws this bar above the first one.
                addView(twoView, 1, layoutParams);
                mViews.add(twoView);

                final ObjectAnimator widthTwoAnimator = ObjectAnimator.ofFloat(twoView, "PositionX", twoStart, twoEnd);
                {
                    widthTwoAnimator.setRepeatCount(mRepeat);
                    widthTwoAnimator.setRepeatMode(ObjectAnimator.RESTART);
                    animators.add(widthTwoAnimator);
                }

                if (twoEnd == 0) {
                    final ObjectAnimator alphaTwoAnimator = ObjectAnimator.ofFloat(twoView, "Alpha", 1, 0);
                    {
                        alphaTwoAnimator.setRepeatCount(INFINITE);
                        alphaTwoAnimator.setRepeatMode(ObjectAnimator.RESTART);
                        animators.add(alphaTwoAnimator);
                    }
                }

                if (twoStart == 0) {
                    final ObjectAnimator alphaTwoAnimator = ObjectAnimator.ofFloat(twoView, "Alpha", 0, 1);
                    {
                        alphaTwoAnimator.setRepeatCount(INFINITE);
                        alphaTwoAnimator.setRepeatMode(ObjectAnimator.RESTART);
                        animators.add(alphaTwoAnimator);
                    }
                }
            }
            // All animators play together with one linear timing. setDuration applies mDuration to
            // every child, and start fires onAnimationStart, which sets mIsStarted.
            mAnimatorSet = new AnimatorSet();
            {
                mAnimatorSet.playTogether(animators);
                mAnimatorSet.setInterpolator(new LinearInterpolator());
                mAnimatorSet.setDuration(mDuration);
                mAnimatorSet.addListener(mAnimatorListener);
                mAnimatorSet.start();
            }

            // Records the current flags for the branch choice in the next build.
            if (isSelectLast && isSelectNow) {
                isTwoBarChart = true;
            } else {
                isTwoBarChart = false;
            }
            counterClicks = 0;

            //Нарисовали шкалу и индикаторы
            BarNormsView barNormsView = new BarNormsView(getContext());
            barNormsView.setStepX(stepX);
            barNormsView.setHeight(mHeight);
            addView(barNormsView);
            mViews.add(barNormsView);
        }
    }

    /**
     * Шкала и индикаторы
     * отрисовуются на самом верхнем слое
     */
    private class BarNormsView extends View {
        /**
         * padding is a raw 6-pixel vertical inset for the marker lines.
         */
        private float stepX, height, padding;
        private Paint barPaint;
        private int lineColor = Color.parseColor("#ebebeb");
        private int colorBarUp;

        public BarNormsView(Context context) {
            super(context);
            barPaint = new Paint();
            barPaint.setAntiAlias(true);
            barPaint.setStyle(Paint.Style.FILL);
            padding = 6;
            colorBarUp = context.getResources().getColor(R.color.md_grey_800);
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public void setStepX(float stepX) {
            this.stepX = stepX;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            barPaint.setColor(colorBarUp);
            // For example, with both bars selected and only norm1 and norm3 non-zero, the keys
            // become 0 now, 1 last, 2 norm1 and 3 norm3. Keys are rewritten with the same values
            // on every draw.
            int next = i;
            if (norm1 != 0) {
                drawBar(norm1, canvas);
                // Norm keys follow the bar keys from i on, one key per non-zero norm, with no
                // gaps.
                if(isSelectNow) {
                    map.put(next, (float)norm1 * stepX);
                    mapReal.put(next, norm1);
                    next++;
                }
            }
            if (norm2 != 0) {
                drawBar(norm2, canvas);
                if(isSelectNow) {
                    map.put(next, (float)norm2 * stepX);
                    mapReal.put(next, norm2);
                    next++;
                }
            }
            if (norm3 != 0) {
                drawBar(norm3, canvas);
                if(isSelectNow) {
                    map.put(next, (float)norm3 * stepX);
                    mapReal.put(next, norm3);
                }
            }


            // Joins the point at key 0 and the clicked key with a line and outer rings of radius
            // height/6, then inner dots of radius height/7. For example, a height of 60 gives 10
            // and about 8.57.
            if (counterClicks > 0) {
                barPaint.setColor(lineColor);
                canvas.drawLine(map.get(0), height / 2, map.get(counterClicks), height / 2, barPaint);
                canvas.drawCircle(map.get(0), height / 2, height / 6, barPaint);
                canvas.drawCircle(map.get(counterClicks), height / 2, height / 6, barPaint);

                barPaint.setColor(nowColor);
                canvas.drawCircle(map.get(0), height / 2, height / 7, barPaint);
                barPaint.setColor(lastColor);
                canvas.drawCircle(map.get(counterClicks), height / 2, height / 7, barPaint);
            }

            // Runs on every draw. It reports the highlighted pair, or keys 0 and 1 when nothing is
            // highlighted and at least two entries exist; otherwise it reports nothing.
            if(listener != null){
                if(counterClicks > 0) {
                    listener.nextValue(mapReal.get(0), mapReal.get(counterClicks));
                } else {
                    if (mapReal.size() >= 2) {
                        listener.nextValue(mapReal.get(0), mapReal.get(1));
                    }
                }
            }
        }

        private void drawBar(double norm, Canvas canvas) {
            // For example, norm 50 at stepX 3.68 puts the marker at x = 184.
            float xBar = (float) norm * stepX;
            // Draws a 2-pixel-wide vertical bar between the insets, plus short caps at top and
            // bottom spanning x - 2 to x + 4.
            canvas.drawRect(xBar, padding, xBar + 2, height - padding, barPaint);
            canvas.drawLine(xBar - 2, padding, xBar + 4, padding, barPaint);
            canvas.drawLine(xBar - 2, height - padding, xBar + 4, height - padding, barPaint);
        }

    }

    /**
     * Класс для одного отдельно взятого бара.
     * Выполняет автоматический расчёт всех смещений.
     */
    private class BarView extends View {
        private final float mDensity;
        private final Paint barPaint;
        /**
         * paddingBar is a raw 8-pixel vertical inset. xStart stays 0 unless setStartPosition is
         * called, so bars grow from the left edge.
         */
        private float mRadius, xStart = 0, xEnd = 0, paddingBar = 8, canvasH = 0, canvasW = 0;
        private Path path;
        private boolean roundEnd = false;
        private int barColor = 0, barColorTo = 0;

        public BarView(Context context) {
            super(context);
            mDensity = context.getResources().getDisplayMetrics().density;
            mRadius = 4 * mDensity;
            barPaint = new Paint();
            barPaint.setAntiAlias(true);
            barPaint.setStrokeWidth(1);
            barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            path = new Path();
        }

        /**
         * Ширина и высота для бара
         */
        public void setCanvasH(float canvasH, float canvasW) {
            this.canvasH = canvasH;
            this.canvasW = canvasW;
        }

        /**
         * У каждого бара есть два конца: начальный и последний.
         * Сеттер сообщает нам, что у бара есть правый конец в виде полуокружности.
         */
        public void setRoundEnd(boolean roundEnd) {
            this.roundEnd = roundEnd;
        }

        /**
         * On ObjectAnimator callback. Чтобы отрисовывались закруглённые бары
         */
        public void setPositionX(float position) {
            // The path is rebuilt from the new right edge on each frame, with the left edge fixed
            // at xStart.
            xEnd = position;
            path = roundedRect(xStart, paddingBar, xEnd, canvasH - paddingBar, mRadius, false, roundEnd);
            // At position 0 the path is emptied, so a bar at 0 draws nothing instead of a
            // degenerate corner shape.
            if (position == 0) {
                path.reset();
            }
            invalidate();
        }

        public void setColorBar(int color, int colorTo, float startGradient) {
            barPaint.setColor(color);
            barColor = color;
            barColorTo = colorTo;
        }

        /**
         * Moves the bar's left edge. The right edge set here is replaced by the next setPositionX.
         */
        public void setStartPosition(float xStart, float xEnd) {
            this.xStart = xStart;
            this.xEnd = xEnd;
        }

        /**
         * Переорпеделённый метод отрисовки
         *
         * @param canvas поверхность
         */
        @Override
        protected void onDraw(Canvas canvas) {
            // Draws the path from the last setPositionX, and the path stays empty until the first
            // animation frame.
            canvas.drawPath(path, barPaint);
        }

        /**
         * Рисуем закруглённый бар.
         *
         * @param left       левый угол
         * @param top        верхний угол
         * @param right      правый угол
         * @param bottom     нижний угол
         * @param cornerRad  радиус закругления
         * @param hatchLeft  обработка левого окончания бара
         * @param hatchRight обработка правого окончания бара
         * @return path
         */
        private Path roundedRect(float left, float top, float right, float bottom, float cornerRad, boolean hatchLeft, boolean hatchRight) {
            // Traces the outline from just right of the top-left corner, down the left side,
            // across the bottom, up the right side and back. Each corner is a quadratic curve with
            // its control point at the corner, or two straight segments that form a square corner
            // when hatching is on.
            Path result = new Path();
            result.moveTo(left + cornerRad, top);
            if (hatchLeft) {
                result.lineTo(left, top);
                result.lineTo(left, top + cornerRad);
            } else {
                result.quadTo(left, top, left, top + cornerRad);
            }

            result.lineTo(left, bottom - cornerRad);

            if (hatchLeft) {
                result.lineTo(left, bottom);
                result.lineTo(left + cornerRad, bottom);
            } else {
                result.quadTo(left, bottom, left + cornerRad, bottom);
            }

            result.lineTo(right - cornerRad, bottom);

            if (hatchRight) {
                result.lineTo(right, bottom);
                result.lineTo(right, bottom - cornerRad);
            } else {
                result.quadTo(right, bottom, right, bottom - cornerRad);
            }

            result.lineTo(right, top + cornerRad);

            if (hatchRight) {
                result.lineTo(right, top);
                result.lineTo(right - cornerRad, top);
            } else {
                result.quadTo(right, top, right - cornerRad, top);
            }

            result.lineTo(left + cornerRad, top);

            result.close();

            return result;
        }
    }

    @Override
    public void onClick(View v) {
        // Cycles the highlight through keys 1 up to size - 1, then back to 0. Four entries give 1,
        // 2, 3, 0, and a single entry goes straight back to 0, so it never highlights.
        if (map.size()>0){
            counterClicks ++;
            if (map.size() <= counterClicks)
                counterClicks = 0;
            // The last child is the norms view, and redrawing it repaints the highlight and
            // reports the new pair.
            View view = mViews.get(mViews.size() - 1);
            if (view != null)
                view.invalidate();
        }
    }

    /**
     * Слушатель обновления значений в аниматорах для сохранения данных для отрисовки когда
     * виджет перерисовывается.
     */
    public interface OnStoreListener{
        /**
         * Receives the bars' end positions when the animation ends, and these can be passed back
         * through setOldPosition before the next build.
         */
        void pushData(float firstPosition, float twoPosition);

        /**
         * Receives the raw values of the highlighted or default marker pair each time the norms
         * layer draws.
         */
        void nextValue(double valueFirst, double valueSecond);
    }

    private OnStoreListener listener;

    /**
     * Подключение интерфейса обратного вызова.
     * @param listener
     */
    public void setOnStoreListener(OnStoreListener listener){
        this.listener = listener;
    }
}
