/*
 * Wi-Fi scan sample holding an insertion-ordered map from access point address to signal
 * attributes. It also carries a partial-duplicate flag that makes PositioningManager skip the
 * scan. Instances are built through builder(), whose generic builder lets subclasses chain setters
 * and keep their own types. The constructor takes the builder's map itself, not a copy.
 */
package com.bramerel.positioning.positioning;

import java.util.LinkedHashMap;
import java.util.Set;

public class WifiReading extends SensorSample {
    public LinkedHashMap<MacAddress, SignalAttributes> macSignalMap;
    public boolean partialDuplicated;

    public WifiReading(WifiReadingBuilder<?, ?> b) {
        super(b);
        this.macSignalMap = WifiReadingBuilder.getMacSignalMap(b);
        this.partialDuplicated = WifiReadingBuilder.isPartialDuplicated(b);
    }

    public static WifiReadingBuilder<?, ?> builder() {
        return new WifiReading.WifiReadingImpl();
    }

    @Override
    public SensorType getType() {
        return SensorType.Wifi;
    }

    /**
     * Returns the map's live key view, in insertion order.
     */
    public Set<MacAddress> getMacAddresses() {
        return this.macSignalMap.keySet();
    }

    public boolean isPartialDuplicated() {
        return this.partialDuplicated;
    }

    public void setPartialDuplicated(boolean partialDuplicated) {
        this.partialDuplicated = partialDuplicated;
    }

    /**
     * The lookup uses MacAddress equality, which compares only the address string. An address not
     * in the scan gives null.
     */
    public SignalAttributes getSignalAttributes(MacAddress macAddress) {
        return this.macSignalMap.get(macAddress);
    }

    /**
     * The builder that builder() returns; build passes itself to the WifiReading constructor.
     */
    public static final class WifiReadingImpl extends WifiReading.WifiReadingBuilder<WifiReading, WifiReading.WifiReadingImpl> {
        public WifiReadingImpl() {
        }

        @Override
        public WifiReading.WifiReadingImpl self() {
            return this;
        }

        @Override
        public WifiReading build() {
            return new WifiReading(this);
        }
    }

    /**
     * C is the type that build returns and B is the concrete builder. self lets the setters
     * declared here return B, so chains keep the subclass's setters.
     */
    public abstract static class WifiReadingBuilder<C extends WifiReading, B extends WifiReading.WifiReadingBuilder<C, B>> extends SensorSample.SensorSampleBuilder<C, B> {
        public LinkedHashMap<MacAddress, SignalAttributes> macSignalMap;
        public boolean partialDuplicated;

        public WifiReadingBuilder() {
        }

        /**
         * Raw-typed accessors that the WifiReading constructor uses to read the builder's fields.
         */
        public static LinkedHashMap getMacSignalMap(WifiReadingBuilder b) {
            return b.macSignalMap;
        }

        public static boolean isPartialDuplicated(WifiReadingBuilder b) {
            return b.partialDuplicated;
        }

        @Override
        public abstract B self();

        public abstract C build();

        @Override
        public String toString() {
            return "WifiReading.WifiReadingBuilder(super=" + super.toString() + ", macAddressSignalAttributesMap=" + this.macSignalMap + ", isPartialDuplicated=" + this.partialDuplicated + ")";
        }

        public B setMacSignalMap(LinkedHashMap<MacAddress, SignalAttributes> macSignalMap) {
            this.macSignalMap = macSignalMap;
            return this.self();
        }

        public B setPartialDuplicated(boolean partialDuplicated) {
            this.partialDuplicated = partialDuplicated;
            return this.self();
        }
    }

    public static class SignalAttributes {
        public Integer rssi;

        /**
         * Only rssi is kept; channel, centre frequency and bandwidth are accepted and discarded.
         */
        public SignalAttributes(Integer rssi, Integer channel, Long centerFrequency, Long bandwidth) {
            this.rssi = rssi;
        }

        public Integer getRssi() {
            return this.rssi;
        }
    }
}
