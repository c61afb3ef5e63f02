package ru.wellalix.ceoboard.ui.peoples.fast_scroll;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

/**
 * Utility methods.
 */

public class Utils {
    /**
     * Converts density independent pixels to pixels based on {@code res}.
     */
    public static int toPixels(Resources res, float dp) {
        // The cast truncates toward zero, so 3 dp at density 1.5 gives 4.5, which becomes 4
        // pixels.
        return (int) (dp * res.getDisplayMetrics().density);
    }

    /**
     * @return true if the context's resources are RTL.
     */
    @TargetApi(17)
    public static boolean isRtl(Resources res) {
        // Returns false below API 17, where layout direction is not available.
        return Build.VERSION.SDK_INT >= 17
                && res.getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
    }
}
