package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;

/**
 * What the selector view reports: a floor picked on the wheel (old and new index) and a building
 * picked from the list.
 */
public interface BuildingSelectListener {
    void onFloorChanged(int oldIndex, int newIndex);

    void onBuildingSelected(IndoorBuilding building);
}
