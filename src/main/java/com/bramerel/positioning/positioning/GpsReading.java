/*
 * Sensor sample wrapping one Android Location and reporting the GPS sensor type; builder() returns
 * a concrete builder whose location setter and build feed the constructor, which passes the
 * builder to the superclass before copying the location.
 */
package com.bramerel.positioning.positioning;

import android.location.Location;

public class GpsReading extends SensorSample {

    public Location location;

    public GpsReading(GpsReadingBuilder<?, ?> b) {
        super(b);
        this.location = b.location;
    }

    public static GpsReadingBuilder<?, ?> builder(){
        return new GpsReadingBuilderImpl();
    }

    @Override
    public SensorType getType() {
        return SensorType.GPS;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * B is the concrete builder type, so inherited setters return it and a chain can still reach
     * location and build.
     */
    public static abstract class GpsReadingBuilder<C extends GpsReading, B extends GpsReadingBuilder<C, B>> extends SensorSample.SensorSampleBuilder<C, B> {

        public Location location;

        public B location(Location location){
            this.location = location;
            return self();
        }


        public abstract C build();

        @Override
        public abstract B self();

        public String toString() {
            return "GpsReading.GpsReadingBuilder(super=" + super.toString() + ", location=" + this.location + ")";
        }
    }

    /**
     * self returns this, so every setter hands back this same builder.
     */
    public static final class GpsReadingBuilderImpl extends GpsReadingBuilder<GpsReading, GpsReadingBuilderImpl>{
        @Override
        public GpsReading build() {
            return new GpsReading(this);
        }

        @Override
        public GpsReadingBuilderImpl self() {
            return this;
        }
    }

}
