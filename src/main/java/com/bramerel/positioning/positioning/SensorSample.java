/*
 * Base of sensor readings. It holds a sample timestamp plus an optional system time and scanned
 * timestamp, and is built through a self-typed builder so subclass builders can chain the
 * inherited setters. Lombok @Data supplies the getters and setters used by the constructor. An
 * optional time the builder never set reads as -1.
 */
package com.bramerel.positioning.positioning;

import lombok.Data;

@Data
public abstract class SensorSample {


    private long timestamp;

    /**
     * Copies timestamp as given (0 if never set) and picks each optional time according to its Set
     * flag.
     */
    SensorSample(SensorSampleBuilder<?, ?> builder) {
        this.timestamp = builder.timestamp;
        this.setSystemTime(builder.systemTimeSet ? builder.systemTime : defaultSystemTime());
        this.setScannedTimestamp(builder.scannedTimestampSet? builder.scannedTimestamp:defaultScannedTimestamp());
    }

    public abstract SensorType getType();

    /**
     * C is the type being built and B the concrete builder; self() returns B, so chained calls
     * keep the subclass builder's type.
     */
    public static abstract class SensorSampleBuilder<C extends SensorSample, B extends SensorSampleBuilder<C, B>> {
        private long timestamp;

        /**
         * The flags record an explicit call, so an explicit 0 is kept instead of being replaced by
         * -1.
         */
        private boolean systemTimeSet;
        private long systemTime;
        private boolean scannedTimestampSet;
        private long scannedTimestamp;

        public B timestamp(final long timestamp) {
            this.timestamp = timestamp;
            return self();
        }

        public B systemTime(final long systemTime) {
            this.systemTime = systemTime;
            this.systemTimeSet = true;
            return self();
        }

        public B scannedTimestamp(final long scannedTimestamp){
            this.scannedTimestamp = scannedTimestamp;
            this.scannedTimestampSet = true;
            return self();
        }

        protected abstract B self();

        public abstract C build();

        @Override
        public String toString() {
            return "SensorReading.SensorReadingBuilder(timestamp=" + this.timestamp + ", systemTime$value=" + this.systemTime + ", scannedTimestamp$value=" + this.scannedTimestamp + ")";
        }
    }

    private long systemTime;

    public static long defaultSystemTime() {
        return -1;
    }

    private long scannedTimestamp;

    public static long defaultScannedTimestamp(){ return -1; }
}
