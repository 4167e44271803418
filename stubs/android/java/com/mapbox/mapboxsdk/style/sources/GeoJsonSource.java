// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.style.sources.GeoJsonSource): keeps its features, which the
// stand-in MapboxMap queries (queryRenderedFeatures) through the style's layers.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Geometry;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoJsonSource extends Source {
    private volatile List<Feature> features = Collections.emptyList();
    private final GeoJsonOptions options;

    public GeoJsonSource(String id) {
        this(id, (GeoJsonOptions) null);
    }

    public GeoJsonSource(String id, GeoJsonOptions options) {
        super(id);
        this.options = options;
    }

    public GeoJsonSource(String id, Feature feature) {
        this(id, feature, null);
    }

    public GeoJsonSource(String id, Feature feature, GeoJsonOptions options) {
        this(id, options);
        setGeoJson(feature);
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        this(id, features, null);
    }

    public GeoJsonSource(String id, FeatureCollection features, GeoJsonOptions options) {
        this(id, options);
        setGeoJson(features);
    }

    public GeoJsonSource(String id, Geometry geometry) {
        this(id, (GeoJsonOptions) null);
        setGeoJson(geometry);
    }

    public GeoJsonSource(String id, String geoJson) {
        this(id, (GeoJsonOptions) null);
        setGeoJson(geoJson);
    }

    public void setGeoJson(Feature feature) {
        features = feature == null ? Collections.<Feature>emptyList() : Collections.singletonList(feature);
    }

    public void setGeoJson(Geometry geometry) {
        setGeoJson(geometry == null ? null : Feature.fromGeometry(geometry));
    }

    public void setGeoJson(FeatureCollection collection) {
        List<Feature> fs = collection == null || collection.features() == null ? null : collection.features();
        features = fs == null ? Collections.<Feature>emptyList() : Collections.unmodifiableList(new ArrayList<>(fs));
    }

    /** A Feature, FeatureCollection or Geometry as JSON. */
    public void setGeoJson(String json) {
        if (json == null) {
            setGeoJson((Feature) null);
            return;
        }
        String type = com.google.gson.JsonParser.parseString(json).getAsJsonObject().get("type").getAsString();
        if (type.equals("FeatureCollection")) setGeoJson(FeatureCollection.fromJson(json));
        else if (type.equals("Feature")) setGeoJson(Feature.fromJson(json));
        else setGeoJson(Feature.fromJson("{\"type\":\"Feature\",\"properties\":{},\"geometry\":" + json + "}"));
    }

    public List<Feature> getFeatures() {
        return features;
    }

    public GeoJsonOptions getOptions() {
        return options;
    }

    /**
     * Filters only the kept features, keeping each one whose filter evaluates to TRUE; the SDK's
     * querySourceFeatures searches the source's loaded tiles instead, so it can leave out features
     * outside them or return one split across tiles more than once.
     */
    public List<Feature> querySourceFeatures(Expression filter) {
        List<Feature> out = new ArrayList<>();
        for (Feature f : features) {
            if (filter == null || Boolean.TRUE.equals(filter.eval(f, 0))) out.add(f);
        }
        return out;
    }
}
