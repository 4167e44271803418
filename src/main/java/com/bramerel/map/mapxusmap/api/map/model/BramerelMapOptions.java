/*
 * Plain holder for the start settings of a map, filled by chained setters that each return this,
 * such as new BramerelMapOptions().setBuildingId(id).setFloor(floor). Nothing is checked here: any
 * field may stay null, and which ones win when several are set is left to the code that reads
 * them.
 */
package com.bramerel.map.mapxusmap.api.map.model;

/**
 * What the map shows first: a style (id, or a custom style name), a building or a POI (with the
 * floor), the label language and whether the outdoor map is hidden.
 */
public class BramerelMapOptions {
    private String buildingId;
    private String floor;
    private String poiId;
    private String language;
    private String customStyle;
    /**
     * Null means no style chosen; StyleConfigManager.getStyleUrl treats null like 105.
     */
    private Integer style;
    /**
     * False by default, so the outdoor map is shown unless this is set.
     */
    private boolean hiddenOutdoor;

    public BramerelMapOptions() {
    }

    public String getBuildingId() {
        return buildingId;
    }

    public BramerelMapOptions setBuildingId(String buildingId) {
        this.buildingId = buildingId;
        return this;
    }

    public String getFloor() {
        return floor;
    }

    public BramerelMapOptions setFloor(String floor) {
        this.floor = floor;
        return this;
    }

    public String getPoiId() {
        return poiId;
    }

    public BramerelMapOptions setPoiId(String poiId) {
        this.poiId = poiId;
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public BramerelMapOptions setLanguage(String language) {
        this.language = language;
        return this;
    }

    public String getCustomStyle() {
        return customStyle;
    }

    public BramerelMapOptions setCustomStyle(String customStyle) {
        this.customStyle = customStyle;
        return this;
    }

    public Integer getStyle() {
        return style;
    }

    public BramerelMapOptions setStyle(Integer style) {
        this.style = style;
        return this;
    }

    public boolean isHiddenOutdoor() {
        return hiddenOutdoor;
    }

    public BramerelMapOptions setHiddenOutdoor(boolean hiddenOutdoor) {
        this.hiddenOutdoor = hiddenOutdoor;
        return this;
    }
}
