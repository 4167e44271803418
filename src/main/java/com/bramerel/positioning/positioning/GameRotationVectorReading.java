package com.bramerel.positioning.positioning;

import lombok.experimental.SuperBuilder;

/**
 * A sensor reading of a game rotation vector sensor reading
 */
@SuperBuilder
public class GameRotationVectorReading extends RotationReading {

    /**
     * Get game rotation vector sensor type.
     */
    @Override
    public SensorType getType() {
        return SensorType.GameRotationVector;
    }

    /**
     * Returns the Lombok-generated builder. The reading type comes from getType, not from any
     * builder field.
     */
    public static GameRotationVectorReadingBuilder<?, ?> builder() {
        return new GameRotationVectorReadingBuilderImpl();
    }

}
