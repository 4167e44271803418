package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;

import java.util.Collection;

/**
 * The indoor selection listener to capture events related to indoor selection
 *
 */
public interface IndoorSelectionListener {
    /**
     * The event of building selected
     * @param building
     */
    void onBuildingSelected(IndoorBuilding building);

    /**
     * The event of building updated (including the event of selecting other building)
     * @param building
     */
    void onBuildingUpdated(IndoorBuilding building);

    /**
     * The event of floor selected
     * @param oldFloor
     * @param newFloor
     */
    void onFloorSelected(int oldFloor, int newFloor);

    /**
     * The event of central building collection changed
     * @param buildings
     */
    void onCentralBuildingCollectionChange(Collection<IndoorBuilding> buildings);
}
