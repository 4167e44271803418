/*
 * A symbol overlay image with an icon offset in pixels and a nullable icon size.
 */
package com.bramerel.map.mapxusmap.api.map.interfaces.overlay;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.plugins.annotation.Symbol;

public interface ISymbolMarker extends IOverlayImage<Symbol> {
    PointF getIconOffset();

    Float getIconSize();

    void setIconOffset(PointF iconOffset);

    void setIconSize(Float iconSize);
}
