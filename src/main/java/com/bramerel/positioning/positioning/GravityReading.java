package com.bramerel.positioning.positioning;

import lombok.experimental.SuperBuilder;

/**
 * A sensor reading of a gravity sensor reading
 */
@SuperBuilder(setterPrefix = "set")
public class GravityReading extends SensorSample {

    /**
     * Values
     */
    private float[] values;

    private int accuracy;

    /**
     * Get gravity sensor type.
     */
    @Override
    public SensorType getType() {
        return SensorType.Gravity;
    }

    /**
     * Builder methods for this class's own fields carry the set prefix, as in setValues, while
     * inherited ones such as timestamp do not.
     */
    public static GravityReadingBuilder<?, ?> builder() {
        return new GravityReadingBuilderImpl();
    }

}
