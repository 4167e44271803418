/*
 * Holds three listener lists: indoor POI taps, map taps and long presses. Each notify method
 * passes its arguments unchanged to the non-null listeners of one list, in the order they were
 * added. Iteration over each CopyOnWriteArrayList uses a snapshot, so adding or removing a
 * listener inside a callback applies from the next event.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.map.model.Poi;

import java.util.concurrent.CopyOnWriteArrayList;

public class MapClickDispatcher {

    private final CopyOnWriteArrayList<BramerelMap.OnIndoorPoiClickListener> indoorPoiClickListeners;

    private final CopyOnWriteArrayList<BramerelMap.OnMapClickListener> mapClickListeners;

    private final CopyOnWriteArrayList<BramerelMap.OnMapLongClickListener> mapLongClickListeners;

    public MapClickDispatcher() {
        indoorPoiClickListeners = new CopyOnWriteArrayList<>();
        mapClickListeners = new CopyOnWriteArrayList<>();
        mapLongClickListeners = new CopyOnWriteArrayList<>();
    }

    public void addIndoorPoiClickListener( BramerelMap.OnIndoorPoiClickListener listener) {
        // Duplicates are kept and called once per entry; a null entry is stored but never called.
        indoorPoiClickListeners.add(listener);
    }

    public void removeIndoorPoiClickListener(BramerelMap.OnIndoorPoiClickListener listener) {
        // Removes only the first equal entry.
        indoorPoiClickListeners.remove(listener);
    }

    public void notifyIndoorPoiClick(Poi indoorPoi) {
        for (BramerelMap.OnIndoorPoiClickListener listener : indoorPoiClickListeners) {
            if (listener != null) {
                listener.onIndoorPoiClick(indoorPoi);
            }
        }
    }

    public void addMapClickListener(BramerelMap.OnMapClickListener listener) {
        mapClickListeners.add(listener);
    }

    public void removeMapClickListener(BramerelMap.OnMapClickListener listener) {
        mapClickListeners.remove(listener);
    }

    public void notifyMapClick(LatLng latLng, String buildingId, String floorId, String plain) {
        // The building, floor and plain strings are forwarded exactly as given to each listener.
        for (BramerelMap.OnMapClickListener listener : mapClickListeners) {
            if (listener != null) {
                listener.onMapClick(latLng, buildingId, floorId, plain);
            }
        }
    }

    public void addMapLongClickListener(BramerelMap.OnMapLongClickListener listener) {
        mapLongClickListeners.add(listener);
    }

    public void removeMapLongClickListener(BramerelMap.OnMapLongClickListener listener) {
        mapLongClickListeners.remove(listener);
    }

    public void notifyMapLongClick(LatLng latLng, String buildingId, String floorId, String plain) {
        // Same pass as notifyMapClick, but over the long-press list.
        for (BramerelMap.OnMapLongClickListener listener : mapLongClickListeners) {
            if (listener != null) {
                listener.onMapLongClick(latLng, buildingId, floorId, plain);
            }
        }
    }
}
