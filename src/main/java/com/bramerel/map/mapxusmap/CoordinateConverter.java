/*
 * Converts coordinates both ways between the library's LatLng and Mapbox's LatLng, for single
 * points, point lists and lists of rings, by building new objects from latitude and longitude.
 * Every method returns null for null input and a new empty list for an empty list. The list
 * methods convert each element through the single-point method, so a null element becomes a null
 * entry rather than being dropped.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.map.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class CoordinateConverter {

    /**
     * Each inner list becomes its own converted list, so a polygon with an outer ring and one hole
     * yields two lists in the same order.
     */
    public static List<List<com.mapbox.mapboxsdk.geometry.LatLng>> toMapboxPolygons(List<? extends List<LatLng>> polygons) {
        if (polygons == null) return null;
        if (polygons.isEmpty()) return new ArrayList<>();
        List<List<com.mapbox.mapboxsdk.geometry.LatLng>> result = new ArrayList<>();
        for (List<LatLng> latLngs : polygons) {
            result.add(toMapboxLatLngs(latLngs));
        }
        return result;
    }

    public static List<com.mapbox.mapboxsdk.geometry.LatLng> toMapboxLatLngs(List<LatLng> latLngs) {
        if (latLngs == null) return null;
        if (latLngs.isEmpty()) return new ArrayList<>();
        List<com.mapbox.mapboxsdk.geometry.LatLng> result = new ArrayList<>();
        for (LatLng latLng : latLngs) {
            result.add(toMapboxLatLng(latLng));
        }
        return result;
    }

    public static com.mapbox.mapboxsdk.geometry.LatLng toMapboxLatLng(LatLng latLng) {
        if (latLng == null) return null;
        return new com.mapbox.mapboxsdk.geometry.LatLng(latLng.getLatitude(), latLng.getLongitude());
    }

    /**
     * Output keeps the input order and size; for example, three points in give three points out.
     */
    public static List<LatLng> toBramerelLatLngs(List<com.mapbox.mapboxsdk.geometry.LatLng> latLngs) {
        if (latLngs == null) return null;
        if (latLngs.isEmpty()) return new ArrayList<>();
        List<LatLng> result = new ArrayList<>();
        for (com.mapbox.mapboxsdk.geometry.LatLng latLng : latLngs) {
            result.add(toBramerelLatLng(latLng));
        }
        return result;
    }

    public static List<List<LatLng>> toBramerelPolygons(List<List<com.mapbox.mapboxsdk.geometry.LatLng>> polygons) {
        if (polygons == null) return null;
        if (polygons.isEmpty()) return new ArrayList<>();
        List<List<LatLng>> result = new ArrayList<>();
        for (List<com.mapbox.mapboxsdk.geometry.LatLng> latLngs : polygons) {
            result.add(toBramerelLatLngs(latLngs));
        }
        return result;
    }

    public static LatLng toBramerelLatLng(com.mapbox.mapboxsdk.geometry.LatLng latLng) {
        if (latLng == null) return null;
        return new LatLng(latLng.getLatitude(), latLng.getLongitude());
    }
}
