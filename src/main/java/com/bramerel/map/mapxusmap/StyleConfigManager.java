package com.bramerel.map.mapxusmap;

import android.content.Context;

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;

/**
 * Where the map server's parts live (style, services, cache control) and the default style. The
 * base address comes from the string resources through MapServerUrl.
 */
public class StyleConfigManager {

    private static final String STYLE_PATH = "brm/api/v3/style/";
    private static final String SERVICE_PATH = "bms/";
    private static final String CACHE_CONTROL_PATH = "brm/api/v1/cache/";

    private static StyleConfigManager instance;
    private Integer defaultStyle;

    private StyleConfigManager() {
    }

    public static synchronized StyleConfigManager getInstance() {
        if (instance == null) {
            instance = new StyleConfigManager();
        }
        return instance;
    }

    public Integer getDefaultStyle() {
        return defaultStyle;
    }

    public void setDefaultStyle(Integer defaultStyle) {
        this.defaultStyle = defaultStyle;
    }

    /**
     * Style ids name the server's styles: 105 is the indoor style, 106 its light variant; any
     * other id is asked for under its number.
     */
    public String getStyleUrl(Integer style) {
        String name;
        if (style == null || style == 105) {
            name = "bramerel-indoor";
        } else if (style == 106) {
            name = "bramerel-indoor-light";
        } else {
            name = String.valueOf(style);
        }
        return baseUrl() + STYLE_PATH + name;
    }

    public String getMapServerUrl() {
        return baseUrl() + SERVICE_PATH;
    }

    public String getCacheControlUrl() {
        return baseUrl() + CACHE_CONTROL_PATH;
    }

    private String baseUrl() {
        Context context = BramerelMapContext.getContext();
        if (context == null) {
            throw new IllegalStateException("BramerelMapContext.init(context) has not been called");
        }
        return MapServerUrl.baseUrl(context);
    }
}
