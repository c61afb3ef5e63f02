/*
 * Callbacks that the presenter uses to push rating values with their chapter into the screen and
 * to ask it to fetch them again.
 */
package ru.wellalix.ceoboard.ui.reports.rating.index;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;
import ru.wellalix.ceoboard.models.entity.rating.RatingValues;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface RatingIndexView extends BasePresenter.BaseView {
    void displayData(List<RatingValues> list, RatingChapter ratingChapter);

    void reload();
}
