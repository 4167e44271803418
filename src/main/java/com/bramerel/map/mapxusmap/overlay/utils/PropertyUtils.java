/*
 * Builds opacity properties as match expressions over a feature property. Features whose key
 * equals the current building-floor key or the outdoor key "-" get 1, and all others get the
 * fallback. For example, with b1 and L2, "b1-L2" and "-" give 1, while "b1-L1" gives the fallback.
 */
package com.bramerel.map.mapxusmap.overlay.utils;

import com.mapbox.mapboxsdk.style.layers.PropertyValue;

import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.expressions.Expression.match;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineOpacity;

public class PropertyUtils {


    public static PropertyValue getStartEndLayerOpacityProperty(String buildingId, String floor) {
        return iconOpacity(match(get("maphive-building-floor"),
                literal(0.3f),
                stop("-", 1.0f),
                stop(buildingId + "-" + floor, 1.0f)));
    }

    /**
     * Off-floor connectors get 0, so only connectors on the current floor and outdoors show.
     */
    public static PropertyValue getConnectorLayerOpacityProperty(String buildingId, String floor) {
        return iconOpacity(match(get("maphive-building-floor"),
                literal(0.0f),
                stop("-", 1.0f),
                stop(buildingId + "-" + floor, 1.0f)));
    }

    /**
     * hideNotCurrentFloor picks 0, which hides off-floor icons, instead of 0.3, which dims them.
     */
    public static PropertyValue getSymbolLayerOpacityProperty(String buildingId, String floor, boolean hideNotCurrentFloor) {
        return iconOpacity(match(get("maphive-building-floor"),
                literal(hideNotCurrentFloor ? 0.0f : 0.3f),
                stop("-", 1.0f),
                stop(buildingId + "-" + floor, 1.0f)));
    }

    public static PropertyValue getLineLayerOpacityProperty(String buildingId, String floor, boolean hideNotCurrentFloor) {
        return lineOpacity(match(get("maphive-building-floor"),
                literal(hideNotCurrentFloor ? 0.0f : 0.3f),
                stop("-", 1),
                stop(buildingId + "-" + floor, 1)));
    }


    /**
     * Gives full opacity only to the feature whose "sequence" equals index; every other line is
     * drawn at 0.3.
     */
    public static PropertyValue getLineSequenceLayerOpacityProperty(int index) {
        return lineOpacity(match(get("sequence"),
                literal(0.3f),
                stop(index, 1)));
    }


    /**
     * Overload by sequence index: the matching connector shows and all others get 0.
     */
    public static PropertyValue getConnectorLayerOpacityProperty(int index) {
        return iconOpacity(match(get("sequence"),
                literal(0.0f),
                stop(index, 1)));
    }






}
