/*
 * A gyroscope reading that also carries an accuracy value, built through a self-typed builder
 * chain. The abstract generic builder adds the accuracy setter on top of the parent's builder, and
 * the final Impl fixes both type parameters and calls the constructor, which copies everything
 * from the builder.
 */
package com.bramerel.positioning.positioning;

/**
 * Adds an accuracy value to the gyroscope values and reports the Gyroscope type.
 */
public class GyroscopeReading extends GyroscopeUncalibratedReading {
    /**
     * Copied from the builder; 0 if setAccuracy was never called.
     */
    private final int accuracy;

    public GyroscopeReading(GyroscopeReadingBuilder<?, ?> b) {
        super(b);
        this.accuracy = b.accuracy;
    }

    /**
     * Typical use is builder().setAccuracy(3) followed by the parent's setters and build().
     */
    public static GyroscopeReadingBuilder<?, ?> builder() {
        return new GyroscopeReading.GyroscopeReadingBuilderImpl();
    }

    @Override
    public SensorType getType() {
        return SensorType.Gyroscope;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public static final class GyroscopeReadingBuilderImpl extends GyroscopeReadingBuilder<GyroscopeReading, GyroscopeReadingBuilderImpl> {
        public GyroscopeReadingBuilderImpl() {
        }

        @Override
        public GyroscopeReading build() {
            return new GyroscopeReading(this);
        }

        @Override
        public GyroscopeReadingBuilderImpl self() {
            return this;
        }
    }

    /**
     * B is the concrete builder type, so setters inherited from the parent builder return it and
     * the chain keeps access to setAccuracy.
     */
    public abstract static class GyroscopeReadingBuilder<C extends GyroscopeReading, B extends GyroscopeReadingBuilder<C, B>> extends GyroscopeUncalibratedReading.GyroscopeUncalibratedReadingBuilder<C, B> {
        private int accuracy;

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
