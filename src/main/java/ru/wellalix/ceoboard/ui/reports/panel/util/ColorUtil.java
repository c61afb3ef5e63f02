/*
 * Maps a status code or a result code to a color, with one method of each pair for the toolbar and
 * one for the status bar. The toolbar methods return a resource color as it is. The status-bar
 * methods either use a separate resource or subtract a fixed integer from the same resource color,
 * working on the packed color int. Every method resolves colors through the Resources the caller
 * passes in.
 */
package ru.wellalix.ceoboard.ui.reports.panel.util;

import android.content.res.Resources;

import ru.wellalix.ceoboard.R;

/**
 * Элементы, которые следует отредактировать при смене цветовой темы, хранятся здесь
 */

public class ColorUtil {

    /**
     * Возвращает цвет тулбара для статуса
     */
    public static int getToolbarColorForStatusnum(Resources resources, int statusNum) {
        // Stays 0 for any code other than 0, 1 or 2, so an unknown status returns the int 0 rather
        // than a theme color.
        int colorToolbar = 0;
        switch (statusNum) {
            case 0:
                /* Хорошо */
                colorToolbar = resources.getColor(R.color.chart_green);
                break;
            case 1:
                /* Нейтрально */
                colorToolbar = resources.getColor(R.color.primary);
                break;
            case 2:
                /* Плохо */
                colorToolbar = resources.getColor(R.color.chart_red);
                break;
        }
        return colorToolbar;
    }

    /**
     * Для статус бара этот метод возвращает оттенок отличный от того, что возвращает {@link #getToolbarColorForStatusnum(Resources, int)}
     */
    public static int getStatusbarColorForStatusnum(Resources resources, int statusNum) {
        // As in the toolbar method, a code outside 0 to 2 matches no case and 0 is returned.
        int colorToolbar = 0;
        switch (statusNum) {
            case 0:
                /* Хорошо */
                /* TODO сделать сдвиг оттенка, вместо разницы позиций */
                colorToolbar = resources.getColor(R.color.chart_green) - 3346448;
                break;
            case 1:
                /* Нейтрально */
                colorToolbar = resources.getColor(R.color.primary_dark);
                break;
            case 2:
                /* Плохо */
                /* TODO сделать сдвиг оттенка, вместо разницы позиций */
                colorToolbar = resources.getColor(R.color.chart_red) - 3346448;
                break;
        }
        return colorToolbar;
    }

    public static int getToolbarColorForRes(int res, Resources resources) {
        int colorToolbar;
        // Unlike the status methods, every code other than 0 and 1, negatives included, falls to
        // the green default, so this method never returns the initial 0.
        switch (res) {
            case 0:
                colorToolbar = resources.getColor(R.color.dialog_grey_background);
                break;
            case 1:
                /* Плохо */
                colorToolbar = resources.getColor(R.color.chart_red);
                break;
            default:
                /* Хорошо */
                colorToolbar = resources.getColor(R.color.chart_green);
        }
        return colorToolbar;
    }
    public static int getStatusbarColorForRes(int res, Resources resources) {
        int colorToolbar;
        // Mirrors the cases of getToolbarColorForRes, including the green default for any code
        // other than 0 and 1. The grey case subtracts a different constant from the one used in
        // the red and green cases.
        switch (res) {
            case 0:
                colorToolbar = resources.getColor(R.color.dialog_grey_background) - 1052688;
                break;
            case 1:
                /* Плохо */
                colorToolbar = resources.getColor(R.color.chart_red) - 3346448;
                break;
            default:
                /* Хорошо */
                colorToolbar = resources.getColor(R.color.chart_green) - 3346448;
        }
        return colorToolbar;
    }

}
