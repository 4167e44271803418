package com.bramerel.map.mapxusmap.api.map.model.overlay;

import com.bramerel.map.mapxusmap.api.map.interfaces.overlay.IOverlayImage;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;

/**
 * What a marker and a symbol marker show the caller alike: the overlay image behind them.
 */
abstract class OverlayMarker<M extends IOverlayImage<?>> {
    final M marker;

    OverlayMarker(M marker) {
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

    /** Whether it is drawn now (it is, only on its floor). */
    public boolean isShown() {
        return marker.getOriginal() != null;
    }
}
