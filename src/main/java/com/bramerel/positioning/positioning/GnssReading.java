/*
 * Sensor sample holding a list of raw GNSS measurements and reporting the Gnss sensor type. It is
 * built through builder(): the concrete builder collects the shared sample fields through
 * inherited setters and the list through gnssMeasurements, and build passes the builder itself to
 * the constructor.
 */
package com.bramerel.positioning.positioning;

import android.location.GnssMeasurement;

import java.util.List;

public class GnssReading extends SensorSample {

    public List<GnssMeasurement> gnssMeasurements;

    /**
     * Hands the builder to the superclass constructor first, then keeps the same list reference
     * the builder holds, so later changes to that list show through the reading.
     */
    public GnssReading(GnssReadingBuilder<?, ?> b) {
        super(b);
        this.gnssMeasurements = b.gnssMeasurements;
    }

    public static GnssReadingBuilder<?, ?> builder(){
        return new GnssReadingBuilderImpl();
    }

    @Override
    public SensorType getType() {
        return SensorType.Gnss;
    }

    public List<GnssMeasurement> getGnssMeasurements() {
        return gnssMeasurements;
    }

    /**
     * Self-typed builder: B lets setters inherited from SensorSampleBuilder return the concrete
     * builder, so a chain can still call gnssMeasurements and build.
     */
    public static abstract class GnssReadingBuilder<C extends GnssReading, B extends GnssReadingBuilder<C, B>> extends SensorSample.SensorSampleBuilder<C, B> {

        public List<GnssMeasurement> gnssMeasurements;

        public B gnssMeasurements(List<GnssMeasurement> gnssMeasurements){
            this.gnssMeasurements = gnssMeasurements;
            return self();
        }


        public abstract C build();

        @Override
        public abstract B self();

        public String toString() {
            return "GnssReading.GnssReadingBuilder(super=" + super.toString() + ", gnssMeasurements=" + this.gnssMeasurements + ")";
        }
    }

    /**
     * Concrete builder for this sample; self returns this, which closes the self-typed chain so
     * every setter hands back this same builder.
     */
    public static final class GnssReadingBuilderImpl extends GnssReadingBuilder<GnssReading, GnssReadingBuilderImpl>{
        @Override
        public GnssReading build() {
            return new GnssReading(this);
        }

        @Override
        public GnssReadingBuilderImpl self() {
            return this;
        }
    }

}
