package com.bramerel.map.mapxusmap.api.map.model.overlay;

import com.bramerel.map.mapxusmap.api.map.interfaces.overlay.ISymbolMarker;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;

/**
 * A symbol marker on the map, as the caller sees it.
 */
public class SymbolMarker {
    private final ISymbolMarker marker;

    public SymbolMarker(ISymbolMarker marker) {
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

    public Object getObject() {
        return marker.getObject();
    }

    /** Whether the symbol is drawn now (it is, only on its floor). */
    public boolean isShown() {
        return marker.getOriginal() != null;
    }
}
