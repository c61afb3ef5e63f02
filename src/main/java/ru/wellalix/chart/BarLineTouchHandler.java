/*
 * Classifies raw touches on a BarLineChartView as taps or drags and routes them. A down records
 * the time and position; if it lands in the cursor strip (below the bottom offset or above the top
 * offset, depending on cursorType), a drag starts at once. Otherwise a move made after CLICK_TIME
 * within CLICK_RADIUS of the down point turns the gesture into a drag. The external handler is
 * told when a drag starts and whenever a gesture ends.
 */
package ru.wellalix.chart;

import android.view.MotionEvent;
import android.view.View;

/**
 * Утилитный обработчик событий для чартов
 *
 */
public class BarLineTouchHandler implements View.OnTouchListener {

    /**
     * Distance in pixels within which a gesture still counts as a tap or a press.
     */
    private static final float CLICK_RADIUS = 100;

    /**
     * Milliseconds separating a tap from a press-and-drag.
     */
    private static final long CLICK_TIME = 125;

    private static final int EVENT_NO_EVENT = 0;
    private static final int EVENT_DOWN_UP = 1;
    private static final int EVENT_DOWN_MOVE = 2;

    private ChartOffset offset;
    private BarLineChartView chartView;

    long downTime;
    float downX, downY;

    private ExternalTouchHandler externalTouchHandler;

    /**
     * Gesture state, reset to EVENT_NO_EVENT on every down.
     */
    int currEvent;

    boolean wasActionDown;

    public BarLineTouchHandler(BarLineChartView chartView, ChartOffset offset) {
        this.chartView = chartView;
        this.offset = offset;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return handleActionDown(v, x, y);

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return handleActionMove(v, x, y);

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            return handleActionUp(v, x, y);
        }

        return false;
    }

    private boolean handleActionDown(View v, float x, float y) {
        currEvent = EVENT_NO_EVENT;
        downTime = System.currentTimeMillis();
        downX = x;
        downY = y;

        if (chartView.cursorType == BarLineChartView.CursorType.BOTTOM) {

            if (y > v.getHeight() - offset.bottomChartOffset) {
                currEvent = EVENT_DOWN_MOVE;

                if (externalTouchHandler != null) {
                    externalTouchHandler.onMove(true);
                }
            }
        } else if (chartView.cursorType == BarLineChartView.CursorType.TOP) {

            if (y < offset.topChartOffset) {
                currEvent = EVENT_DOWN_MOVE;

                if (externalTouchHandler != null) {
                    externalTouchHandler.onMove(true);
                }
            }
        }


        // Returns true even outside the strip so that the following move and up events are
        // delivered.
        return true;
    }

    private boolean handleActionMove(View v, float x, float y) {

        if (currEvent == EVENT_NO_EVENT) {
            // Moves are ignored until the finger has been down longer than 125 ms. At that point,
            // staying within 100 px (for example 150 ms and 40 px) turns the gesture into a drag.
            if ((System.currentTimeMillis() - downTime) > CLICK_TIME) {

                if ((float) Math.sqrt(Math.pow(x - downX, 2) + Math.pow(y - downY, 2)) < CLICK_RADIUS) {
                    currEvent = EVENT_DOWN_MOVE;

                    if (externalTouchHandler != null) {
                        externalTouchHandler.onMove(true);
                    }
                }
            }
        } else {
            // Routing uses the down position, not the current one, so a drag that starts in the
            // strip keeps driving the cursor after leaving it. With any other cursorType, drag
            // moves are not forwarded.
            if (chartView.cursorType == BarLineChartView.CursorType.BOTTOM) {
                if (downY > v.getHeight() - offset.bottomChartOffset) {
                    chartView.cursorRenderer.onMove(downX, downY, x, y);
                } else {
                    chartView.barLineRenderer.onMove(downX, downY, x, y);
                }
            } else if (chartView.cursorType == BarLineChartView.CursorType.TOP) {
                if (downY < offset.topChartOffset) {
                    chartView.cursorRenderer.onMove(downX, downY, x, y);
                } else {
                    chartView.barLineRenderer.onMove(downX, downY, x, y);
                }
            }
        }

        return true;
    }

    private boolean handleActionUp(View v, float x, float y) {

        long upTime = System.currentTimeMillis();

        // A tap needs both an up within 125 ms and an end point within 100 px of the down point.
        // Longer gestures instead tell both renderers that the touch has stopped.
        if ((upTime - downTime) < CLICK_TIME) {

            if ((float) Math.sqrt(Math.pow(x - downX, 2) + Math.pow(y - downY, 2)) < CLICK_RADIUS) {

                chartView.fireClick(x, y);
            }
        } else {
            chartView.barLineRenderer.onTouchStop();
            chartView.cursorRenderer.onTouchStop();
        }

        // Sent after every up, whether the gesture was a tap or a drag.
        if (externalTouchHandler != null) {
            externalTouchHandler.onMove(false);
        }

        return true;
    }

    public void setExternalTouchHandler(ExternalTouchHandler externalTouchHandler) {
        this.externalTouchHandler = externalTouchHandler;
    }
}
