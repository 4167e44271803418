// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.style.layers.Property): the property constants this project names.
package com.mapbox.mapboxsdk.style.layers;

/**
 * Layout and paint property values as strings; several share one text, such as LINE_JOIN_ROUND and
 * LINE_CAP_ROUND.
 */
public final class Property {
    private Property() {
    }

    public static final String VISIBLE = "visible";
    public static final String NONE = "none";
    public static final String LINE_JOIN_ROUND = "round";
    public static final String LINE_JOIN_BEVEL = "bevel";
    public static final String LINE_JOIN_MITER = "miter";
    public static final String LINE_CAP_ROUND = "round";
    public static final String LINE_CAP_BUTT = "butt";
    public static final String LINE_CAP_SQUARE = "square";
    public static final String ICON_ANCHOR_CENTER = "center";
    public static final String ICON_ANCHOR_BOTTOM = "bottom";
    public static final String ICON_ANCHOR_TOP = "top";
    public static final String ICON_ROTATION_ALIGNMENT_MAP = "map";
    public static final String ICON_ROTATION_ALIGNMENT_VIEWPORT = "viewport";
    public static final String SYMBOL_PLACEMENT_POINT = "point";
    public static final String SYMBOL_PLACEMENT_LINE = "line";
    public static final String CIRCLE_PITCH_ALIGNMENT_MAP = "map";
    public static final String CIRCLE_PITCH_ALIGNMENT_VIEWPORT = "viewport";
}
