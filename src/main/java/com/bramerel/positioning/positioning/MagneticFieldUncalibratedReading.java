/*
 * Abstract base for magnetic-field samples that holds a float values array on top of SensorSample.
 * Its builder stores the array and returns self, so subclasses keep their own builder type through
 * the chain. The stored array is the same object passed to setValues; no copy is made.
 */
package com.bramerel.positioning.positioning;

import java.util.Arrays;

public abstract class MagneticFieldUncalibratedReading extends SensorSample {

    private final float[] values;

    public MagneticFieldUncalibratedReading(MagneticFieldUncalibratedReadingBuilder<?, ?> b) {
        super(b);
        this.values = b.values;
    }

    public abstract static class MagneticFieldUncalibratedReadingBuilder<C extends MagneticFieldUncalibratedReading, B extends MagneticFieldUncalibratedReadingBuilder<C, B>> extends SensorSample.SensorSampleBuilder<C, B> {
        private float[] values;

        @Override
        public String toString() {
            return "MagneticFieldUncalibratedReading.MagneticFieldUncalibratedReadingBuilder(super=" + super.toString() + ", values=" + Arrays.toString(values) + ")";
        }

        public B setValues(float[] values) {
            this.values = values;
            return self();
        }

        @Override
        public abstract B self();
    }

}
