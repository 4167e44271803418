/*
 * Methods IndoorLatLngAnimatorBase does not call; IndoorSelectorLayout uses them to drive a floor
 * and building selector widget. Floors are addressed by index into the list given to
 * setFloorNames, and picks made by the user come back through the BuildingSelectListener.
 */
package com.bramerel.map.mapxusmap;

import android.widget.FrameLayout;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;

import java.util.Collection;
import java.util.List;

/**
 * The floor and building selector that IndoorSelectorLayout drives.
 */
public interface FloorSelectorView {
    int getCurrentItem();

    int getFloorSelectorVisibility();

    void setBuildingSelectorEnable(boolean enable);

    void setCurrentItem(int index);

    void setFloorSelectorVisibility(int visibility);

    void setFontColor(int color);

    void setPosition(int position);

    /**
     * Overload of setPosition that takes explicit frame layout parameters instead of an int
     * position code.
     */
    void setPosition(FrameLayout.LayoutParams params);

    void setSelectBoxColor(int color);

    void setSelectFontColor(int color);

    void setSelectionListener(BuildingSelectListener listener);

    void setBuildings(Collection<IndoorBuilding> buildings);

    void setFloorNames(List<String> floorNames);

    void setBuilding(IndoorBuilding building);
}
