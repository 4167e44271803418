/*
 * A marker overlay image that adds a title and a snippet text.
 */
package com.bramerel.map.mapxusmap.api.map.interfaces.overlay;

import com.mapbox.mapboxsdk.annotations.Marker;

public interface IMarker extends IOverlayImage<Marker> {
    String getSnippet();

    String getTitle();

    void setSnippet(String snippet);

    void setTitle(String title);
}
