package com.bramerel.positioning.positioning;

import com.bramerel.positioning.positioning.api.ErrorInfo;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * PositioningManager's pressure floor-change hook. It averages the last windowSize pressure
 * readings; when that average moves a floor's worth (EngineConfig.floorPressureDelta) away from
 * the level it last settled on, the user has changed floor and the callback runs (the manager
 * then locates globally again). The first full window sets the level.
 */
public class PressureFloorChangeDetector implements ReadingCallback {

    private final EngineConfig config;
    private final Deque<Float> window = new ArrayDeque<>();
    private Runnable callback;
    private double level = Double.NaN;
    private double sum;

    public PressureFloorChangeDetector(EngineConfig config) {
        this.config = config;
    }

    @Override
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public synchronized void start() {
        window.clear();
        sum = 0;
        level = Double.NaN;
    }

    @Override
    public synchronized void onPressureReading(SensorSample reading) {
        float[] values = ((PressureReading) reading).getValues();
        if (values == null || values.length == 0) {
            return;
        }
        window.addLast(values[0]);
        sum += values[0];
        if (window.size() > config.getWindowSize()) {
            sum -= window.removeFirst();
        }
        if (window.size() < config.getWindowSize()) {
            return;
        }
        double average = sum / window.size();
        if (Double.isNaN(level)) {
            level = average;
        } else if (Math.abs(average - level) >= config.getFloorPressureDelta()) {
            level = average;
            if (callback != null) {
                callback.run();
            }
        }
    }

    @Override
    public void onReading(SensorSample reading) {
        if (SensorType.Pressure.equals(reading.getType())) {
            onPressureReading(reading);
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
    }

    @Override
    public void onDone() {
        start();
    }
}
