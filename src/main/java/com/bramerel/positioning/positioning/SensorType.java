/*
 * Integer-coded sensor kinds, with a static code-to-constant map so a numeric code can be turned
 * back into its SensorType.
 */
package com.bramerel.positioning.positioning;

import java.util.HashMap;
import java.util.Map;

public enum SensorType
{

    Accelerometer(1),
    Bluetooth(-2),
    GPS(-3),
    Gyroscope(4),
    GyroscopeUncalibrated(16),
    Light(5),
    MagneticField(2),
    MagneticFieldUncalibrated(14),
    Pressure(6),
    ProximitySensor(8),
    Temperature(7),
    Wifi(-1),
    GameRotationVector(15),
    /**
     * Geomagnetic rotation vector.
     */
    GeomagneticRotationVector(20),
    Gravity(9),
    LinearAcceleration(10),
    RotationVector(11),
    /**
     * RotationVectorFused
     */
    RotationVectorFused(-6),
    /**
     * StepDetector
     */
    StepDetector(18),

    /**
     * StepCounter
     */
    StepCounter(19),

    /**
     * motion state
     */
    MotionState(30),

    /**
     * Orientation of the device.
     */
    Orientation(3),

    /**
     * PostureDetector
     */
    PostureDetector(-8),

    /**
     * Direction.
     */
    Direction(-9),

    Cellular(-5),

    GpsSatellite(-4),

    /**
     * Gnss signal.
     */

    Gnss(-10);

    /**
     * Filled once in the static block; every listed code is distinct, so no constant overwrites
     * another.
     */
    public static final Map<Integer, SensorType> byCode = new HashMap<>();

    /**
     * Runs after all constants are constructed, since enum constants are initialised before later
     * static members.
     */
    static
    {
        for (SensorType e : SensorType.values())
        {
            byCode.put(e.code, e);
        }
    }

    public final int code;

    SensorType(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * Returns null for a code that no constant declares.
     */
    public static SensorType fromCode(int code)
    {
        return byCode.get(code);
    }
}
