/*
 * Static helpers that move the camera and change layer opacity for one instruction of a walk
 * route. selectInstruction switches the map floor when needed, frames the instruction's indoor
 * points through zoomToSpan, and then calls updateSelectLineStyle, which sets the line and
 * connector layer properties from the instruction index. getCurrentInstructionCoordinates is the
 * slicing rule that DataSourceHelper uses to build its line features.
 */
package com.bramerel.map.mapxusmap.overlay.utils;

import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto;
import com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Camera and highlight helpers of the walk route overlay.
 */
public final class WalkRouteOverlayUtils {

    /**
     * Padding around the framed box, in pixels, passed to newLatLngBounds.
     */
    private static final int SPAN_PADDING = 80;

    private WalkRouteOverlayUtils() {
    }

    /**
     * Frames the route's points on one building floor: the box around them, or the point itself.
     */
    public static void zoomToSpan(Map<String, List<LatLng>> floorLatLngMap, String buildingId, String floor, MapboxMap mapboxMap) {
        // Points are looked up by FeatureUtils' combined building-and-floor key, so callers must
        // build the map with the same key function.
        List<LatLng> points = floorLatLngMap.get(FeatureUtils.getBuildingIdFloor(buildingId, floor));
        if (points == null || points.isEmpty()) {
            return;
        }
        // A single point would give a box of zero size, so the camera only re-centres on it and
        // keeps its zoom.
        if (points.size() == 1) {
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLng(points.get(0)));
            return;
        }
        LatLngBounds bounds = new LatLngBounds.Builder().includes(points).build();
        mapboxMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, SPAN_PADDING));
    }

    /**
     * Highlights the instruction's part of the line and its connector; the rest is faded.
     */
    public static void updateSelectLineStyle(InstructionDto instructionDto, MapboxMap mapboxMap, int index) {
        // Each layer is changed only if it exists, so a call made before the overlay's layers are
        // added changes nothing.
        if (instructionDto == null || mapboxMap.getStyle() == null) {
            return;
        }
        Layer line = mapboxMap.getStyle().getLayer(WalkRouteOverlayConstants.ROUTE_INDOOR_LINE_LAYER_NAME);
        if (line != null) {
            line.setProperties(PropertyUtils.getLineSequenceLayerOpacityProperty(index));
        }
        Layer connector = mapboxMap.getStyle().getLayer(WalkRouteOverlayConstants.ROUTE_INDOOR_CONNECTOR_LAYER_NAME);
        if (connector != null) {
            connector.setProperties(PropertyUtils.getConnectorLayerOpacityProperty(index));
        }
    }

    /**
     * Shows the instruction: its floor, its points framed, its part highlighted.
     */
    public static void selectInstruction(InstructionDto instructionDto, int index, BramerelMap bramerelMap, MapboxMap mapboxMap) {
        if (instructionDto == null) {
            return;
        }
        // The floor is switched only when it differs from the current one; a null floor leaves the
        // map floor unchanged.
        if (instructionDto.getFloor() != null && !instructionDto.getFloor().equals(bramerelMap.getCurrentFloor())) {
            bramerelMap.switchFloor(instructionDto.getFloor());
        }
        if (instructionDto.getIndoorPoints() != null && !instructionDto.getIndoorPoints().isEmpty()) {
            List<LatLng> points = new ArrayList<>();
            for (com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng p : instructionDto.getIndoorPoints()) {
                points.add(new LatLng(p.getLat(), p.getLon()));
            }
            // A one-entry map under the same building-floor key lets zoomToSpan find the points
            // again.
            Map<String, List<LatLng>> map = new java.util.HashMap<>();
            map.put(FeatureUtils.getBuildingIdFloor(instructionDto.getBuildingId(), instructionDto.getFloor()), points);
            zoomToSpan(map, instructionDto.getBuildingId(), instructionDto.getFloor(), mapboxMap);
        }
        // Runs even when the instruction has no indoor points, so the highlight still updates
        // without a camera move.
        updateSelectLineStyle(instructionDto, mapboxMap, index);
    }

    /**
     * The path coordinates ([lon, lat]) in the instruction's interval, both ends included.
     */
    public static List<double[]> getCurrentInstructionCoordinates(InstructionDto instructionDto, double[][] coordinates) {
        List<double[]> out = new ArrayList<>();
        Integer[] interval = instructionDto.getInterval();
        // A missing interval, fewer than two bounds or no coordinates give an empty list, which
        // generateFeature turns into no line and no connector.
        if (interval == null || interval.length < 2 || coordinates == null) {
            return out;
        }
        // The start is clamped to 0 and the end to the array's last index, both ends inclusive.
        // For example, on 5 rows, interval [-2, 1] gives rows 0 and 1, and [3, 9] gives rows 3 and
        // 4.
        for (int i = Math.max(0, interval[0]); i <= interval[1] && i < coordinates.length; i++) {
            out.add(coordinates[i]);
        }
        return out;
    }
}
