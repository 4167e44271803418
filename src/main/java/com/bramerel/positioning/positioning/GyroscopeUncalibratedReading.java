/*
 * Abstract sensor sample that adds a float values array to SensorSample and is built through a
 * self-typed builder chain. Subclasses supply a concrete builder whose self returns that builder,
 * so setValues hands back the subclass builder type. The constructor keeps the builder's array
 * reference and does not copy its contents.
 */
package com.bramerel.positioning.positioning;

import java.util.Arrays;

public abstract class GyroscopeUncalibratedReading extends SensorSample {

    private final float[] values;

    public GyroscopeUncalibratedReading(GyroscopeUncalibratedReadingBuilder<?, ?> b) {
        super(b);
        this.values = b.values;
    }

    public abstract static class GyroscopeUncalibratedReadingBuilder<C extends GyroscopeUncalibratedReading, B extends GyroscopeUncalibratedReading.GyroscopeUncalibratedReadingBuilder<C, B>> extends SensorSample.SensorSampleBuilder<C, B> {
        private float[] values;

        @Override
        public String toString() {
            return "GyroscopeUncalibratedReading.GyroscopeUncalibratedReadingBuilder(super=" + super.toString() + ", values=" + Arrays.toString(values) + ")";
        }

        public B setValues(float[] values) {
            this.values = values;
            return self();
        }

        @Override
        public abstract B self();
    }
}
