package com.bramerel.map.mapxusmap.services.model;

import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo;

import java.util.List;

/**
 * One page of POIs and the number of all matches.
 */
public class PoiInfoDataResult {
    private List<PoiInfo> pois;
    private int total;

    public List<PoiInfo> getPois() {
        return pois;
    }

    public int getTotal() {
        return total;
    }
}
