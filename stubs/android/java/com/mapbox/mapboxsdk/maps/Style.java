// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.maps.Style): the style JSON's sources (GeoJSON features kept)
// and layers (id, type, source, filter, zoom range, layout/paint values) and the images added, as state; no rendering.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.BackgroundLayer;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.FeatureLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LayoutPropertyValue;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PaintPropertyValue;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.mapboxsdk.style.sources.VectorSource;
import com.mapbox.mapboxsdk.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {
    public static final String MAPBOX_STREETS = "mapbox://styles/mapbox/streets-v11";

    private final String uri;
    private final String json;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Bitmap> images = new HashMap<>();
    private boolean fullyLoaded = true;
    private com.mapbox.mapboxsdk.camera.CameraPosition defaultCamera;

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    Style(String uri, String json) {
        this.uri = uri;
        this.json = json;
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        if (root.has("center") && root.has("zoom")) {
            com.google.gson.JsonArray c = root.getAsJsonArray("center");
            defaultCamera = new com.mapbox.mapboxsdk.camera.CameraPosition(
                    new com.mapbox.mapboxsdk.geometry.LatLng(c.get(1).getAsDouble(), c.get(0).getAsDouble()), root.get("zoom").getAsDouble(),
                    root.has("pitch") ? root.get("pitch").getAsDouble() : 0, root.has("bearing") ? root.get("bearing").getAsDouble() : 0);
        }
        if (root.has("sources")) {
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("sources").entrySet()) {
                JsonObject s = e.getValue().getAsJsonObject();
                String type = s.has("type") ? s.get("type").getAsString() : "";
                if (type.equals("geojson")) {
                    GeoJsonSource src = new GeoJsonSource(e.getKey());
                    JsonElement data = s.get("data");
                    // Only an inline object "data" is kept; a string URL leaves the source empty
                    // here, whereas the SDK fetches it.
                    if (data != null && data.isJsonObject()) src.setGeoJson(data.toString());
                    sources.put(e.getKey(), src);
                } else {
                    // Every other source type, raster and image included, becomes a VectorSource
                    // here; the SDK builds the matching source class.
                    sources.put(e.getKey(), new VectorSource(e.getKey(), s.has("url") ? s.get("url").getAsString() : null));
                }
            }
        }
        if (root.has("layers")) {
            for (JsonElement le : root.getAsJsonArray("layers")) {
                layers.add(parseLayer(le.getAsJsonObject()));
            }
        }
    }

    private static Layer parseLayer(JsonObject o) {
        String id = o.get("id").getAsString();
        String type = o.has("type") ? o.get("type").getAsString() : "";
        String source = o.has("source") ? o.get("source").getAsString() : null;
        Layer layer;
        switch (type) {
            case "symbol": layer = new SymbolLayer(id, source); break;
            case "line": layer = new LineLayer(id, source); break;
            case "fill": layer = new FillLayer(id, source); break;
            case "circle": layer = new CircleLayer(id, source); break;
            // Types without a case here, such as raster, heatmap or fill-extrusion, become
            // BackgroundLayer in this stub; the SDK gives each its own layer class.
            default: layer = new BackgroundLayer(id); break;
        }
        Expression filter = o.has("filter") ? Expression.Converter.convert(o.get("filter")) : null;
        String sourceLayer = o.has("source-layer") ? o.get("source-layer").getAsString() : null;
        if (layer instanceof FeatureLayer) { ((FeatureLayer) layer).setFilter(filter); ((FeatureLayer) layer).setSourceLayer(sourceLayer); }
        if (o.has("minzoom")) layer.setMinZoom(o.get("minzoom").getAsFloat());
        if (o.has("maxzoom")) layer.setMaxZoom(o.get("maxzoom").getAsFloat());
        for (String group : new String[]{"layout", "paint"}) {
            if (!o.has(group)) continue;
            for (Map.Entry<String, JsonElement> p : o.getAsJsonObject(group).entrySet()) {
                JsonElement v = p.getValue();
                Object value = v.isJsonArray() ? Expression.Converter.convert(v)
                        : v.getAsJsonPrimitive().isNumber() ? (Object) v.getAsFloat()
                        : v.getAsJsonPrimitive().isBoolean() ? (Object) v.getAsBoolean() : v.getAsString();
                PropertyValue<?> pv = group.equals("layout") ? new LayoutPropertyValue<>(p.getKey(), value) : new PaintPropertyValue<>(p.getKey(), value);
                layer.setProperties(pv);
            }
        }
        return layer;
    }

    public String getUri() { return uri; }

    /** The style's own camera (center, zoom, pitch, bearing), or null. */
    com.mapbox.mapboxsdk.camera.CameraPosition getDefaultCamera() { return defaultCamera; }
    public String getJson() { return json; }
    public boolean isFullyLoaded() { return fullyLoaded; }
    void invalidate() { fullyLoaded = false; }

    public List<Layer> getLayers() { return new ArrayList<>(layers); }

    public Layer getLayer(String id) {
        for (Layer l : layers) if (l.getId().equals(id)) return l;
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Layer> T getLayerAs(String id) { return (T) getLayer(id); }

    public List<Source> getSources() { return new ArrayList<>(sources.values()); }
    public Source getSource(String id) { return sources.get(id); }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String id) { return (T) sources.get(id); }

    public void addSource(Source source) {
        if (sources.containsKey(source.getId())) {
            // The SDK throws CannotAddSourceException for a duplicate id, not
            // IllegalStateException.
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    public boolean removeSource(String id) {
        for (Layer l : layers) {
            if (id.equals(sourceOf(l))) throw new IllegalStateException("Source " + id + " is in use by layer " + l.getId());
        }
        return sources.remove(id) != null;
    }

    public boolean removeSource(Source source) { return removeSource(source.getId()); }

    static String sourceOf(Layer l) {
        return l instanceof FeatureLayer ? ((FeatureLayer) l).getSourceId() : null;
    }

    private void checkNew(Layer layer) {
        // The SDK throws CannotAddLayerException for a duplicate id, not IllegalStateException.
        if (getLayer(layer.getId()) != null) throw new IllegalStateException("Layer " + layer.getId() + " already exists");
    }

    public void addLayer(Layer layer) { checkNew(layer); layers.add(layer); }

    /** As the real SDK: an unknown "below" id adds the layer on top. */
    public void addLayerBelow(Layer layer, String below) {
        checkNew(layer);
        Layer b = getLayer(below);
        layers.add(b == null ? layers.size() : layers.indexOf(b), layer);
    }

    public void addLayerAbove(Layer layer, String above) {
        checkNew(layer);
        Layer a = getLayer(above);
        layers.add(a == null ? layers.size() : layers.indexOf(a) + 1, layer);
    }

    public void addLayerAt(Layer layer, int index) {
        checkNew(layer);
        layers.add(Math.max(0, Math.min(index, layers.size())), layer);
    }

    public boolean removeLayer(String id) { return layers.remove(getLayer(id)); }
    public boolean removeLayer(Layer layer) { return removeLayer(layer.getId()); }

    public void addImage(String name, Bitmap image) { images.put(name, image); }
    /**
     * The sdf flag is ignored here; in the SDK it marks the image as signed-distance-field so
     * icon-color can tint it.
     */
    public void addImage(String name, Bitmap image, boolean sdf) { images.put(name, image); }
    public void addImage(String name, Drawable drawable) { images.put(name, BitmapUtils.getBitmapFromDrawable(drawable)); }
    /**
     * Stored at once here and in addImagesAsync, unlike the SDK, which adds the image later, off
     * the calling thread.
     */
    public void addImageAsync(String name, Bitmap image) { images.put(name, image); }
    public void addImages(HashMap<String, Bitmap> map) { images.putAll(map); }
    public void addImagesAsync(HashMap<String, Bitmap> map) { images.putAll(map); }
    public Bitmap getImage(String name) { return images.get(name); }
    public void removeImage(String name) { images.remove(name); }
}
