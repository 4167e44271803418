package com.bramerel.positioning.positioning;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A sensor reading of a rotation vector sensor: the rotation as (x, y, z, w) and the sensor
 * accuracy.
 */
@SuperBuilder
@Getter
public class RotationReading extends SensorSample {

    private float[] values;

    private int accuracy;

    /**
     * Get rotation vector sensor type.
     */
    @Override
    public SensorType getType() {
        return SensorType.RotationVector;
    }
}
