/*
 * Builds Mapbox marker and symbol options from the library's marker types. The two MarkerOptions
 * builders copy position, snippet and title, and turn an icon resource id into an Icon through a
 * bitmap from loadBitmap, using the default marker drawable when no icon is set. The two
 * SymbolOptions builders copy position and icon size and name the icon image by the icon's
 * toString(). All images are loaded through the context held by BramerelMapContext.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.map.model.BramerelMarkerOptions;
import com.bramerel.map.mapxusmap.api.map.model.SymbolMarkerOptions;

public class MarkerConverter {
    /**
     * Static helpers only; the private constructor blocks instances.
     */
    private MarkerConverter() {}

    public static MarkerOptions toMarkerOptions(BramerelMarkerOptions markerOptions) {
        MarkerOptions mapbox = new MarkerOptions();

        mapbox.position(CoordinateConverter.toMapboxLatLng(markerOptions.getPosition()));
        mapbox.snippet(markerOptions.getSnippet());
        mapbox.title(markerOptions.getTitle());

        // BramerelMapContext must already hold a context, since both the factory and the drawable
        // lookup use it.
        IconFactory iconFactory = IconFactory.getInstance(BramerelMapContext.getContext());
        Icon icon;
        if (markerOptions.getIcon() != null) {
            // The icon is unboxed to an int drawable resource id for loadBitmap.
            Bitmap bitmap = loadBitmap(BramerelMapContext.getContext(), markerOptions.getIcon());
            icon = iconFactory.fromBitmap(bitmap);
        } else {
            Bitmap bitmap = loadBitmap(BramerelMapContext.getContext(), R.drawable.mapbox_markerview_icon_default);
            icon = iconFactory.fromBitmap(bitmap);
        }

        mapbox.icon(icon);

        return mapbox;
    }

    public static SymbolOptions toSymbolOptions(SymbolMarkerOptions markerOptions, String defaultIcon) {
        SymbolOptions options = new SymbolOptions();
        options.withLatLng(CoordinateConverter.toMapboxLatLng(markerOptions.getPosition()));
        if (markerOptions.getIcon() != null) {
            // The image name is the icon's text form, so an id of 42 becomes "42", and the style
            // needs an image added under that name.
            options.withIconImage(markerOptions.getIcon().toString());
        } else {
            options.withIconImage(defaultIcon);
        }
        options.withIconSize(markerOptions.getIconSize());
        return options;
    }

    /**
     * Same steps as toMarkerOptions, taking an IndoorMarker as the source.
     */
    public static MarkerOptions toMarkerOptionsFromInfo(IndoorMarker markerOptions) {
        MarkerOptions mapbox = new MarkerOptions();

        mapbox.position(CoordinateConverter.toMapboxLatLng(markerOptions.getPosition()));
        mapbox.snippet(markerOptions.getSnippet());
        mapbox.title(markerOptions.getTitle());

        IconFactory iconFactory = IconFactory.getInstance(BramerelMapContext.getContext());
        Icon icon;
        if (markerOptions.getIcon() != null) {
            Bitmap bitmap = loadBitmap(BramerelMapContext.getContext(), markerOptions.getIcon());
            icon = iconFactory.fromBitmap(bitmap);
        } else {
            Bitmap bitmap = loadBitmap(BramerelMapContext.getContext(), R.drawable.mapbox_markerview_icon_default);
            icon = iconFactory.fromBitmap(bitmap);
        }
        mapbox.icon(icon);

        return mapbox;
    }

    public static SymbolOptions toSymbolOptionsFromInfo(SymbolMarkerImpl markerOptions) {
        SymbolOptions options = new SymbolOptions();
        options.withLatLng(CoordinateConverter.toMapboxLatLng(markerOptions.getPosition()));
        if (markerOptions.getIcon() != null) {
            // Unlike toSymbolOptions there is no fallback: with no icon the image stays unset.
            options.withIconImage(markerOptions.getIcon().toString());
        }
        options.withIconSize(markerOptions.getIconSize());
        return options;
    }

    // Draws the bitmap at the top of a transparent bitmap of the same width and 2 * ratio times its height.
    private static Bitmap scaleBitmap(Bitmap origin, float ratio) {
        int newWidth = origin.getWidth();
        // loadBitmap passes a ratio of 1.0, so a 40 x 40 image yields a 40 x 80 bitmap with the
        // image in the top half and the bottom half transparent.
        int newHeight = (int) (ratio * 2.0f * origin.getHeight());
        Bitmap newBM = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBM);
        // Drawing an ARGB_8888 copy leaves origin untouched.
        canvas.drawBitmap(origin.copy(Bitmap.Config.ARGB_8888, false), 0, 0, null);
        return newBM;
    }

    private static Bitmap loadBitmap(Context context, int imageId) {
        // The cast needs a BitmapDrawable; a drawable of another class throws ClassCastException.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, imageId);
        return scaleBitmap(bitmapDrawable.getBitmap(), 1.0f);
    }
}
