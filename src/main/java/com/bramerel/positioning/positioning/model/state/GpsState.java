package com.bramerel.positioning.positioning.model.state;

/**
 * What DeviceStateUtils.getGpsState finds of the device's location service.
 */
public enum GpsState {
    GPS_NO_GPS_PROVIDER,
    GPS_NO_GPS_PERMISSION,
    GPS_OFF,
    GPS_HIGH_ACCURACY,
    GPS_MODE_SAVING,
    GPS_SENSORS_ONLY
}
