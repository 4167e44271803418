/*
 * Fixed settings for the location layer plus one mutable flag. Apart from layerBelow and stale,
 * every value is a field default or a constant returned by its getter, so changing the look means
 * editing the class or overriding getters. The drawable getters return resource ids; the tint and
 * style image name getters return null.
 */
package com.bramerel.map.mapxusmap;

/**
 * How the user's location is drawn: icons (drawables, tints, style image names), accuracy circle,
 * icon scale by zoom, the layer the location layers go below, and the stale state.
 */
public class LocationState {

    private float elevation = 0f;
    private float accuracyAlpha = 0.15f;
    /**
     * The alpha byte is FF; translucency is held separately in accuracyAlpha (0.15).
     */
    private int accuracyColor = 0xFF2F80ED;
    private String layerBelow;
    /**
     * Paired with minZoomIconScale 0.6, as maxZoom 20 is with maxZoomIconScale 1.0.
     */
    private double minZoom = 16;
    private double maxZoom = 20;
    private float minZoomIconScale = 0.6f;
    private float maxZoomIconScale = 1.0f;
    private boolean enableStaleState = true;
    private boolean stale;

    public float elevation() {
        return elevation;
    }

    public float accuracyAlpha() {
        return accuracyAlpha;
    }

    public int accuracyColor() {
        return accuracyColor;
    }

    public String layerBelow() {
        return layerBelow;
    }

    /**
     * The only setter among the styling values; it returns this so it can be chained.
     */
    public LocationState layerBelow(String layerId) {
        this.layerBelow = layerId;
        return this;
    }

    public double minZoom() {
        return minZoom;
    }

    public double maxZoom() {
        return maxZoom;
    }

    public float minZoomIconScale() {
        return minZoomIconScale;
    }

    public float maxZoomIconScale() {
        return maxZoomIconScale;
    }

    public int bearingDrawable() {
        return R.drawable.map_location_bearing;
    }

    public int foregroundDrawable() {
        return R.drawable.map_location_foreground;
    }

    public int foregroundDrawableStale() {
        return R.drawable.map_location_foreground_stale;
    }

    public int backgroundDrawable() {
        return R.drawable.map_location_background;
    }

    /**
     * Same drawable as backgroundDrawable, so the stale background only differs if a stale tint is
     * given.
     */
    public int backgroundDrawableStale() {
        return R.drawable.map_location_background;
    }

    /**
     * Reuses the foreground drawable.
     */
    public int gpsDrawable() {
        return R.drawable.map_location_foreground;
    }

    /**
     * Null tints are taken by MapUtils.getTintedDrawable as no tint, leaving the drawable as it
     * is.
     */
    public Integer bearingTintColor() {
        return null;
    }

    public Integer foregroundTintColor() {
        return null;
    }

    public Integer foregroundStaleTintColor() {
        return null;
    }

    public Integer backgroundTintColor() {
        return null;
    }

    public Integer backgroundStaleTintColor() {
        return null;
    }

    public String gpsName() {
        return null;
    }

    public String foregroundName() {
        return null;
    }

    public String foregroundStaleName() {
        return null;
    }

    public String backgroundName() {
        return null;
    }

    public String backgroundStaleName() {
        return null;
    }

    public String bearingName() {
        return null;
    }

    /**
     * Always true here; whether stale is shown is set at runtime through setStale.
     */
    public boolean enableStaleState() {
        return enableStaleState;
    }

    public boolean isStale() {
        return stale;
    }

    public void setStale(boolean stale) {
        this.stale = stale;
    }

    /** Scale of the shadow icon. */
    public float getScale() {
        return 1.0f;
    }
}
