/*
 * Keeps three independent listener lists: building changes, floor changes and changes to the set
 * of central buildings. Each notify call fans out to its matching list in insertion order. The
 * lists are CopyOnWriteArrayLists, so a notify loop walks a snapshot, and listeners added or
 * removed during a callback take effect from the next notify call.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class IndoorChangeListeners {

    private final CopyOnWriteArrayList<BramerelMap.OnBuildingChangeListener> buildingListeners;

    private final CopyOnWriteArrayList<BramerelMap.OnFloorChangeListener> floorListeners;

    private final CopyOnWriteArrayList<BramerelMap.OnCentralBuildingCollectionChangeListener> centralListeners;

    public IndoorChangeListeners() {
        this.buildingListeners = new CopyOnWriteArrayList<>();
        this.floorListeners = new CopyOnWriteArrayList<>();
        this.centralListeners = new CopyOnWriteArrayList<>();
    }

    public void addBuildingListener(BramerelMap.OnBuildingChangeListener listener) {
        // Duplicates and null are both accepted: the same listener added twice is called twice,
        // and a null entry is stored but skipped by the null check when notifying.
        buildingListeners.add(listener);
    }

    public void removeBuildingListener(BramerelMap.OnBuildingChangeListener listener) {
        // Removes only the first matching entry, so a listener added twice needs two removals.
        buildingListeners.remove(listener);
    }

    public void notifyBuildingChange(IndoorBuilding building) {
        for (BramerelMap.OnBuildingChangeListener listener : buildingListeners) {
            if (listener != null) {
                listener.onBuildingChange(building);
            }
        }
    }

    public void addFloorListener(BramerelMap.OnFloorChangeListener listener) {
        floorListeners.add(listener);
    }

    public void removeFloorListener(BramerelMap.OnFloorChangeListener listener) {
        floorListeners.remove(listener);
    }

    public void notifyFloorChange(IndoorBuilding building, String levelId) {
        // The building and levelId are passed through unchanged, even when null, to each non-null
        // listener.
        for (BramerelMap.OnFloorChangeListener listener : floorListeners) {
            if (listener != null) {
                listener.onFloorChange(building, levelId);
            }
        }
    }

    public void addCentralListener(BramerelMap.OnCentralBuildingCollectionChangeListener listener) {
        centralListeners.add(listener);
    }

    public void removeCentralListener(BramerelMap.OnCentralBuildingCollectionChangeListener listener) {
        centralListeners.remove(listener);
    }

    public void notifyCentralBuildingCollectionChange(Collection<IndoorBuilding> buildings) {
        for (BramerelMap.OnCentralBuildingCollectionChangeListener listener : centralListeners) {
            if (listener != null) {
                listener.onCentralBuildingCollectionChange(buildings);
            }
        }
    }

}
