/*
 * A callback that the rating lines adapter implements to receive a percent mode switch from a line
 * view.
 */
package ru.wellalix.ceoboard.ui.reports.rating.fullscreen;

public interface RatingPercentOnListener {

    void onRatingPercentOn(boolean isOn);
}
