/*
 * Days of the week, each with a two-letter JSON name, a string id from "0" (Monday) to "6"
 * (Sunday) in declaration order, and full and short labels read from the application's string
 * resources. getById and getId convert between ids and constants. getRussianNames builds the
 * labels in declaration order, so element i belongs to id String.valueOf(i).
 */
package ru.wellalix.ceoboard.models.entity.enums;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum DayOfWeek {

    @SerializedName(value = "mo")
    @JsonProperty("mo")
    MONDAY("mo"),

    @SerializedName(value = "tu")
    @JsonProperty("tu")
    TUESDAY("tu"),

    @SerializedName(value = "we")
    @JsonProperty("we")
    WEDNESDAY("we"),

    @SerializedName(value = "th")
    @JsonProperty("th")
    THURSDAY("th"),

    @SerializedName(value = "fr")
    @JsonProperty("fr")
    FRIDAY("fr"),

    @SerializedName(value = "sa")
    @JsonProperty("sa")
    SATURDAY("sa"),

    @SerializedName(value = "su")
    @JsonProperty("su")
    SUNDAY("su");

    /**
     * Set in the constructor, but toString is not overridden, so it returns the constant name,
     * such as "MONDAY", rather than this text.
     */
    private String text;

    DayOfWeek(String text){
        this.text = text;
    }

    /**
     * SUNDAY is reached through default, so every constant still gets a label.
     */
    public String toRussianString(){
        switch (this){
            case MONDAY:
                return MyApp.getApp().getString(R.string.day_monday);
            case TUESDAY:
                return MyApp.getApp().getString(R.string.day_tuesday);
            case WEDNESDAY:
                return MyApp.getApp().getString(R.string.day_wednesday);
            case THURSDAY:
                return MyApp.getApp().getString(R.string.day_thursday);
            case FRIDAY:
                return MyApp.getApp().getString(R.string.day_friday);
            case SATURDAY:
                return MyApp.getApp().getString(R.string.day_saturday);
            default:
                return MyApp.getApp().getString(R.string.day_sunday);
        }
    }

    public String getShortRussianName(){
        switch (this){
            case MONDAY:
                return MyApp.getApp().getString(R.string.day_monday_short);
            case TUESDAY:
                return MyApp.getApp().getString(R.string.day_tuesday_short);
            case WEDNESDAY:
                return MyApp.getApp().getString(R.string.day_wednesday_short);
            case THURSDAY:
                return MyApp.getApp().getString(R.string.day_thursday_short);
            case FRIDAY:
                return MyApp.getApp().getString(R.string.day_friday_short);
            case SATURDAY:
                return MyApp.getApp().getString(R.string.day_saturday_short);
            default:
                return MyApp.getApp().getString(R.string.day_sunday_short);
        }
    }

    /**
     * Any id other than "0" to "5", including "6", "7" or "", returns SUNDAY; a null id throws
     * NullPointerException.
     */
    public static DayOfWeek getById(String num){
        switch (num) {
            case "0":
                return MONDAY;
            case "1":
                return TUESDAY;
            case "2":
                return WEDNESDAY;
            case "3":
                return THURSDAY;
            case "4":
                return FRIDAY;
            case "5":
                return SATURDAY;
            default:
                return SUNDAY;
        }
    }

    /**
     * getById(getId(d)) returns d for every day.
     */
    public String getId(){
        switch (this){
            case MONDAY:
                return "0";
            case TUESDAY:
                return "1";
            case WEDNESDAY:
                return "2";
            case THURSDAY:
                return "3";
            case FRIDAY:
                return "4";
            case SATURDAY:
                return "5";
            default:
                return "6";
        }
    }

    /**
     * The array's runtime type is String[], so storing a CharSequence that is not a String into it
     * throws ArrayStoreException. Element 0 is Monday's label, matching id "0".
     */
    public static CharSequence[] getRussianNames(){
        CharSequence[] sequence = new String[values().length];
        DayOfWeek[] weekDays = values();
        for(int i = 0; i < weekDays.length; i++)
            sequence[i] = weekDays[i].toRussianString();
        return sequence;
    }
}
