package com.bramerel.map.mapxusmap.positioning;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class of an indoor location source that the map can show (BramerelMap.setLocationProvider).
 * A subclass starts and stops its source and reports through the dispatch methods, which keep the last
 * location and compass reading and hand them to every listener.
 */
public abstract class IndoorLocationProvider {

    private final List<IndoorLocationProviderListener> listeners = new CopyOnWriteArrayList<>();
    private IndoorLocation lastLocation;
    private float lastCompass;

    public void addListener(IndoorLocationProviderListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IndoorLocationProviderListener listener) {
        listeners.remove(listener);
    }

    public abstract void start();

    public abstract void stop();

    public abstract boolean isStarted();

    public IndoorLocation getLastLocation() {
        return lastLocation;
    }

    public float getLastCompass() {
        return lastCompass;
    }

    public void dispatchIndoorLocationChange(IndoorLocation location) {
        lastLocation = location;
        for (IndoorLocationProviderListener l : listeners) {
            l.onIndoorLocationChange(location);
        }
    }

    public void dispatchCompassChange(float heading, int accuracy) {
        lastCompass = heading;
        for (IndoorLocationProviderListener l : listeners) {
            l.onCompassChanged(heading, accuracy);
        }
    }

    public void dispatchOnProviderStarted() {
        for (IndoorLocationProviderListener l : listeners) {
            l.onProviderStarted();
        }
    }

    public void dispatchOnProviderStopped() {
        for (IndoorLocationProviderListener l : listeners) {
            l.onProviderStopped();
        }
    }

    public void dispatchOnProviderError(ErrorInfo errorInfo) {
        for (IndoorLocationProviderListener l : listeners) {
            l.onProviderError(errorInfo);
        }
    }
}
