/*
 * Keeps the indoor building and floor selection in step across a FloorSelectorView, a shared
 * MapOptions state and an IndoorSelectionListener. attach supplies the state and the listener, and
 * setBramerelFloorSelector supplies the view; both must run before the other methods, which
 * dereference them. setBuilding and selectFloor push changes from the map side into the selector
 * and the state. selectorListener carries the user's picks back through selectBuildingById. Each
 * building's last level is kept in buildingStates, so returning to that building restores its
 * floor.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IndoorSelectorLayout is related to multiple selector
 */
public class IndoorSelectorLayout extends RelativeLayout {

    private CopyOnWriteArrayList<IndoorBuilding> buildings = new CopyOnWriteArrayList<>();

    private MapOptions indoorState;

    /**
     * Last BuildingRef per building id, read by setBuilding to restore a remembered level.
     */
    private ConcurrentHashMap<String, BuildingRef> buildingStates = new ConcurrentHashMap<String, BuildingRef>(16);

    private BuildingRef currentBuildingState;

    private List<String> floorNames;

    private FloorSelectorView floorSelector;

    private IndoorSelectionListener listener;
    
    private boolean selectorVisible = true;

    private Context context;

    /**
     * Id of the building last set by setBuilding. It is updated only after that building's floor
     * is chosen, so applyFloorName still sees the previous building during a switch.
     */
    private String currentBuildingId = "";

    private int currentFloor;

    public IndoorSelectorLayout(Context context) {
        super(context);
        this.context = context;
    }

    private void applyFloorName(String levelId) {
        if (floorSelector != null && currentBuildingState != null) {
            // The index is looked up in floorNames, so that list must already hold the current
            // building's levels.
            floorSelector.setCurrentItem(floorNames.indexOf(levelId));
            currentBuildingState.setLevelId(levelId);
            // Fires when the index moved or when the building changed. Example: when moving from
            // building A to B, styleUrl is already B while currentBuildingId is still A, so the
            // event fires even if both buildings sit at index 2.
            if (currentFloor != floorSelector.getCurrentItem() || !currentBuildingId.equals(indoorState.getStyleUrl())) {
                // if building changed, dispatch floor changed event
                notifyFloorChanged(currentFloor, floorSelector.getCurrentItem());
                currentFloor = floorSelector.getCurrentItem();
            }
        }
        // Runs even with no selector or current building, so the requested level is always kept in
        // the shared state.
        indoorState.setLevelId(levelId);
    }

    public void setBuilding(IndoorBuilding building) {
        // Listeners hear about every call, including null and a repeat of the current building,
        // before the early return below.
        notifyBuildingChanged(building);

        if (building == null) {
            indoorState.setBuilding(null);
            indoorState.setStyleUrl(null);
            floorSelector.setBuilding(null);
            // A level set through setFloorName marks the state as indoor. That pending level
            // survives a null building so it can be applied to the next building.
            if (!indoorState.isIndoor()) {
                indoorState.setLevelId(null);
            }
            floorSelector.setFloorSelectorVisibility(View.GONE);
            currentBuildingState = null;
        } else {
            if (currentBuildingState != null &&
                    currentBuildingState.getBuilding().getBuildingId().equals(building.getBuildingId())) {
                return ;
            }

            currentBuildingState = new BuildingRef(building);
            indoorState.setStyleUrl(building.getBuildingId());
            indoorState.setBuilding(building);
            floorSelector.setBuilding(building);
            setFloorNames(Arrays.asList(building.getFloorNames()));
            currentFloor = floorSelector.getCurrentItem();

            BuildingRef buildingRef = buildingStates.get(building.getBuildingId());
            // Floor choice, in this order: the level remembered for this building, unless an
            // indoor level is pending; otherwise the pending level, which is used once; otherwise
            // the ground floor.
            if (buildingRef != null && !indoorState.isIndoor()) {
                selectFloor(buildingRef.getLevelId());
            } else if (indoorState.getLevelId() != null && indoorState.isIndoor()) {
                selectFloor(indoorState.getLevelId());
                // the pending indoor level is applied only once
                indoorState.setIndoor(false);
            } else {
                selectFloor(building.getGroundFloor());
            }


            // Stored after selectFloor, so the saved ref already holds the chosen level; it
            // replaces the ref read above.
            buildingStates.put(building.getBuildingId(), currentBuildingState);

            if (selectorVisible) {
                floorSelector.setFloorSelectorVisibility(View.VISIBLE);
            }

            currentBuildingId = building.getBuildingId();
        }
    }

    public void setFloorName(String levelId) {
        applyFloorName(levelId);
        // Marks the level as pending, so the next different building passed to setBuilding opens
        // on this level instead of a remembered one.
        indoorState.setIndoor(true);
    }

    public void setBuildingSelectorEnable(boolean enable) {
        floorSelector.setBuildingSelectorEnable(enable);
    }

    public void setFontColor(int color) {
        floorSelector.setFontColor(color);
    }

    public void setBramerelFloorSelector(FloorSelectorView floorSelectorView) {
        this.floorSelector = floorSelectorView;
        floorSelectorView.setSelectionListener(selectorListener);
        floorSelectorView.setFloorSelectorVisibility(View.GONE);
    }

    public void setPosition(FrameLayout.LayoutParams layoutParams) {
        floorSelector.setPosition(layoutParams);
    }

    public void setSelectBoxColor(int color) {
        floorSelector.setSelectBoxColor(color);
    }

    public void setSelectFontColor(int color) {
        floorSelector.setSelectFontColor(color);
    }

    /**
     * A boolean overload that acts only on the floor selector. setBuilding also reads the flag,
     * and showing the selector needs a current building.
     */
    public void setVisibility(boolean visibility) {
        selectorVisible = visibility;
        if (visibility) {
            if (currentBuildingState != null && floorSelector.getFloorSelectorVisibility() != View.VISIBLE) {
                floorSelector.setFloorSelectorVisibility(View.VISIBLE);
            }
        } else {
            if (floorSelector.getFloorSelectorVisibility() != View.GONE) {
                floorSelector.setFloorSelectorVisibility(View.GONE);
            }
        }
    }

    private final BuildingSelectListener selectorListener = new BuildingSelectListener() {
        @Override
        public void onBuildingSelected(IndoorBuilding building) {
            selectBuildingById(building.getBuildingId());
            notifyBuildingSelected(building);
        }

        @Override
        public void onFloorChanged(int wheelIndex, int floorIndex) {
            if (currentBuildingState == null) {
                return;
            }

            // floorIndex indexes the building's own floor array. Only the BuildingRef is updated
            // here, and wheelIndex and floorIndex go to onFloorSelected as its two arguments.
            String newFloor = currentBuildingState.getBuilding().getFloorNames()[floorIndex];
            currentBuildingState.setLevelId(newFloor);
            if (listener != null) {
                listener.onFloorSelected(wheelIndex, floorIndex);
            }
        }
    };

    public void setCentralBuildings(Collection<IndoorBuilding> buildings) {
        notifyCentralBuildingsChanged(buildings);
        floorSelector.setBuildings(buildings);
        // Copied into a new list, so later changes to the caller's collection do not affect
        // findBuildingById.
        this.buildings = new CopyOnWriteArrayList<>(buildings);
    }

    public void setPosition(int position) {
        floorSelector.setPosition(position);
    }

    /**
     * setBramerelFloorSelector must run before this: a null selector fails the instanceof test, and
     * then nothing is added. Only FloorSelectorView2 is added to the parent here.
     */
    public void attach(MapOptions indoorOption, ViewGroup parentView, IndoorSelectionListener listener) {
        this.listener = listener;
        this.indoorState = indoorOption;
        if (floorSelector instanceof FloorSelectorView2) {
            addSelectorTo(parentView);
        }
    }

    public void selectBuildingById(String id) {
        // Before any building or central list exists, the id is only recorded as styleUrl.
        // Otherwise a different id is looked up. An id missing from buildings yields null, and
        // setBuilding(null) then clears the selection. The same id does nothing.
        if (indoorState.getStyleUrl() == null && buildings.size() == 0) {
            indoorState.setStyleUrl(id);
        } else if (indoorState.getStyleUrl() == null || !indoorState.getStyleUrl().equals(id)) {
            setBuilding(findBuildingById(id));
        }
    }

    public void addSelectorTo(ViewGroup viewParent) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        int magin = 20;
        // Margins are raw pixels: 20 on the left, top and right, and 60 at the bottom.
        layoutParams.setMargins(magin, magin, magin, magin + 40);

        viewParent.addView((View) floorSelector, layoutParams);
    }

    private void notifyBuildingSelected(IndoorBuilding building) {
        if (listener != null) {
            listener.onBuildingSelected(building);
        }
    }

    public void setFloorNames(List<String> floorNames) {
        this.floorNames = floorNames;
        floorSelector.setFloorNames(floorNames);
    }

    public void selectFloorIndex(int levelIndex) {
        // Needs a current building and an index within its floor-name array.
        selectFloor(currentBuildingState.getBuilding().getFloorNames()[levelIndex]);
    }

    private void notifyBuildingChanged(IndoorBuilding building) {
        if (listener != null) {
            listener.onBuildingUpdated(building);
        }
    }

    private void notifyFloorChanged(int oldFloor, int newFloor) {
        if (listener != null) {
            listener.onFloorSelected(oldFloor, newFloor);
        }
    }

    private void notifyCentralBuildingsChanged(Collection<IndoorBuilding> buildings) {
        if (listener != null) {
            listener.onCentralBuildingCollectionChange(buildings);
        }
    }

    private IndoorBuilding findBuildingById(String id) {
        for (IndoorBuilding building : buildings) {
            if (building.getBuildingId().equals(id)) {
                return building;
            }
        }
        return null;
    }

    public void selectFloor(String floorName) {
        // Unlike setFloorName, this leaves the indoor flag unchanged.
        applyFloorName(floorName);
    }

}
