/*
 * Holds one direction-sensor sample with its value array, deviation and accuracy. It is built
 * through the Lombok super-builder shared with SensorSample and is tagged as SensorType.Direction.
 */
package com.bramerel.positioning.positioning;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A sensor reading of a direction sensor reading
 */
@Getter
@SuperBuilder
public class DirectionReading extends SensorSample {

    /**
     * Values
     */
    @Setter
    private float[] values;

    /**
     * Deviation
     */
    @Setter
    @Builder.Default
    private float deviation = defaultDeviation();

    private int accuracy;

    /**
     * Get direction sensor type.
     */
    @Override
    public SensorType getType() {
        return SensorType.Direction;
    }

    /**
     * Supplies the builder default, so a builder that never sets deviation yields -1.
     */
    private static float defaultDeviation() {
        return -1f;
    }

    public static DirectionReadingBuilder<?, ?> builder() {
        return new DirectionReadingBuilderImpl();
    }

}
