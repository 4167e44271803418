/*
 * indexLayers must run first, once the style is loaded. It collects the ids of the bramerel layers
 * and snapshots their filters into layerFilters. applyLevelFilter then rebuilds each indexed
 * layer's filter from that snapshot plus equality tests on level and building. Layers whose id
 * contains building or venue are skipped, and two building-line layers get their opacity changed
 * instead. setCompositeHidden separately toggles the visibility of layers fed by the composite
 * source. Filters and source ids are read and written through reflection, because those methods
 * are looked up on each concrete layer class rather than on Layer itself.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.BackgroundLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives the style's "bramerel" layers. It toggles layers of the "composite" source, and it narrows
 * every bramerel layer except building and venue layers to one building and level by rewriting its
 * filter.
 */
public class IndoorLayerRenderer {

    private final static String LOG_TAG = "MapIndoorRenderer";
    private final static String LAYER_PREFIX = "bramerel";
    private final static String BUILDING_TYPE = "building";
    private final static String COMPOSITE_SOURCE = "composite";
    private final static String LEVEL_KEY = "ref:level";
    private final static String BUILDING_KEY = "ref:building";

    /**
     * This is the zoom where the building-line opacity step switches. Below it every building
     * outline is opaque; at or above it the selected building's outline turns transparent.
     */
    private final static double BUILDING_LINE_MAX_ZOOM = 15.6;

    private PropertyValue<String> visibilityProperty = null;

    private PropertyValue<String> visibilityOverride = null;

    private MapboxMap mapboxMap;
    private Context context;

    private Map<String, Expression> layerFilters = new HashMap<>();
    private List<String> layerIds = new ArrayList<>();

    /**
     * Receives the hidden flag from setCompositeHidden as its location-enabled setting.
     */
    private MapOptions listener;

    public IndoorLayerRenderer(MapboxMap mapboxMap, MapOptions listener, Context context) {
        this.mapboxMap = mapboxMap;
        this.context = context;
        this.listener = listener;
    }

    private void showCompositeLayers(){
        for (Layer layer : mapboxMap.getStyle().getLayers()) {
            if(layer instanceof BackgroundLayer) continue;
            if(isCompositeLayer(layer)) {
                mapboxMap.getStyle().getLayer(layer.getId()).setProperties(PropertyFactory.visibility("visible"));
            }
        }
    }


    /**
     * Background layers are never touched; every other layer whose source is composite becomes
     * visible or none. The same flag goes to listener.setLocationEnabled, so hiding composite
     * layers enables location and showing them disables it.
     */
    public void setCompositeHidden(boolean hidden){
        if(hidden) {
            hideCompositeLayers();
        } else {
            showCompositeLayers();
        }

        listener.setLocationEnabled(hidden);
    }

    /**
     * 初始化
     */
    public void indexLayers(){
        // The prefix match is case-sensitive, so only ids beginning with lowercase bramerel are
        // indexed. Each call rebuilds the list from the current style.
        layerIds = new ArrayList<>();

        for (Layer layer : mapboxMap.getStyle().getLayers()) {
            if(layer.getId().startsWith(LAYER_PREFIX)) layerIds.add(layer.getId());
        }

        // 给 id 含 building 的 layer 加 has building 过滤条件
        for (String layerId : layerIds) {
            if(layerId.toLowerCase().contains(BUILDING_TYPE)) {
                setLayerFilter(mapboxMap.getStyle().getLayer(layerId), Expression.has(BUILDING_TYPE));
            }
        }

        // The snapshot is taken after the building layers were rewritten, so those layers store
        // has(building) as their filter. applyLevelFilter always starts from this snapshot and
        // never from a layer's current filter, so repeated level changes do not stack conditions.
        layerFilters = new HashMap<>();
        for (String layerId : layerIds) {
            Layer layer = mapboxMap.getStyle().getLayer(layerId);
            layerFilters.put(layerId, getLayerFilter(layer));
        }
    }

    private void hideCompositeLayers() {
        for (Layer layer : mapboxMap.getStyle().getLayers()) {
            if(layer instanceof BackgroundLayer) continue;
            if(isCompositeLayer(layer)) {
                mapboxMap.getStyle().getLayer(layer.getId()).setProperties(PropertyFactory.visibility("none"));
            }
        }
    }

    private boolean isCompositeLayer(Layer layer) {
        return COMPOSITE_SOURCE.equals(getLayerSourceId(layer));
    }

    /**
     * getMethod finds public methods, inherited ones included. A layer type without setFilter
     * throws NoSuchMethodException, which is swallowed, so such layers keep whatever they had.
     */
    private void setLayerFilter(Layer layer, Expression filter) {
        Class<?> clazz = layer.getClass();
        try {
            java.lang.reflect.Method method = clazz.getMethod("setFilter", Expression.class);
            method.invoke(layer, filter);
        } catch (Exception e) {
            // Not all layers support filters
        }
    }

    private Expression getLayerFilter(Layer layer) {
        Class<?> clazz = layer.getClass();
        try {
            java.lang.reflect.Method method = clazz.getMethod("getFilter");
            return (Expression) method.invoke(layer);
        } catch (Exception e) {
            // Not all layers support filters
            return new Expression(null);
        }
    }

    private String getLayerSourceId(Layer layer) {
        Class<?> clazz = layer.getClass();
        try {
            java.lang.reflect.Method method = clazz.getMethod("getSourceId");
            return (String) method.invoke(layer);
        } catch (Exception e) {
            // Not all layers have a source
            return null;
        }
    }

    public void applyLevelFilter(String buildingId, String levelCode) {
        if (mapboxMap == null) return;
        for (String layerId : layerIds) {
            // Ids containing building or venue keep their filters. They go to
            // setBuildingLineOpacity, which acts only on two exact ids.
            if(!layerId.toLowerCase().startsWith(LAYER_PREFIX) || layerId.toLowerCase().contains(BUILDING_TYPE) || layerId.toLowerCase().contains("venue")) {
                setBuildingLineOpacity(buildingId, layerId);
                continue;
            }

            // "bramerel-level" layers match the level on their own "id"; all other layers match it
            // on "ref:level".
            String levelKey = layerId.startsWith("bramerel-level") ? "id" : LEVEL_KEY;

            Expression levelFilter;
            Expression levelBuildingFilter;

            // Example: with building B1 and level L2, a layer id such as bramerel-room with no
            // stored filter gets all(ref:level == L2, ref:building == B1). A layer id starting
            // with bramerel-level compares id with L2 instead.
            Expression defaultFilter = layerFilters.get(layerId);
            if (defaultFilter == null) {
                levelBuildingFilter = Expression.all(
                        Expression.eq(Expression.get(levelKey), levelCode),
                        Expression.eq(Expression.get(BUILDING_KEY), buildingId)
                );
            } else {
                // convert the legacy filter syntax of the style into expressions
                levelFilter = Expression.Converter.convert(defaultFilter.toString()
                        .replace("\"$type\"", "[\"geometry-type\"]")
                        .replace("\"unit\",", "[\"get\",\"unit\"],")
                        .replace("\"UnitSubtype\",", "[\"get\",\"UnitSubtype\"],")
                        .replace("\"!has\", \"place\"", "\"!\",[\"has\",\"place\"]")
                        .replace("\"!in\", \"name\", \"Structure\", \"Open to below\"", "\"!\",[\"in\", \"name\", [\"literal\", [\"Structure\", \"Open to below\"]]]")
                        .replace("\"!has\", \"restriction\"", "\"!\",[\"has\",\"restriction\"]")
                        .replace("\"!has\", \"display_restriction\"", "\"!\",[\"has\",\"display_restriction\"]")
                        .replace("\"category\"", "[\"get\",\"category\"]")
                        .replace("\"place\",", "[\"get\",\"place\"],")
                        .replace("\"name\",", "[\"get\",\"name\"],")
                        .replace("\"gate\"", "[\"get\",\"gate\"]")
                );

                levelBuildingFilter = Expression.all(
                        levelFilter,
                        Expression.eq(Expression.get(levelKey), levelCode),
                        Expression.eq(Expression.get(BUILDING_KEY), buildingId)
                );
            }

            Style style = mapboxMap.getStyle();
            if(style == null) continue;
            Layer layer = style.getLayer(layerId);
            if(layer == null) continue;
            // This check comes only after the first layer that exists, and a null level code then
            // ends the whole pass. That layer and all later ones keep their previous filters.
            if(levelCode == null) return;
            setLayerFilter(layer, levelBuildingFilter);
        }
    }

    private void setBuildingLineOpacity(String buildingId, String layerId) {
        if(mapboxMap.getStyle() == null) return;
        if (layerId.toLowerCase().equals("bramerel-building-line")) {
            FillLayer buildingLineLayer = (FillLayer)mapboxMap.getStyle().getLayer(layerId);
            if(buildingLineLayer == null) return;
            // step gives 1.0 below zoom 15.6. At or above it, match gives 0.0 to the feature whose
            // id equals buildingId and 1.0 to all others. For example, at zoom 16 building B1's
            // outline is hidden, while at zoom 15 it is drawn. The layer must be a FillLayer for
            // this cast.
            buildingLineLayer.setProperties(PropertyFactory.fillOpacity(
                    Expression.step(Expression.zoom(), Expression.literal(1.0f),
                        Expression.stop(BUILDING_LINE_MAX_ZOOM, Expression.match(Expression.get("id"), Expression.literal(1.0f), Expression.stop(buildingId, 0.0f)))
                    )
            ));
        }

        if (layerId.toLowerCase().equals("bramerel-building-line-color")) {
            LineLayer buildingLineLayer = (LineLayer)mapboxMap.getStyle().getLayer(layerId);
            if(buildingLineLayer == null) return;
            // This repeats the same expression for the line variant, which must be a LineLayer.
            buildingLineLayer.setProperties(PropertyFactory.lineOpacity(
                    Expression.step(Expression.zoom(), Expression.literal(1.0f),
                            Expression.stop(BUILDING_LINE_MAX_ZOOM, Expression.match(Expression.get("id"), Expression.literal(1.0f), Expression.stop(buildingId, 0.0f)))
                    )
            ));
        }
    }
}
