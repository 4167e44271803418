/*
 * Pairs an IndoorBuilding with an optional level id and gives the pair value equality: two refs
 * are equal only when both parts are equal, with null matching null.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;

public class BuildingRef {
    private IndoorBuilding building;
    private String levelId;

    public BuildingRef(IndoorBuilding building) {
        this.building = building;
    }

    public void setBuilding(IndoorBuilding building) {
        this.building = building;
    }

    public IndoorBuilding getBuilding() {
        return this.building;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj == null || getClass() != obj.getClass()) return false;

        BuildingRef buildingRef = (BuildingRef) obj;
        if (this.building != null ? !this.building.equals(buildingRef.building) : buildingRef.building != null)
            return false;
        return this.levelId != null ? this.levelId.equals(buildingRef.levelId) : buildingRef.levelId == null;
    }

    @Override
    public int hashCode() {
        // Uses the standard 31-multiplier combination, consistent with equals; a null building
        // with a null level hashes to 0. Both fields have setters, so changing either while the
        // ref sits in a hash-based collection changes its hash and breaks lookups.
        int result = this.building != null ? this.building.hashCode() : 0;
        result = 31 * result + (this.levelId != null ? this.levelId.hashCode() : 0);
        return result;
    }

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

}
