/*
 * Sensor sample tagged GpsSatellite, built through the same self-typed builder pattern as the
 * other samples. newBuilder returns the concrete builder, the satellites setter returns self() for
 * chaining, and build passes the builder to the constructor, which hands it to the SensorSample
 * base.
 */
package com.bramerel.positioning.positioning;

import android.location.GpsSatellite;

public class GpsSatelliteReading extends SensorSample {

    public static GpsSatelliteReadingBuilder<?, ?> newBuilder() {
        return new GpsSatelliteReadingBuilderImpl();
    }

    public GpsSatelliteReading(final GpsSatelliteReadingBuilder<?, ?> b) {
        super(b);
    }

    @Override
    public SensorType getType() {
        return SensorType.GpsSatellite;
    }

    /**
     * C is the produced sample type and B the builder's own type, so chained setters keep the
     * subclass type.
     */
    public static abstract class GpsSatelliteReadingBuilder<C extends GpsSatelliteReading, B extends GpsSatelliteReadingBuilder<C, B>> extends SensorSampleBuilder<C, B> {
        public Iterable<GpsSatellite> satellites;

        public B satellites(Iterable<GpsSatellite> satellites) {
            this.satellites = satellites;
            return self();
        }

        @Override
        public abstract B self();

        public abstract C build();

        @Override
        public String toString() {
            // Satellites print through their own toString, under the label values.
            return "GpsSatelliteReading.GpsSatelliteReadingBuilder(super=" + super.toString() + ", values=" + this.satellites + ")";
        }
    }

    public static final class GpsSatelliteReadingBuilderImpl extends GpsSatelliteReadingBuilder<GpsSatelliteReading, GpsSatelliteReadingBuilderImpl> {
        public GpsSatelliteReadingBuilderImpl() {
        }

        @Override
        public GpsSatelliteReadingBuilderImpl self() {
            return this;
        }

        @Override
        public GpsSatelliteReading build() {
            return new GpsSatelliteReading(this);
        }
    }

}
