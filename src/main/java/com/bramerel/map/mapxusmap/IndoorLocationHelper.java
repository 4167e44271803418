/*
 * Wraps an optional IndoorLocationProvider. Listener calls are ignored when the provider is null,
 * and start and stop are guarded by a local flag, so repeated calls reach the provider only once.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.positioning.IndoorLocation;
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider;
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProviderListener;

public class IndoorLocationHelper {
    private IndoorLocationProvider provider;
    private boolean started = false;

    public IndoorLocationHelper(IndoorLocationProvider provider) {
        this.provider = provider;
    }

    public void addLocationListener(IndoorLocationProviderListener listener) {
        if (provider != null) {
            provider.addListener(listener);
        }
    }

    public void removeLocationListener(IndoorLocationProviderListener listener) {
        if (provider != null) {
            provider.removeListener(listener);
        }
    }

    public float getLastCompass() {
        // Unlike the listener methods, this has no null check, so hasProvider must be true before
        // calling this method, getLastLocation or isStarted.
        return provider.getLastCompass();
    }

    public IndoorLocation getLastLocation() {
        return provider.getLastLocation();
    }

    public boolean hasProvider() {
        return provider != null;
    }

    public boolean isStarted() {
        // Reports the provider's own state, which can differ from the started flag used by
        // startProvider and stopProvider.
        return provider.isStarted();
    }

    public void startProvider() {
        if (provider != null && !started) {
            provider.start();
            started = true;
        }
    }

    public void stopProvider() {
        if (provider != null && started) {
            provider.stop();
            started = false;
        }
    }
}
