/*
 * Concrete magnetic-field sample that adds an integer accuracy to the values array inherited from
 * MagneticFieldUncalibratedReading and reports SensorType.MagneticField. builder returns a
 * MagneticFieldReadingBuilderImpl. Setters at every builder level return that same impl type
 * through self. build passes the impl up the constructor chain, and each level reads its own
 * private builder field from it.
 */
package com.bramerel.positioning.positioning;

public class MagneticFieldReading extends MagneticFieldUncalibratedReading {
    private final int accuracy;

    public MagneticFieldReading(MagneticFieldReadingBuilder<?, ?> b) {
        super(b);
        this.accuracy = b.accuracy;
    }

    public static MagneticFieldReadingBuilder<?,?> builder(){
        return new MagneticFieldReading.MagneticFieldReadingBuilderImpl();
    }

    @Override
    public SensorType getType()
    {
        return SensorType.MagneticField;
    }

    public static final class MagneticFieldReadingBuilderImpl extends MagneticFieldReadingBuilder<MagneticFieldReading, MagneticFieldReadingBuilderImpl> {
        public MagneticFieldReadingBuilderImpl() {
        }

        @Override
        public MagneticFieldReading build() {
            return new MagneticFieldReading(this);
        }

        @Override
        public MagneticFieldReadingBuilderImpl self() {
            return this;
        }
    }

    /**
     * C is the product type and B the concrete builder type. This lets setAccuracy and the
     * inherited setValues both return B, so calls chain in any order before build. Unset fields
     * keep their defaults: accuracy 0 and a null array.
     */
    public abstract static class MagneticFieldReadingBuilder<C extends MagneticFieldReading, B extends MagneticFieldReadingBuilder<C, B>> extends MagneticFieldUncalibratedReading.MagneticFieldUncalibratedReadingBuilder<C, B> {
        private int accuracy;

        @Override
        public String toString() {
            return "MagneticFieldReading.MagneticFieldReadingBuilder(super=" + super.toString() + ", accuracy=" + accuracy + ")";
        }

        public B setAccuracy(int accuracy) {
            this.accuracy = accuracy;
            return self();
        }

        @Override
        public abstract C build();

        @Override
        public abstract B self();
    }
}
