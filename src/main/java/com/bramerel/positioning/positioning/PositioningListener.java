/*
 * Abstract callback base whose methods all have empty bodies, so a subclass overrides only the
 * events it needs. PositioningAgent calls them for indoor state changes, errors, raw samples,
 * directions, step updates and fingerprint locations with probabilities.
 */
package com.bramerel.positioning.positioning;

import com.bramerel.positioning.positioning.api.ErrorInfo;
import com.bramerel.positioning.positioning.model.dto.LatLon;

import java.util.Map;

/**
 * 用来监听定位结果的listener
 */
public abstract class PositioningListener {
    public void onStateChanged(long timeMillis, boolean indoorState) {
    }

    public void onError(ErrorInfo errorInfo) {
    }

    public void onReading(SensorSample reading) {
    }

    public void onDirection(DirectionReading direction) {
    }

    public void onStepUpdate(FloorPosition pos, long timestamp) {
    }

    public void onFingerprintChange(String buildingId,
                                    Floor floor,
                                    Map<LatLon, Double> latLonWithProbability,
                                    long timestamp) {
    }
}
