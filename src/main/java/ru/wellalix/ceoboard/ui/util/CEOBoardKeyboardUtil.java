package ru.wellalix.ceoboard.ui.util;

import android.app.Activity;
import android.view.View;

import com.mikepenz.materialize.util.KeyboardUtil;

/**
 * Pads the given content view by the height of the soft keyboard while it is shown (so a
 * fullscreen/translucent window's content is not hidden under it). enable() starts, disable() stops.
 */
public class CEOBoardKeyboardUtil extends KeyboardUtil {

    public CEOBoardKeyboardUtil(Activity activity, View contentView) {
        super(activity, contentView);
    }
}
