/*
 * Title and snippet are read from and written to the wrapped IMarker on each call, with no copy
 * kept here; the other accessors come from OverlayMarker.
 */
package com.bramerel.map.mapxusmap.api.map.model.overlay;

import com.bramerel.map.mapxusmap.api.map.interfaces.overlay.IMarker;

/**
 * A marker on the map, as the caller sees it.
 */
public class BramerelMarker extends OverlayMarker<IMarker> {

    public BramerelMarker(IMarker marker) {
        super(marker);
    }

    public String getTitle() {
        return marker.getTitle();
    }

    public void setTitle(String title) {
        marker.setTitle(title);
    }

    public String getSnippet() {
        return marker.getSnippet();
    }

    public void setSnippet(String snippet) {
        marker.setSnippet(snippet);
    }
}
