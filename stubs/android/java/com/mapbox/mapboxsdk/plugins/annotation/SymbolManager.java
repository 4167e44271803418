// Stand-in for the Mapbox annotation plugin v9 (com.mapbox.mapboxsdk.plugins.annotation.SymbolManager): keeps its symbols,
// writes them as features into its own GeoJSON source and symbol layer in the style, and on a map click hands the
// topmost symbol under the tap (queryRenderedFeatures on its layer) to its click listeners.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SymbolManager {
    private static int managers;
    private final MapboxMap mapboxMap;
    private final Style style;
    private final String layerId;
    private final GeoJsonSource source;
    private final SymbolLayer layer;
    private final Map<Long, Symbol> symbols = new LinkedHashMap<>();
    private final List<OnSymbolClickListener> clickListeners = new ArrayList<>();
    private long nextId;
    private final MapboxMap.OnMapClickListener mapClick = this::onMapClick;

    public SymbolManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        this(mapView, mapboxMap, style, null);
    }

    public SymbolManager(MapView mapView, MapboxMap mapboxMap, Style style, String belowLayerId) {
        this.mapboxMap = mapboxMap;
        this.style = style;
        int n = managers++;
        layerId = "mapbox-android-symbol-layer-" + n;
        source = new GeoJsonSource("mapbox-android-symbol-source-" + n);
        layer = new SymbolLayer(layerId, source.getId());
        layer.setProperties(PropertyFactory.iconImage(Expression.get("icon-image")), PropertyFactory.iconSize(Expression.get("icon-size")));
        style.addSource(source);
        if (belowLayerId != null) style.addLayerBelow(layer, belowLayerId);
        else style.addLayer(layer);
        mapboxMap.addOnMapClickListener(mapClick);
    }

    public String getLayerId() { return layerId; }
    public void setIconAllowOverlap(Boolean value) { layer.setProperties(PropertyFactory.iconAllowOverlap(value)); }
    public void setIconIgnorePlacement(Boolean value) { layer.setProperties(PropertyFactory.iconIgnorePlacement(value)); }
    public void addClickListener(OnSymbolClickListener l) { clickListeners.add(l); }
    public void removeClickListener(OnSymbolClickListener l) { clickListeners.remove(l); }

    public Symbol create(SymbolOptions options) {
        Symbol s = new Symbol(nextId++, options);
        symbols.put(s.getId(), s);
        updateSource();
        return s;
    }

    public List<Symbol> create(List<SymbolOptions> options) {
        List<Symbol> out = new ArrayList<>();
        for (SymbolOptions o : options) out.add(create(o));
        return out;
    }

    public void update(Symbol symbol) {
        if (symbol != null && symbols.containsKey(symbol.getId())) updateSource();
    }

    public void delete(Symbol symbol) {
        if (symbol != null && symbols.remove(symbol.getId()) != null) updateSource();
    }

    public void deleteAll() {
        symbols.clear();
        updateSource();
    }

    public List<Symbol> getAnnotations() {
        return new ArrayList<>(symbols.values());
    }

    public void onDestroy() {
        mapboxMap.removeOnMapClickListener(mapClick);
        clickListeners.clear();
    }

    private void updateSource() {
        List<Feature> features = new ArrayList<>();
        for (Symbol s : symbols.values()) {
            // Only the position, id, icon-image and icon-size reach each feature, and the layer
            // binds only those two icon keys, so a symbol's text field and icon offset are stored
            // but never drawn; the plugin writes them into the feature and shows them.
            if (s.getLatLng() == null) continue;
            Feature f = Feature.fromGeometry(Point.fromLngLat(s.getLatLng().getLongitude(), s.getLatLng().getLatitude()));
            f.addNumberProperty("id", s.getId());
            if (s.getIconImage() != null) f.addStringProperty("icon-image", s.getIconImage());
            if (s.getIconSize() != null) f.addNumberProperty("icon-size", s.getIconSize());
            features.add(f);
        }
        source.setGeoJson(FeatureCollection.fromFeatures(features));
    }

    private boolean onMapClick(LatLng point) {
        if (clickListeners.isEmpty() || mapboxMap.getStyle() != style) return false;
        List<Feature> hits = mapboxMap.queryRenderedFeatures(mapboxMap.getProjection().toScreenLocation(point), layerId);
        if (hits.isEmpty()) return false;
        Symbol s = symbols.get(hits.get(0).getNumberProperty("id").longValue());
        if (s == null) return false;
        boolean consumed = false;
        for (OnSymbolClickListener l : new ArrayList<>(clickListeners)) consumed |= l.onAnnotationClick(s);
        return consumed;
    }
}
