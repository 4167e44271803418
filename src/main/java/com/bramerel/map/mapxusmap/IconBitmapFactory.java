/*
 * Produces bitmaps for map icons from drawable resources, either tinted with an optional color
 * through MapUtils or, for the user location, the shadow drawable scaled by the LocationState's
 * scale.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

public class IconBitmapFactory {

    private final Context context;

    public IconBitmapFactory(Context context) {
        this.context = context;
    }

    public Bitmap getIconBitmap(int drawableRes, Integer color) {
        return MapUtils.toBitmap(MapUtils
            .getTintedDrawable(context, drawableRes, color));
    }

    public Bitmap getUserLocationBitmap(LocationState state) {
        return MapUtils.toBitmap(ContextCompat
            .getDrawable(context, R.drawable.mapbox_user_icon_shadow), state.getScale());
    }
}
