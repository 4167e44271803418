// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.style.layers.LayoutPropertyValue).
package com.mapbox.mapboxsdk.style.layers;

public class LayoutPropertyValue<T> extends PropertyValue<T> {
    public LayoutPropertyValue(String name, T value) {
        super(name, value);
    }
}
