/*
 * Concrete pressure sample that adds a float values array and an integer accuracy to SensorSample
 * and reports SensorType.Pressure. builder returns a PressureReadingBuilderImpl. Each setter
 * stores its field and returns self, so calls chain in any order. build hands the builder to the
 * constructor, which takes the array reference and the accuracy from it.
 */
package com.bramerel.positioning.positioning;

import java.util.Arrays;

public class PressureReading extends SensorSample {

    private final float[] values;

    private final int accuracy;

    public PressureReading(PressureReadingBuilder<?, ?> b) {
        super(b);
        this.values = b.values;
        this.accuracy = b.accuracy;
    }

    public static PressureReadingBuilder<?,?> builder(){
        return new PressureReading.PressureReadingBuilderImpl();
    }

    @Override
    public SensorType getType()
    {
        return SensorType.Pressure;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes this reading as
     * well.
     */
    public float[] getValues() {
        return values;
    }

    public static final class PressureReadingBuilderImpl extends PressureReadingBuilder<PressureReading, PressureReadingBuilderImpl> {
        public PressureReadingBuilderImpl() {
        }

        @Override
        public PressureReading build() {
            return new PressureReading(this);
        }

        @Override
        public PressureReadingBuilderImpl self() {
            return this;
        }
    }

    /**
     * C is the product and B the concrete builder returned by every setter. A field whose setter
     * is never called keeps its default: a null array or accuracy 0.
     */
    public abstract static class PressureReadingBuilder<C extends PressureReading, B extends PressureReadingBuilder<C, B>> extends SensorSample.SensorSampleBuilder<C, B> {
        private float[] values;
        private int accuracy;

        @Override
        public String toString() {
            return "PressureReading.PressureReadingBuilder(super=" + super.toString() + ", values=" + Arrays.toString(values)
                    + ", accuracy=" + accuracy + ")";
        }

        public B setAccuracy(int accuracy) {
            this.accuracy = accuracy;
            return self();
        }

        public B setValues(float[] values) {
            this.values = values;
            return self();
        }

        @Override
        public abstract C build();

        @Override
        public abstract B self();
    }

}
