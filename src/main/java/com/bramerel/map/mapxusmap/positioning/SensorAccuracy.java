package com.bramerel.map.mapxusmap.positioning;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Sensor accuracy levels, also known as compass accuracy
 **/
public class SensorAccuracy {

    /**
     * These values, from -1 to 3, match the SENSOR_STATUS_* constants of Android's SensorManager.
     * -1 is below every real accuracy level.
     */
    public static final int SENSOR_NO_CONTACT=-1;
    /**
     * This sensor is unreliable and need to be calibrated
     *
     */
    public static final int SENSOR_UNRELIABLE=0;

    /**
     * It is need to calibrate the device.
     */
    public static final int SENSOR_ACCURACY_LOW=1;

    /**
     * The sensor is readable but not very accurate
     */
    public static final int SENSOR_ACCURACY_MEDIUM=2;

    /**
     * The sensor is very accurate
     */
    public static final int SENSOR_ACCURACY_HIGH=3;

    /**
     * This annotation is kept only in source and defines no allowed values, so it does not limit
     * which ints are passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Accuracy{}
}
