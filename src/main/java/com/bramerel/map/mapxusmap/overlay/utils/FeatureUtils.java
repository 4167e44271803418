/*
 * Builds GeoJSON features for the route layers and tags each one with its building, its floor and
 * a combined "building-floor" key that the style expressions match on. Null building or floor
 * values become empty strings, so outdoor features get the key "-" and the "outdoor_line" colour
 * category.
 */
package com.bramerel.map.mapxusmap.overlay.utils;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint;

import java.util.List;

public class FeatureUtils {

    /**
     * For example, ("b1", null) gives "b1-" and (null, null) gives "-", the key PropertyUtils
     * keeps fully opaque.
     */
    public static String getBuildingIdFloor(String buildingId, String floor) {
        if (buildingId == null) {
            buildingId = "";
        }
        if (floor == null) {
            floor = "";
        }
        return buildingId + "-" + floor;
    }

    public static String getBuildingId(String buildingId) {
        if (buildingId == null) {
            return "";
        } else {
            return buildingId;
        }
    }


    public static String getFloor(String floor) {
        if (floor == null) {
            return "";
        } else {
            return floor;
        }
    }

    /**
     * buildingId must be non-null, which the callers ensure through getBuildingId; an empty id
     * marks the feature as outdoor and any other id marks it as indoor.
     */
    public static Feature createFeature(Feature feature, String buildingId, String floor) {
        feature.addStringProperty("maphive-buildingId", buildingId);
        feature.addStringProperty("maphive-floor", floor);
        feature.addStringProperty("maphive-building-floor", buildingId + "-" + floor);
        if (buildingId.isEmpty()) {
            feature.addStringProperty("maphive-line_color", "outdoor_line");
        } else {
            feature.addStringProperty("maphive-line_color", "indoor_line");
        }
        return feature;
    }


    public static Feature createLineFeature(List<Point> pointList, InstructionDto instructionDto) {
        // The line follows pointList in the given order; the points carry longitude first, as
        // GeoJSON needs.
        return createFeature(Feature.fromGeometry(LineString.fromLngLats(pointList)), FeatureUtils.getBuildingId(instructionDto.getBuildingId()), FeatureUtils.getFloor(instructionDto.getFloor()));
    }


    public static Feature createStartEndFeature(RoutePlanningPoint routePlanningPoint) {
        // GeoJSON points take longitude before latitude, so the order here is lon, lat.
        return createFeature(Feature.fromGeometry(Point.fromLngLat(routePlanningPoint.getLon(), routePlanningPoint.getLat())), FeatureUtils.getBuildingId(routePlanningPoint.getBuildingId()), FeatureUtils.getFloor(routePlanningPoint.getFloor()));
    }


    /**
     * The icon property is set only for the eight type and sign pairs, with 100 meaning up and
     * -100 meaning down. Any other sign or type leaves it absent, so the connector layer's icon
     * expression finds no name.
     */
    public static Feature createConnectorFeature(double lat, double lon, InstructionDto instructionDto, int sign, String indoorType) {
        Feature feature = createFeature(Feature.fromGeometry(Point.fromLngLat(lon, lat)), FeatureUtils.getBuildingId(instructionDto.getBuildingId()), FeatureUtils.getFloor(instructionDto.getFloor()));
        // A null type skips the icon lookup and keeps only the location tags.
        if (indoorType != null) {
            if (indoorType.equals("elevator") && sign == 100) {
                feature.addStringProperty("maphive-connector-type-icon", "elevator_up");
            } else if (indoorType.equals("elevator") && sign == -100) {
                feature.addStringProperty("maphive-connector-type-icon", "elevator_down");

            } else if (indoorType.equals("escalator") && sign == 100) {
                feature.addStringProperty("maphive-connector-type-icon", "escalator_up");
            } else if (indoorType.equals("escalator") && sign == -100) {
                feature.addStringProperty("maphive-connector-type-icon", "escalator_down");
            } else if (indoorType.equals("ramp") && sign == 100) {
                feature.addStringProperty("maphive-connector-type-icon", "ramp_up");
            } else if (indoorType.equals("ramp") && sign == -100) {
                feature.addStringProperty("maphive-connector-type-icon", "ramp_down");
            } else if (indoorType.equals("stairs") && sign == 100) {
                feature.addStringProperty("maphive-connector-type-icon", "stairs_up");
            } else if (indoorType.equals("stairs") && sign == -100) {
                feature.addStringProperty("maphive-connector-type-icon", "stairs_down");
            }
        }

        return feature;
    }


}
