/*
 * Like OnBramerelMapReadyCallback, but hands over the IBramerelMap interface.
 */
package com.bramerel.map.mapxusmap.api.map.interfaces;

public interface OnImplementBramerelMapReadyCallback {
    void onBramerelMapReady(IBramerelMap bramerelMap);
}
