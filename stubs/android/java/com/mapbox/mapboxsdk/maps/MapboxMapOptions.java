// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.maps.MapboxMapOptions): the options this project reads and sets.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.camera.CameraPosition;

public class MapboxMapOptions {
    private String localIdeographFontFamily = "sans-serif";
    private CameraPosition camera;

    public String getLocalIdeographFontFamily() {
        return localIdeographFontFamily;
    }

    public MapboxMapOptions localIdeographFontFamily(String fontFamily) {
        this.localIdeographFontFamily = fontFamily;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }

    public MapboxMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }
}
