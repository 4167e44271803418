/*
 * Step reading holding the running step count and the sensor accuracy, with Lombok builder,
 * accessors and equality that include the parent's fields.
 */
package com.bramerel.positioning.positioning;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.SuperBuilder;

@EqualsAndHashCode(callSuper = true)
@Data
@SuperBuilder
public class StepCounterReading extends StepReading {
    private int counter;
    private int accuracy;

    @Override
    public SensorType getType() {
        return SensorType.StepCounter;
    }
}
