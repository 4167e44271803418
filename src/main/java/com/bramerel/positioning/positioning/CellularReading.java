/*
 * Sensor sample that carries an untyped array of cellular values. newBuilder returns the concrete
 * builder, setValues stores the array, and build passes the builder to the constructor, which
 * takes the base fields and the array reference. getType always reports Cellular.
 */
package com.bramerel.positioning.positioning;

import java.util.Arrays;

public class CellularReading extends SensorSample {

    public Object[] values;

    public static CellularReadingBuilder<?, ?> newBuilder() {
        return new CellularReadingBuilderImpl();
    }

    public CellularReading(final CellularReadingBuilder<?, ?> b) {
        super(b);
        this.values = b.values;
    }

    @Override
    public SensorType getType() {
        return SensorType.Cellular;
    }

    /**
     * B is the builder's own concrete type, so setValues can return self() and chained calls keep
     * the subclass type.
     */
    public static abstract class CellularReadingBuilder<C extends CellularReading, B extends CellularReadingBuilder<C, B>> extends SensorSampleBuilder<C, B> {
        public Object[] values;

        public B setValues(Object[] values) {
            this.values = values;
            return self();
        }

        @Override
        public abstract B self();

        public abstract C build();

        @Override
        public String toString() {
            // deepToString prints nested arrays element by element instead of as identity hashes.
            return "CellularReading.CellularReadingBuilder(super=" + super.toString() + ", values=" + Arrays.deepToString(this.values) + ")";
        }
    }

    public static final class CellularReadingBuilderImpl extends CellularReadingBuilder<CellularReading, CellularReadingBuilderImpl> {
        public CellularReadingBuilderImpl() {
        }

        @Override
        public CellularReadingBuilderImpl self() {
            return this;
        }

        @Override
        public CellularReading build() {
            return new CellularReading(this);
        }
    }

}
