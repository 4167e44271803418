// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.style.layers.Layer): a style layer's id, zoom range and
// layout/paint properties, kept as values (no rendering).
package com.mapbox.mapboxsdk.style.layers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds a layer's id, zoom range (0 to 24 unless set) and properties keyed by name, a later value
 * of a name replacing the earlier one.
 */
public abstract class Layer {
    private final String id;
    private final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();
    private float minZoom = 0;
    private float maxZoom = 24;

    protected Layer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> v : values) {
            properties.put(v.name, v);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> PropertyValue<T> getProperty(String name) {
        PropertyValue<T> v = (PropertyValue<T>) properties.get(name);
        return v != null ? v : new PropertyValue<>(name, null);
    }

    public Map<String, PropertyValue<?>> getProperties() {
        return properties;
    }

    public PropertyValue<String> getVisibility() {
        PropertyValue<String> v = getProperty("visibility");
        return v.value != null ? v : new LayoutPropertyValue<>("visibility", Property.VISIBLE);
    }

    public boolean isVisible() {
        return !Property.NONE.equals(getVisibility().value);
    }

    public float getMinZoom() { return minZoom; }
    public float getMaxZoom() { return maxZoom; }
    public void setMinZoom(float z) { minZoom = z; }
    public void setMaxZoom(float z) { maxZoom = z; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + id + ", " + properties.values() + "}";
    }
}
