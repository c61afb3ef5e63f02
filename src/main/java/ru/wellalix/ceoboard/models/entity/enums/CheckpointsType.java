/*
 * Lists checkpoint schedules. Each constant has a JSON string, which is also what toString
 * returns, and a numeric id from 0 to 7 that follows declaration order. valueOf(int),
 * getById(String) and toInt convert between ids and constants, and idsArray lists every id as a
 * string. toRussianString reads a localized label through the application's string resources, so
 * it needs the application instance to exist.
 */
package ru.wellalix.ceoboard.models.entity.enums;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum CheckpointsType {
    @SerializedName(value = "daily")
    @JsonProperty("daily")
    DAILY("daily"),

    @SerializedName(value = "on_buisness_days")
    @JsonProperty("on_buisness_days")
    ON_BUISNESS_DAYS("on_buisness_days"),

    @SerializedName(value = "weekly")
    @JsonProperty("weekly")
    WEEKLY("weekly"),

    @SerializedName(value = "mo_we_fr")//понедельник, среда, пятница
    @JsonProperty("mo_we_fr")
    MO_WE_FR("mo_we_fr"),

    @SerializedName(value = "tu_th")//вторник, четверг
    @JsonProperty("tu_th")
    TU_TH("tu_th"),

    @SerializedName(value = "monthly")
    @JsonProperty("monthly")
    MONTHLY("monthly"),

    @SerializedName(value = "after_deadline")
    @JsonProperty("after_deadline")
    AFTER_DEADLINE("after_deadline"),

    @SerializedName(value = "custom")
    @JsonProperty("custom")
    CUSTOM("custom");

    /**
     * Same string as the JSON name, so toString returns the wire value; for example,
     * MO_WE_FR.toString() is "mo_we_fr".
     */
    private String text;

    CheckpointsType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * CUSTOM has no case of its own and gets the default label.
     */
    public String toRussianString(){
        switch (this){
            case DAILY:
                return MyApp.getApp().getString(R.string.check_point_type_daily);
            case ON_BUISNESS_DAYS:
                return MyApp.getApp().getString(R.string.check_point_type_on_business_days);
            case WEEKLY:
                return MyApp.getApp().getString(R.string.check_point_type_weekly);
            case AFTER_DEADLINE:
                return MyApp.getApp().getString(R.string.check_point_type_after_deadline);
            case MONTHLY:
                return MyApp.getApp().getString(R.string.check_point_type_monthly);
            case MO_WE_FR:
                return MyApp.getApp().getString(R.string.check_point_type_mo_we_fr);
            case TU_TH:
                return MyApp.getApp().getString(R.string.check_point_type_tu_th);
            default:
                return MyApp.getApp().getString(R.string.check_point_type_default);
        }
    }

    /**
     * With the current eight constants this returns "0" through "7" in declaration order. values()
     * returns a fresh copy on each call, so every loop pass builds a new array.
     */
    public static String[] idsArray() {
        String[] strings = new String[values().length];
        for (int i = 0; i < values().length; i++) {
            strings[i] = String.valueOf(values()[i].toInt());
        }
        return strings;
    }

    /**
     * Any number outside 0 to 6, such as -1, 7 or 42, maps to CUSTOM, so toInt's 7 still
     * round-trips.
     */
    public static CheckpointsType valueOf(int type) {
        switch (type) {
            case 0:
                return DAILY;
            case 1:
                return ON_BUISNESS_DAYS;
            case 2:
                return WEEKLY;
            case 3:
                return MO_WE_FR;
            case 4:
                return TU_TH;
            case 5:
                return MONTHLY;
            case 6:
                return AFTER_DEADLINE;
            default:
                return CUSTOM;
        }
    }

    /**
     * Unlike valueOf(int), an unknown string such as "8" returns null, and a null argument throws
     * NullPointerException from the string switch.
     */
    public static CheckpointsType getById(String type) {
        switch (type) {
            case "0":
                return DAILY;
            case "1":
                return    ON_BUISNESS_DAYS;
            case "2":
                return  WEEKLY;
            case "3":
                return  MO_WE_FR;
            case "4":
                return  TU_TH;
            case "5":
                return  MONTHLY;
            case "6":
                return  AFTER_DEADLINE;
            case "7":
                return    CUSTOM;
        }
        return null;
    }

    /**
     * Inverse of valueOf and getById. Every constant has a case, so the final -1 only completes
     * the method for the compiler.
     */
    public int toInt(){
        switch (this) {
            case DAILY:
                return 0;
            case ON_BUISNESS_DAYS:
                return  1;
            case WEEKLY:
                return 2;
            case MO_WE_FR:
                return 3;
            case TU_TH:
                return 4;
            case MONTHLY:
                return 5;
            case AFTER_DEADLINE:
                return 6;
            case CUSTOM:
                return 7;
        }
        return -1;
    }
}
