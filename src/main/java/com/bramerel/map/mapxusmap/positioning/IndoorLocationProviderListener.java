package com.bramerel.map.mapxusmap.positioning;

/**
 * A callback interface that you would like to be used for delivering indoor location updates.
 */
public interface IndoorLocationProviderListener {
    /**
     * Called when a new IndoorLocation has been calculated by the IndoorLocationProvider.
     * <br>
     * Location accuracy is given by IndoorLocation.getAccuracy().
     *
     * @param location of IndoorLocation type.
     */
    void onIndoorLocationChange(IndoorLocation location);

    /**
     * Called when the Compass sensor has reported heading changes.
     *
     * @param heading The new compass reading.
     * @param accuracy The sensor accuracy, see {@link SensorAccuracy}.
     */
    void onCompassChanged(float heading, int accuracy);

    /**
     * Called when the location provider is started.
     */
    void onProviderStarted();

    /**
     * Called when the location provider is stopped.
     */
    void onProviderStopped();

    /**
     * Called when the location provider has faced an error.
     *
     * @param errorInfo Error information
     */
    void onProviderError(ErrorInfo errorInfo);

}
