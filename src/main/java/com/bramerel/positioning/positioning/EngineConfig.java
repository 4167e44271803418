package com.bramerel.positioning.positioning;

/**
 * Settings of PositioningManager's pressure floor-change hook: the pressure change that counts as
 * one floor (hPa; about 1 hPa per 8 m of height near sea level, so 0.35 hPa is some 3 m) and the
 * number of readings averaged before comparing.
 */
public class EngineConfig {

    private final double floorPressureDelta;
    private final int windowSize;

    public EngineConfig(double floorPressureDelta, int windowSize) {
        this.floorPressureDelta = floorPressureDelta;
        this.windowSize = windowSize;
    }

    public double getFloorPressureDelta() {
        return floorPressureDelta;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public static EngineConfigBuilder builder() {
        return new EngineConfigBuilder();
    }

    public static class EngineConfigBuilder {
        private double floorPressureDelta = 0.35;
        private int windowSize = 10;

        public EngineConfigBuilder floorPressureDelta(double floorPressureDelta) {
            this.floorPressureDelta = floorPressureDelta;
            return this;
        }

        public EngineConfigBuilder windowSize(int windowSize) {
            this.windowSize = windowSize;
            return this;
        }

        public EngineConfig build() {
            return new EngineConfig(floorPressureDelta, windowSize);
        }
    }
}
