// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.style.sources.GeoJsonOptions): the options, kept in a map.
package com.mapbox.mapboxsdk.style.sources;

import java.util.HashMap;

public class GeoJsonOptions extends HashMap<String, Object> {
    public GeoJsonOptions withMaxZoom(int maxZoom) { put("maxzoom", maxZoom); return this; }
    public GeoJsonOptions withMinZoom(int minZoom) { put("minzoom", minZoom); return this; }
    public GeoJsonOptions withTolerance(float tolerance) { put("tolerance", tolerance); return this; }
    public GeoJsonOptions withCluster(boolean cluster) { put("cluster", cluster); return this; }
}
