/*
 * Holds one row of rating data: values now and before, an index, three norms, current and previous
 * positions, and good and percent flags, plus links to the rows on either side. Beyond plain
 * accessors, it keeps its own tap state and steps it with nextState, which treats a norm of
 * exactly 0 as absent.
 */
package ru.wellalix.chart.rating;

public class RatingLineElement {

    static final int STATE_VALUE = 0;
    static final int STATE_OLD = 1;
    static final int STATE_NORM_3 = 2;
    static final int STATE_NORM_2 = 3;
    static final int STATE_NORM_1 = 4;

    /**
     * One of the state constants above; only nextState changes it here.
     */
    int touchState = STATE_VALUE;
    boolean percent;

    /**
     * Each link is set on its own; setting one does not set the reverse link.
     */
    RatingLineElement nextElement;

    RatingLineElement prevElement;

    private String name;

    private double valueNow;

    private double valueLast;

    private double index;

    private double norm1;
    private double norm2;
    private double norm3;

    private int posNow;

    private int posLast;

    private boolean isGood;

    public boolean isGood() {
        return isGood;
    }

    public void setGood(boolean good) {
        isGood = good;
    }

    public RatingLineElement getPrevElement() {
        return prevElement;
    }

    public void setPrevElement(RatingLineElement prevElement) {
        this.prevElement = prevElement;
    }

    public RatingLineElement getNextElement() {
        return nextElement;
    }

    public void setNextElement(RatingLineElement nextElement) {
        this.nextElement = nextElement;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValueLast() {
        return valueLast;
    }

    public void setValueLast(double valueLast) {
        this.valueLast = valueLast;
    }

    public double getValueNow() {
        return valueNow;
    }

    public void setValueNow(double valueNow) {
        this.valueNow = valueNow;
    }

    public double getIndex() {
        return index;
    }

    public void setIndex(double index) {
        this.index = index;
    }

    public double getNorm1() {
        return norm1;
    }

    public void setNorm1(double norm1) {
        this.norm1 = norm1;
    }

    public double getNorm2() {
        return norm2;
    }

    public void setNorm2(double norm2) {
        this.norm2 = norm2;
    }

    public double getNorm3() {
        return norm3;
    }

    public void setNorm3(double norm3) {
        this.norm3 = norm3;
    }

    public int getPosNow() {
        return posNow;
    }

    public void setPosNow(int posNow) {
        this.posNow = posNow;
    }

    public int getPosLast() {
        return posLast;
    }

    public void setPosLast(int posLast) {
        this.posLast = posLast;
    }

    boolean isPercent() {
        return percent;
    }

    void setPercent(boolean percent) {
        this.percent = percent;
    }

    /**
     * Advances, then skips each norm state whose norm is 0, checked in ascending state order so
     * adjacent zero norms are all passed over. With norm3 0 and norm2 5, STATE_OLD moves to
     * STATE_NORM_2; with all norms 0 it climbs to 5 and wraps to STATE_VALUE. A NaN norm is not
     * equal to 0, so it counts as present.
     */
    void nextState() {
        touchState++;

        if (touchState == STATE_NORM_3 && norm3 == 0)
            touchState++;
        if (touchState == STATE_NORM_2 && norm2 == 0)
            touchState++;
        if (touchState == STATE_NORM_1 && norm1 == 0)
            touchState++;

        // Also wraps the plain step past STATE_NORM_1 when norm1 is set.
        if (touchState > STATE_NORM_1)
            touchState = STATE_VALUE;
    }
}
