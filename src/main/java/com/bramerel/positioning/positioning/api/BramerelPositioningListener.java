package com.bramerel.positioning.positioning.api;

/**
 * Receives what a BramerelPositioningClient finds, on the main thread.
 */
public interface BramerelPositioningListener {

    /**
     * A new position. Indoors it carries the building id and floor; outdoors (GPS) both are null.
     */
    void onLocationChange(BramerelLocation location);

    /**
     * The device heading in degrees clockwise from north (0..360) and the sensor accuracy
     * (SensorManager.SENSOR_STATUS_*).
     */
    void onOrientationChange(float orientation, int sensorAccuracy);

    /**
     * An error or warning; the codes are ErrorInfo's constants.
     */
    void onError(ErrorInfo errorInfo);
}
