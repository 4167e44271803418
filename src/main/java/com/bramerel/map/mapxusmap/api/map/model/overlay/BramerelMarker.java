package com.bramerel.map.mapxusmap.api.map.model.overlay;

import com.bramerel.map.mapxusmap.api.map.interfaces.overlay.IMarker;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;

/**
 * A marker on the map, as the caller sees it.
 */
public class BramerelMarker {
    private final IMarker marker;

    public BramerelMarker(IMarker marker) {
        this.marker = marker;
    }

    public String getId() {
        return marker.getId();
    }

    public String getBuildingId() {
        return marker.getBuildingId();
    }

    public String getFloor() {
        return marker.getFloor();
    }

    public LatLng getPosition() {
        return marker.getPosition();
    }

    public void setPosition(LatLng position) {
        marker.setPosition(position);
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

    /** Whether the marker is drawn now (it is, only on its floor). */
    public boolean isShown() {
        return marker.getOriginal() != null;
    }
}
