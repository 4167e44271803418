/*
 * Abstract step sample that adds a step length, taken from the builder when its flag is set and
 * 0.55 otherwise, exposed through Lombok getters.
 */
package com.bramerel.positioning.positioning;

import lombok.Getter;

@Getter
public abstract class StepReading extends SensorSample {

    private double stepLength;

    StepReading(StepReadingBuilder<?, ?> builder) {
        super(builder);
        // Falls back to defaultStepLength when the builder's stepLengthSet flag is false.
        this.stepLength = builder.stepLengthSet ? builder.stepLength : defaultStepLength();
    }

    public static double defaultStepLength(){return 0.55;}

    public abstract static class StepReadingBuilder<C extends StepReading, B extends StepReadingBuilder<C, B>> extends SensorSampleBuilder<C, B> {
        private boolean stepLengthSet;
        private double stepLength;

        @Override
        public String toString() {
            return "StepReading.StepReadingBuilder(super=" + super.toString() + ", stepLength$value=" + this.stepLength + ")";
        }
    }
}
