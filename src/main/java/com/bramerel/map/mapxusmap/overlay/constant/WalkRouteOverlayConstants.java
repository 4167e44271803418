/*
 * Holds the shared keys and numbers for the walking-route overlay: ids of map layers and sources,
 * icon names, feature property keys, connector type names and coordinate indexes. Every member is
 * static, so any class reads them without an instance. The indoor layer ids appear twice, once as
 * single constants and once gathered in WALK_OVERLAY_LAYERS.
 */
package com.bramerel.map.mapxusmap.overlay.constant;

public class WalkRouteOverlayConstants {

    /**
     * Unlike most members here this one is not final, so code can reassign it at run time, and
     * every later reader sees the new value.
     */
    public static String OVERLAY_BELOW_LAYER_ID = "bramerel-location-accuracy-layer";
    /**
     * The two sign values have equal size and opposite sign, so each can be told from the other by
     * its sign alone.
     */
    public static final int SIGN_UPSTAIRS = 100;
    public static final int SIGN_DOWNSTAIRS = -100;

    /**
     * Line layer
     */
    public static final String INDOOR_LINE = "indoor_line";
    public static final String OUTDOOR_LINE = "outdoor_line";

    /**
     * The id of the line layer
     */
    public static final String ROUTE_INDOOR_LINE_LAYER_NAME = "maphive-route-indoor-line-layer";
    public static final String ROUTE_LINE_SOURCE_NAME = "maphive-route-line-source";

    public static final String ROUTE_INDOOR_CONNECTOR_LAYER_NAME = "maphive-route-indoor-connector-layer";
    public static final String ROUTE_CONNECTOR_SOURCE_NAME = "maphive-route-connector-source";
    /**
     * Connector type names. Each of the four has an up and a down icon name below, while the
     * building gate has a single icon name.
     */
    public static final String TYPE_STAIRS = "stairs";
    public static final String TYPE_RAMP = "ramp";
    public static final String TYPE_ESCALATOR = "escalator";
    public static final String TYPE_ELEVATOR = "elevator";

    /**
     * The image is used when displaying indoor connector points.
     */
    public static final String CONNECTOR_ICON_NAME_STAIRS_UP = "stairs_up";
    public static final String CONNECTOR_ICON_NAME_STAIRS_DOWN = "stairs_down";
    public static final String CONNECTOR_ICON_NAME_RAMP_UP = "ramp_up";
    public static final String CONNECTOR_ICON_NAME_RAMP_DOWN = "ramp_down";
    public static final String CONNECTOR_ICON_NAME_ELEVATOR_UP = "elevator_up";
    public static final String CONNECTOR_ICON_NAME_ELEVATOR_DOWN = "elevator_down";
    public static final String CONNECTOR_ICON_NAME_ESCALATOR_UP = "escalator_up";
    public static final String CONNECTOR_ICON_NAME_ESCALATOR_DOWN = "escalator_down";
    public static final String CONNECTOR_ICON_NAME_BUILDING_GATE = "building_gate";

    public static final String ROUTE_INDOOR_ARROW_LAYER_NAME = "maphive-route-indoor-arrow-layer";
    public static final String ROUTE_INDOOR_ARROW_ICON_NAME = "east-blue-arrow-01";


    /**
     * The id of the indoor route start point marking layer
     */
    public static final String ROUTE_INDOOR_START_LAYER_NAME = "maphive-route-indoor-start-layer";
    public static final String ROUTE_START_SOURCE_NAME = "maphive-route-start-source";
    public static final String ROUTE_INDOOR_START_ICON_NAME = "start-marker";

    /**
     * The id of the indoor route end point marking layer
     */
    public static final String ROUTE_INDOOR_END_LAYER_NAME = "maphive-route-indoor-end-layer";
    public static final String ROUTE_END_SOURCE_NAME = "maphive-route-end-source";
    public static final String ROUTE_INDOOR_END_ICON_NAME = "end-marker";

    /**
     * Gathers all seven indoor layer ids in one array. The last two entries are written as
     * literals that match ROUTE_START_INDOOR_SUPPLEMENT_LINE_LAYER_NAME and
     * ROUTE_END_INDOOR_SUPPLEMENT_LINE_LAYER_NAME, so renaming either constant must be repeated
     * here. The field is not final, and the array can be changed element by element.
     */
    public static String[] WALK_OVERLAY_LAYERS = {ROUTE_INDOOR_LINE_LAYER_NAME,
            ROUTE_INDOOR_CONNECTOR_LAYER_NAME,
            ROUTE_INDOOR_ARROW_LAYER_NAME,
            ROUTE_INDOOR_START_LAYER_NAME, ROUTE_INDOOR_END_LAYER_NAME, "maphive-route-indoor-start-supplement-line-layer", "maphive-route-indoor-end-supplement-line-layer"};

    /**
     * Sequence property
     */
    public static final String PROPERTY_SEQUENCE = "sequence";
    /**
     * floor property
     */
    public static final String FLOOR_PROPERTY = "maphive-floor";

    /**
     * buildingId property
     */
    public static final String BUILDINGID_PROPERTY = "maphive-buildingId";

    /**
     * connector type icon name property
     */
    public static final String CONNECTOR_TYPE_ICON_PROPERTY = "maphive-connector-type-icon";


    public static final int POINT_COORDINATE_LNG_INDEX = 0; // Coordinate array [lng, lat] index
    public static final int POINT_COORDINATE_LAT_INDEX = 1; // Coordinate array [lng, lat] index

    public static final String ROUTE_START_SUPPLEMENT_LINE_SOURCE_NAME = "maphive-route-start-supplement-line-source";
    public static final String ROUTE_END_SUPPLEMENT_LINE_SOURCE_NAME = "maphive-route-end-supplement-line-source";

    public static final String ROUTE_START_INDOOR_SUPPLEMENT_LINE_LAYER_NAME = "maphive-route-indoor-start-supplement-line-layer";
    public static final String ROUTE_END_INDOOR_SUPPLEMENT_LINE_LAYER_NAME = "maphive-route-indoor-end-supplement-line-layer";

    /**
     * Like FLOOR_PROPERTY and BUILDINGID_PROPERTY, these property keys carry the maphive- prefix.
     * LINE_COLOR joins its last word with an underscore where the others use hyphens, so the exact
     * text must be matched when reading the property.
     */
    public static final String LINE_COLOR = "maphive-line_color";

    public static final String BUILDINGID_FLOOR_PROPERTY = "maphive-building-floor";
}
