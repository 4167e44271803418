/*
 * Turns the first path of a route response into six GeoJSON sources on the map style, and removes
 * them again. generateFeature splits the path's shared coordinate array into line and connector
 * features per instruction. addDataSource creates or updates each source from those features and
 * from the start and end points, and removeFromMap deletes the overlay's layers and then these
 * sources, all keyed by the WalkRouteOverlayConstants names.
 */
package com.bramerel.map.mapxusmap.overlay.utils;

import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint;
import com.bramerel.map.mapxusmap.api.services.model.planning.RouteResponseDto;
import com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The route overlay's GeoJSON sources: the route line per instruction, the floor connectors, the
 * start and end markers and the dashed lines from start and end to the route.
 */
public class DataSourceHelper {

    private final RouteResponseDto routeResponseDto;
    private final MapboxMap mapboxMap;
    private final RoutePlanningPoint startPoint;
    private final RoutePlanningPoint endPoint;

    public DataSourceHelper(RouteResponseDto routeResponseDto, MapboxMap mapboxMap,
                            RoutePlanningPoint startPoint, RoutePlanningPoint endPoint) {
        this.routeResponseDto = routeResponseDto;
        this.mapboxMap = mapboxMap;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    /**
     * [0]: one line feature per instruction with two or more points, tagged with its building and
     * floor and its index ("sequence"); [1]: one connector feature where an instruction changes
     * floor (sign 100 up, -100 down), at its first point, with the connector type's icon.
     */
    public static List<List<Feature>> generateFeature(PathDto pathDto) {
        List<Feature> lines = new ArrayList<>();
        List<Feature> connectors = new ArrayList<>();
        // Instructions carry no coordinates of their own here; each one selects a slice of this
        // shared array through its interval.
        double[][] coordinates = pathDto.getPoints().getCoordinates();
        List<InstructionDto> instructions = pathDto.getInstructions();
        for (int i = 0; i < instructions.size(); i++) {
            InstructionDto instruction = instructions.get(i);
            List<Point> points = new ArrayList<>();
            // Each coordinate row is [lon, lat], hence fromLngLat(c[0], c[1]). For example, an
            // interval [3, 5] gives three points, from rows 3, 4 and 5.
            for (double[] c : WalkRouteOverlayUtils.getCurrentInstructionCoordinates(instruction, coordinates)) {
                points.add(Point.fromLngLat(c[0], c[1]));
            }
            // A single point cannot form a line, so such an instruction adds no line feature but
            // can still add a connector.
            if (points.size() > 1) {
                Feature line = FeatureUtils.createLineFeature(points, instruction);
                // Records the instruction's index i, so line and connector features can be matched
                // back to their instruction.
                line.addNumberProperty(WalkRouteOverlayConstants.PROPERTY_SEQUENCE, i);
                lines.add(line);
            }
            // A null sign counts as 0, which is neither up nor down, so it yields no connector.
            int sign = instruction.getSign() == null ? 0 : instruction.getSign();
            // The connector is placed at the instruction's first point. For example, an
            // instruction with sign 100 over rows 10 to 12 gives one connector at row 10.
            if (!points.isEmpty() && (sign == WalkRouteOverlayConstants.SIGN_UPSTAIRS || sign == WalkRouteOverlayConstants.SIGN_DOWNSTAIRS)) {
                Feature connector = FeatureUtils.createConnectorFeature(points.get(0).latitude(), points.get(0).longitude(),
                        instruction, sign, instruction.getType());
                connector.addNumberProperty(WalkRouteOverlayConstants.PROPERTY_SEQUENCE, i);
                connectors.add(connector);
            }
        }
        // Index 0 holds the lines and index 1 the connectors; addDataSource reads them by those
        // positions.
        return Arrays.asList(lines, connectors);
    }

    public void addDataSource() {
        Style style = mapboxMap.getStyle();
        // Nothing is added without a loaded style or without at least one path.
        if (style == null || routeResponseDto == null || routeResponseDto.getPaths() == null || routeResponseDto.getPaths().isEmpty()) {
            return;
        }
        // Only the first path is drawn; any further paths are ignored.
        PathDto path = routeResponseDto.getPaths().get(0);
        List<List<Feature>> features = generateFeature(path);
        double[][] coordinates = path.getPoints().getCoordinates();
        // The route's first and last coordinates are where the supplement lines from the start and
        // end points join the route.
        Point first = Point.fromLngLat(coordinates[0][0], coordinates[0][1]);
        Point last = Point.fromLngLat(coordinates[coordinates.length - 1][0], coordinates[coordinates.length - 1][1]);

        // Each add replaces the data of an existing source with the same id, so calling
        // addDataSource again for a new route updates the map rather than adding sources.
        add(style, WalkRouteOverlayConstants.ROUTE_LINE_SOURCE_NAME, features.get(0));
        add(style, WalkRouteOverlayConstants.ROUTE_CONNECTOR_SOURCE_NAME, features.get(1));
        add(style, WalkRouteOverlayConstants.ROUTE_START_SOURCE_NAME, Collections.singletonList(FeatureUtils.createStartEndFeature(startPoint)));
        add(style, WalkRouteOverlayConstants.ROUTE_END_SOURCE_NAME, Collections.singletonList(FeatureUtils.createStartEndFeature(endPoint)));
        add(style, WalkRouteOverlayConstants.ROUTE_START_SUPPLEMENT_LINE_SOURCE_NAME,
                Collections.singletonList(supplement(startPoint, first)));
        add(style, WalkRouteOverlayConstants.ROUTE_END_SUPPLEMENT_LINE_SOURCE_NAME,
                Collections.singletonList(supplement(endPoint, last)));
    }

    private static Feature supplement(RoutePlanningPoint point, Point routeEnd) {
        // Builds a two-point line from the given start or end point to the route's end coordinate,
        // tagged with that point's building and floor through FeatureUtils.
        Feature f = Feature.fromGeometry(LineString.fromLngLats(Arrays.asList(Point.fromLngLat(point.getLon(), point.getLat()), routeEnd)));
        return FeatureUtils.createFeature(f, FeatureUtils.getBuildingId(point.getBuildingId()), FeatureUtils.getFloor(point.getFloor()));
    }

    private static void add(Style style, String id, List<Feature> features) {
        // The style rejects a second source with an existing id, so a source that already exists
        // only receives new GeoJSON.
        GeoJsonSource source = style.getSourceAs(id);
        if (source == null) {
            style.addSource(new GeoJsonSource(id, FeatureCollection.fromFeatures(features)));
        } else {
            source.setGeoJson(FeatureCollection.fromFeatures(features));
        }
    }

    /**
     * Removes the overlay's layers first, then its sources (a source in use cannot go).
     */
    public void removeFromMap() {
        Style style = mapboxMap.getStyle();
        if (style == null) {
            return;
        }
        // Layers and sources are removed by id, so this also runs when only some of the overlay
        // was added.
        for (String layerId : WalkRouteOverlayConstants.WALK_OVERLAY_LAYERS) {
            style.removeLayer(layerId);
        }
        for (String sourceId : new String[]{WalkRouteOverlayConstants.ROUTE_LINE_SOURCE_NAME,
                WalkRouteOverlayConstants.ROUTE_CONNECTOR_SOURCE_NAME, WalkRouteOverlayConstants.ROUTE_START_SOURCE_NAME,
                WalkRouteOverlayConstants.ROUTE_END_SOURCE_NAME, WalkRouteOverlayConstants.ROUTE_START_SUPPLEMENT_LINE_SOURCE_NAME,
                WalkRouteOverlayConstants.ROUTE_END_SUPPLEMENT_LINE_SOURCE_NAME}) {
            style.removeSource(sourceId);
        }
    }
}
