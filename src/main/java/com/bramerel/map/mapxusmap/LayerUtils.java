/*
 * Returns, in style layer order, the ids of the map style's symbol layers whose id begins with
 * "m". A layer must pass both tests, and if none does the result is an empty array.
 */
package com.bramerel.map.mapxusmap;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;

import java.util.ArrayList;
import java.util.List;

public class LayerUtils {
    public static String[] getSymbolLayerIds(MapboxMap map) {
        List<Layer> layers = map.getStyle().getLayers();
        List<String> ids = new ArrayList<String>();
        for (Layer layer : layers) {
            if (layer.getId().startsWith("m") && layer instanceof SymbolLayer) {
                ids.add(layer.getId());
            }
        }
        return ids.toArray(new String[0]);
    }
}
