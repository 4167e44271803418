// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.utils.ColorUtils): colour int to the style's rgba() text.
package com.mapbox.mapboxsdk.utils;

import java.util.Locale;

public final class ColorUtils {
    private ColorUtils() {
    }

    public static String colorToRgbaString(int color) {
        float alpha = ((color >>> 24) & 255) / 255f;
        return String.format(Locale.US, "rgba(%d, %d, %d, %s)", (color >> 16) & 255, (color >> 8) & 255, color & 255, alpha);
    }
}
