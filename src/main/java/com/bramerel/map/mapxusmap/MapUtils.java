package com.bramerel.map.mapxusmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Drawable and unit helpers of the location layer.
 */
public final class MapUtils {

    private MapUtils() {
    }

    public static Bitmap toBitmap(Drawable drawable) {
        return toBitmap(drawable, 1.0f);
    }

    /** Draws the drawable at its intrinsic size times the scale (1 px if it has none). */
    public static Bitmap toBitmap(Drawable drawable, float scale) {
        if (drawable == null) {
            return null;
        }
        int w = Math.max(1, Math.round(drawable.getIntrinsicWidth() * scale));
        int h = Math.max(1, Math.round(drawable.getIntrinsicHeight() * scale));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The drawable, tinted with the colour when one is given. */
    public static Drawable getTintedDrawable(Context context, int drawableRes, Integer tintColor) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null || tintColor == null) {
            return drawable;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, tintColor);
        return wrapped;
    }

    public static int pxToDp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
