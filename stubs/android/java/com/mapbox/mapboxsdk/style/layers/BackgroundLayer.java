// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.style.layers.BackgroundLayer): a layer with no source.
package com.mapbox.mapboxsdk.style.layers;

public class BackgroundLayer extends Layer {
    public BackgroundLayer(String layerId) {
        super(layerId);
    }

    public BackgroundLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
