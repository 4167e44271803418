package com.bramerel.map.mapxusmap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * CollectionUtils.
 */
public class CollectionUtils {

  private static final Integer ONE = 1;

  /**
   * Tests whether two collections contain the same elements.
   *
   * @param c1 one collection to check
   * @param c2 the other collection to check
   *
   * @return true if the collections contain the same elements with the same cardinalities.
   */
  public static boolean haveSameElements(Collection c1, Collection c2) {
    // Different sizes cannot hold the same elements, so no counting is needed.
    if (c1.size() != c2.size()) {
      return false;
    }

    Map m1 = countOccurrences(c1);
    Map m2 = countOccurrences(c2);

    // With equal sizes and the same number of distinct elements, matching every count from m1 is
    // enough, because m2 has no room for extra keys. For example, [a,a,b] and [a,b,b] fail on a: 2
    // vs 1.
    if (m1.size() != m2.size()) {
      return false;
    }

    Iterator it = m1.keySet().iterator();

    while (it.hasNext()) {
      Object key = it.next();

      int o1 = getOccurrences(key, m1);
      int o2 = getOccurrences(key, m2);

      if (o1 != o2) {
        return false;
      }
    }

    return true;
  }

  /**
   * Return a map of inputted items and their occurrences count
   *
   * @param items the items to count
   * @return map of item to occurrences count
   */
  public static Map countOccurrences(Collection items) {
    // Elements are keyed by equals and hashCode. All null elements share one key.
    Map map = new HashMap();


    for (Object item : items) {

      Integer occurrences = (Integer)map.get(item);

      if (occurrences == null) {
        map.put(item, ONE);
      } else {
        map.put(item, new Integer(occurrences.intValue() + 1));
      }
    }
    return map;
  }

  /**
   * Return the occurrences count in the inputed occurrence map
   *
   * @param item the object to be checked occurrences count
   * @param occurrenceMap map of item to occurrences count
   * @return the occurrences count, or 0 if the item is absent
   */
  private static final int getOccurrences(Object item, Map occurrenceMap) {

    // An absent item counts as 0.
    Integer occurrences = (Integer)occurrenceMap.get(item);

    if (occurrences != null) {
      return occurrences.intValue();
    } else {
      return 0;
    }
  }
}
