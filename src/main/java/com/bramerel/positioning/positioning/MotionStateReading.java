package com.bramerel.positioning.positioning;

import lombok.experimental.SuperBuilder;

/**
 * A sensor reading of a motion state reading
 */
@SuperBuilder
public class MotionStateReading extends SensorSample {

    private MotionState motionState;

    private int accuracy;

    /**
     * Get motion state sensor type.
     */
    @Override
    public SensorType getType() {
        return SensorType.MotionState;
    }

    /**
     * Returns the Lombok-generated builder. The reading type comes from getType, not from any
     * builder field.
     */
    public static MotionStateReadingBuilder<?, ?> builder() {
        return new MotionStateReadingBuilderImpl();
    }

}
