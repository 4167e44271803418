package com.bramerel.map.mapxusmap;

/**
 * Containing a list of items.
 */
public interface ItemCollection {
  /**
   * Returns the number of items the collection contains.
   *
   * @return integer representing the number of items.
   */
  int getCount();

  /**
   * Returns the item in the collection located at the given position.
   *
   * @return The item to return.
   */
  String getItem(int position);

  /**
   * Implementations decide how this relates to getCount; the interface fixes no relation.
   */
  int getSize();
}
