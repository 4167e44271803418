// Stand-in for the Mapbox annotation plugin v9 (com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions): builder of a Symbol.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.google.gson.JsonElement;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class SymbolOptions {
    LatLng latLng;
    String iconImage;
    Float iconSize;
    Float[] iconOffset;
    String textField;
    JsonElement data;

    public SymbolOptions withLatLng(LatLng latLng) { this.latLng = latLng; return this; }
    public SymbolOptions withIconImage(String iconImage) { this.iconImage = iconImage; return this; }
    public SymbolOptions withIconSize(Float iconSize) { this.iconSize = iconSize; return this; }
    public SymbolOptions withIconOffset(Float[] iconOffset) { this.iconOffset = iconOffset; return this; }
    public SymbolOptions withTextField(String textField) { this.textField = textField; return this; }
    public SymbolOptions withData(JsonElement data) { this.data = data; return this; }
    public LatLng getLatLng() { return latLng; }
    public String getIconImage() { return iconImage; }
    public Float getIconSize() { return iconSize; }
}
