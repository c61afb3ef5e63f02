// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served at a version with
// the API this app calls (3.0.x). Only the members the app calls, drawing the data simply.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public enum EasingOption {
        EaseInQuad, EaseOutQuad, EaseInOutQuad, EaseInCubic, EaseOutCubic, EaseInOutCubic
    }

    public interface EasingFunction extends TimeInterpolator {
    }

    public static EasingFunction getEasingFunctionFromOption(EasingOption option) {
        switch (option) {
            case EaseInQuad:
                return t -> t * t;
            case EaseOutQuad:
                return t -> -t * (t - 2f);
            case EaseInOutQuad:
                return t -> t < 0.5f ? 2f * t * t : -1f + (4f - 2f * t) * t;
            case EaseInCubic:
                return t -> t * t * t;
            case EaseOutCubic:
                return t -> 1f - (1f - t) * (1f - t) * (1f - t);
            case EaseInOutCubic:
                return t -> t < 0.5f ? 4f * t * t * t : 1f - (float) Math.pow(2f - 2f * t, 3) / 2f;
            default:
                return t -> t;
        }
    }
}
