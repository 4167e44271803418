// Stand-in for the Mapbox annotation plugin v9 (com.mapbox.mapboxsdk.plugins.annotation.Symbol): one symbol's state; the
// manager writes it into its GeoJSON source on create and update.
package com.mapbox.mapboxsdk.plugins.annotation;

import android.graphics.PointF;

import com.google.gson.JsonElement;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Symbol {
    private final long id;
    private LatLng latLng;
    private String iconImage;
    private Float iconSize;
    private PointF iconOffset;
    private String textField;
    private JsonElement data;

    Symbol(long id, SymbolOptions o) {
        this.id = id;
        latLng = o.latLng;
        iconImage = o.iconImage;
        iconSize = o.iconSize;
        iconOffset = o.iconOffset == null ? null : new PointF(o.iconOffset[0], o.iconOffset[1]);
        textField = o.textField;
        data = o.data;
    }

    public long getId() { return id; }
    public LatLng getLatLng() { return latLng; }
    public void setLatLng(LatLng latLng) { this.latLng = latLng; }
    public String getIconImage() { return iconImage; }
    public void setIconImage(String iconImage) { this.iconImage = iconImage; }
    public Float getIconSize() { return iconSize; }
    public void setIconSize(Float iconSize) { this.iconSize = iconSize; }
    public PointF getIconOffset() { return iconOffset; }
    public void setIconOffset(PointF iconOffset) { this.iconOffset = iconOffset; }
    public String getTextField() { return textField; }
    public void setTextField(String textField) { this.textField = textField; }
    public JsonElement getData() { return data; }
    public void setData(JsonElement data) { this.data = data; }
}
