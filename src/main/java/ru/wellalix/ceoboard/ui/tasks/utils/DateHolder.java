/*
 * Keeps a date and time as separate year, month, day, hour and minute fields in Calendar's
 * convention and rebuilds epoch milliseconds from them. Setters record whether the date part or
 * the time part was changed by hand; the init methods fill the fields without touching those
 * flags.
 */
package ru.wellalix.ceoboard.ui.tasks.utils;

import java.util.Calendar;

public class DateHolder {

    private int mYear;
    /**
     * Zero-based, as Calendar.MONTH is.
     */
    private int mMonth;
    private int mDay;
    /**
     * 0 to 23, taken from HOUR_OF_DAY.
     */
    private int mHour;
    private int mMinute;
    private boolean isTimeWasSetted = false;
    private boolean isDateWasSetted = false;

    /**
     * Uses the default time zone and a lenient Calendar, so out-of-range values roll over; month
     * 12 becomes month 0 of the next year. Seconds and milliseconds are not set here and keep
     * those of the moment of the call.
     */
    private static long getDate(int year, int month, int day, int hour, int min) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, min);
        return c.getTimeInMillis();
    }

    public void initWithCurrentDate(){
        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 59);
        initWithCalendar(c);
    }

    private void initWithCalendar(Calendar c){
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }

    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }

    public long getDate() {
        return getDate(mYear, mMonth, mDay, mHour, mMinute);
    }

    public void setYear(int year) {
        isDateWasSetted = true;
        mYear = year;
    }

    public void setMonth(int month) {
        isDateWasSetted = true;
        mMonth = month;
    }

    public void setDay(int day) {
        isDateWasSetted = true;
        mDay = day;
    }

    public void setHour(int hour) {
        isTimeWasSetted = true;
        mHour = hour;
    }

    public void setMinute(int minute) {
        isTimeWasSetted = true;
        mMinute = minute;
    }

    /**
     * Splits the given milliseconds into fields in the default time zone.
     */
    public void initWithDateMillis(long dateMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dateMillis);
        initWithCalendar(c);
    }

    public boolean isTimeWasSetted() {
        return isTimeWasSetted;
    }

    public boolean isDateWasSetted() {
        return isDateWasSetted;
    }
}
