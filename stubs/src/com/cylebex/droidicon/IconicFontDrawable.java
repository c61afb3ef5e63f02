/*
 * Stand-in for the droidicon library's IconicFontDrawable (com.cylebex.droidicon; not served here; the
 * project's own com/cylebex/droidicon/BuildConfig.java is that library's generated file and stays).
 * Draws one glyph of an icon font the app ships in its assets, centred and scaled to the bounds.
 * An icon is named "<font prefix>-<name>" (the caller uses "gmd-star"); the font of a prefix is the
 * asset "fonts/<prefix>.ttf" (so "gmd" -> assets/fonts/gmd.ttf). Each known icon has its code point in
 * that font and a Unicode fallback, drawn when the shipped font lacks the code point.
 * Called members only: IconicFontDrawable(Context), setIcon, setIconColor, setIntrinsicWidth/Height
 * (PeopleInfoFragment).
 */
package com.cylebex.droidicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class IconicFontDrawable extends Drawable {

    private static final String TAG = "IconicFontDrawable";

    /** icon name -> {code point in its icon font, fallback code point in a plain Unicode font}. */
    private static final Map<String, int[]> ICONS = new HashMap<>();

    static {
        ICONS.put("gmd-star", new int[]{0xE838, 0x2605});
    }

    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private String glyph = "";
    private int intrinsicWidth = -1;
    private int intrinsicHeight = -1;

    public IconicFontDrawable(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Selects the glyph by name ("gmd-star"); the prefix before the first '-' names the font. */
    public void setIcon(String iconName) {
        int dash = iconName.indexOf('-');
        String prefix = dash > 0 ? iconName.substring(0, dash) : iconName;
        Typeface typeface = typeface("fonts/" + prefix + ".ttf");
        paint.setTypeface(typeface);
        int[] codes = ICONS.get(iconName);
        if (codes == null) {
            Log.w(TAG, "unknown icon " + iconName);
            glyph = "";
        } else {
            String own = new String(Character.toChars(codes[0]));
            glyph = typeface != null && paint.hasGlyph(own) ? own : new String(Character.toChars(codes[1]));
        }
        invalidateSelf();
    }

    public void setIconColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setIntrinsicWidth(int width) {
        intrinsicWidth = width;
    }

    public void setIntrinsicHeight(int height) {
        intrinsicHeight = height;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        if (glyph.isEmpty()) {
            return;
        }
        Rect bounds = getBounds();
        paint.setTextSize(Math.min(bounds.width(), bounds.height()));
        paint.getTextBounds(glyph, 0, glyph.length(), textBounds);
        // Scale the glyph so that its inked box fits the bounds.
        float inkH = textBounds.height();
        float inkW = textBounds.width();
        if (inkH > 0 && inkW > 0) {
            float scale = Math.min(bounds.height() / inkH, bounds.width() / inkW);
            paint.setTextSize(paint.getTextSize() * Math.min(scale, 1f));
            paint.getTextBounds(glyph, 0, glyph.length(), textBounds);
        }
        float y = bounds.exactCenterY() - textBounds.exactCenterY();
        canvas.drawText(glyph, bounds.exactCenterX(), y, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private Typeface typeface(String asset) {
        synchronized (TYPEFACES) {
            if (!TYPEFACES.containsKey(asset)) {
                Typeface typeface = null;
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), asset);
                } catch (RuntimeException e) {
                    Log.w(TAG, "icon font asset missing: " + asset, e);
                }
                TYPEFACES.put(asset, typeface);
            }
            return TYPEFACES.get(asset);
        }
    }
}
