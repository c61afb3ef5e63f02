/*
 * Maps integer result codes to the drawables shown in a deal row's result icons. initRes handles
 * the overall result with three known codes, and initResItem handles a detail result with nine. In
 * both methods, any code without its own case falls back to panel_result_grey.
 */
package ru.wellalix.ceoboard.ui.reports.panel.misc;

import android.content.Context;
import android.widget.ImageView;

import ru.wellalix.ceoboard.R;

public class ResUtil {

    public static void initResItem(ImageView resContainer, int resCode) {
        int back;
        Context context = resContainer.getContext();
        // Codes 0 and 1 share the grey drawable with the default, so only codes 2 to 8 look
        // different, e.g. 4 gives panel_result_two_green.
        switch (resCode) {
            case 0:
                back = R.drawable.panel_result_grey;
                break;
            case 1:
                back = R.drawable.panel_result_grey;
                break;
            case 2:
                back = R.drawable.panel_result_total_bad;
                break;
            case 3:
                back = R.drawable.panel_result_one_green;
                break;
            case 4:
                back = R.drawable.panel_result_two_green;
                break;
            case 5:
                back = R.drawable.panel_result_three_green;
                break;
            case 6:
                back = R.drawable.panel_result_no_green;
                break;
            case 7:
                back = R.drawable.panel_result_total_ok;
                break;
            case 8:
                back = R.drawable.panel_result_empty;
                break;
            default:
                back = R.drawable.panel_result_grey;
        }
        resContainer.setImageDrawable(context.getResources().getDrawable(back));
    }

    public static void initRes(ImageView resContainer, int resCode) {
        int back;
        Context context = resContainer.getContext();
        // Here 1 means total_bad and 2 means total_ok, unlike initResItem, where those drawables
        // belong to codes 2 and 7.
        switch (resCode) {
            case 0:
                back = R.drawable.panel_result_grey;
                break;
            case 1:
                back = R.drawable.panel_result_total_bad;
                break;
            case 2:
                back = R.drawable.panel_result_total_ok;
                break;
            default:
                back = R.drawable.panel_result_grey;
        }
        resContainer.setImageDrawable(context.getResources().getDrawable(back));
    }

}
