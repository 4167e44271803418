/*
 * Receives positioning results through no-op callbacks that subclasses override as needed.
 * PositioningManager calls onLocate for fixes, onError for failures and onLocationUpdate when the
 * device switches between indoor and outdoor.
 */
package com.bramerel.positioning.positioning;

import com.bramerel.positioning.positioning.api.ErrorInfo;
import com.bramerel.positioning.positioning.model.dto.LatLon;

import java.util.Map;

public abstract class EngineListener {
    public EngineListener() {
    }

    public void onLocate(String buildingId, Floor floor, Map<LatLon, Double> positions, long timestamp) {
    }

    public void onError(ErrorInfo errorInfo) {
    }

    public void onLocationUpdate(long timestamp, boolean isOutdoor) {
    }
}
