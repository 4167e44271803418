/*
 * Holds string IDs and numeric settings for the map location layers, grouped as layer IDs, icon
 * image IDs, the source ID and feature property keys, plus intervals and timeouts in milliseconds.
 * LAYER_IDS collects the layer IDs into a single array for code that works on all of them
 * together.
 */
package com.bramerel.map.mapxusmap;

public final class LocationLayerConstants {
    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its static fields.
     */
    private LocationLayerConstants() {
    }

    /**
     * The five layer IDs share the "bramerel-location" prefix and are also listed in LAYER_IDS.
     */
    public static final String SHADOW_LAYER_ID = "bramerel-location-shadow";
    public static final String LAYER_ID = "bramerel-location-layer";
    public static final String STROKE_LAYER_ID = "bramerel-location-stroke-layer";
    public static final String ACCURACY_LAYER_ID = "bramerel-location-accuracy-layer";
    public static final String BEARING_LAYER_ID = "bramerel-location-bearing-layer";

    /**
     * Image IDs for icons, kept separate from the layer IDs above even where the names match
     * closely.
     */
    public static final String ICON_ID = "bramerel-location-icon";
    public static final String STROKE_ICON_ID = "bramerel-location-stroke-icon";
    public static final String STALE_ICON_ID = "bramerel-location-stale-icon";
    public static final String BACKGROUND_STALE_ICON_ID = "bramerel-location-background-stale-icon";
    public static final String SHADOW_ICON_ID = "bramerel-location-shadow-icon";
    public static final String BEARING_ICON_ID = "bramerel-location-bearing-icon";

    public static final int FULL_PERCENT = 100;

    /**
     * Values ending in _MS are durations in milliseconds.
     */
    public static final long FAST_INTERVAL_MS = 750;

    public static final long SLOW_INTERVAL_MS = 1000;

    public static final long QUICK_ANIMATION_MS = 250;

    public static final long STALE_TIMEOUT_MS = 750;

    public static final long LONG_TIMEOUT_MS = 1250;

    public static final double MAX_DISTANCE = 500000;

    /**
     * The only source ID declared here.
     */
    public static final String SOURCE_ID = "bramerel-location-source";

    /**
     * Keys for properties stored on location features, each using the "bramerel-property" prefix.
     */
    public static final String GPS_BEARING_PROPERTY = "bramerel-property-gps-bearing";
    public static final String COMPASS_BEARING_PROPERTY = "bramerel-property-compass-bearing";
    public static final String LOCATION_STALE_PROPERTY = "bramerel-property-location-stale";
    public static final String ACCURACY_RADIUS_PROPERTY = "bramerel-property-accuracy-radius";
    public static final String ACCURACY_COLOR_PROPERTY = "bramerel-property-accuracy-color";
    public static final String ACCURACY_ALPHA_PROPERTY = "bramerel-property-accuracy-alpha";
    public static final String FOREGROUND_ICON_OFFSET_PROPERTY = "bramerel-property-foreground-icon-offset";
    public static final String SHADOW_ICON_OFFSET_PROPERTY = "bramerel-property-shadow-icon-offset";

    public static final String FOREGROUND_ICON_PROPERTY = "bramerel-property-foreground-icon";
    public static final String BACKGROUND_ICON_PROPERTY = "bramerel-property-background-icon";
    public static final String FOREGROUND_STALE_ICON_PROPERTY = "bramerel-property-foreground-stale-icon";
    public static final String BACKGROUND_STALE_ICON_PROPERTY = "bramerel-property-background-stale-icon";
    public static final String SHADOW_ICON_PROPERTY = "bramerel-property-shadow-icon";

    // Indoor
    public static final String FLOOR_PROPERTY = "bramerel-property-location-floor";
    /**
     * The building and floor keys belong to the indoor group together with FLOOR_PROPERTY.
     */
    public static final String BUILDING_PROPERTY = "bramerel-property-location-building";
    public static final String BUILDING_FLOOR_PROPERTY = "bramerel-property-location-building-floor";

    /**
     * Holds all five layer IDs declared above, from SHADOW_LAYER_ID first to BEARING_LAYER_ID
     * last; a new layer ID constant is not in this array unless it is also added here.
     */
    public static final String[] LAYER_IDS = new String[]{
            SHADOW_LAYER_ID,
            LAYER_ID,
            STROKE_LAYER_ID,
            ACCURACY_LAYER_ID,
            BEARING_LAYER_ID
    };
}
