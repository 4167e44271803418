/*
 * Called with the map once it is ready for use.
 */
package com.bramerel.map.mapxusmap.api.map.interfaces;

import com.bramerel.map.mapxusmap.api.map.BramerelMap;

public interface OnBramerelMapReadyCallback {
    void onBramerelMapReady(BramerelMap bramerelMap);
}
