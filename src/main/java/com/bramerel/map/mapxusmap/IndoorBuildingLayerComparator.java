package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;

import java.util.Comparator;

/**
 * Comparator.
 */
public class IndoorBuildingLayerComparator implements Comparator<IndoorBuilding> {

  /**
   * Compare two indoor buildings based on layer
   *
   * @param o1 indoor building one
   * @param o2 indoor building two
   * @return compare value based on layer
   */
  @Override
  public int compare(IndoorBuilding o1, IndoorBuilding o2) {
    // Sorts ascending by layer, with a null layer counted as 0. For example, null sorts before 2.
    return (o1.getLayer() == null ? 0 : o1.getLayer().intValue()) - (o2.getLayer() == null ? 0 : o2.getLayer().intValue());
  }

}
