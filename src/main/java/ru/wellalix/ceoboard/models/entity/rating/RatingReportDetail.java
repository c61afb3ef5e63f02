/*
 * Carries the chapters and values lists of a rating dashboard view, which Gson reads from keys of
 * the same names.
 */
package ru.wellalix.ceoboard.models.entity.rating;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Модель вью дашборда по представлению рейтинг
 */
public class RatingReportDetail {

    @SerializedName("chapters")
    private List<RatingChapter> chapters;
    @SerializedName("values")
    private List<RatingValues> values;

    /**
     * Starts both lists empty. Gson uses this no-arg constructor, so a response missing either key
     * still yields an empty list rather than null; the setters can still replace either list with
     * any value.
     */
    public RatingReportDetail() {
        chapters = new ArrayList<>();
        values = new ArrayList<>();
    }

    public List<RatingChapter> getChapters() {
        return chapters;
    }

    public List<RatingValues> getValues() {
        return values;
    }

    public void setChapters(List<RatingChapter> chapters) {
        this.chapters = chapters;
    }

    public void setValues(List<RatingValues> values) {
        this.values = values;
    }


    @Override
    public String toString() {
        return "RatingReportDetail{" +
                "chapters=" + chapters +
                ", values=" + values +
                '}';
    }
}
