/*
 * Wheel adapter over a fixed array: the item count is the array length, and each element is shown
 * as itself when it is already a CharSequence, otherwise through its toString.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelAdapter {
  // items
  private T items[];

  public ArrayWheelAdapter(Context context, T[] items) {
    super(context);
    this.items = items;
  }

  @Override
  public CharSequence getItem(int index) {
    if (index >= 0 && index < items.length) {
      T item = items[index];
      if (item instanceof CharSequence) {
        return (CharSequence) item;
      }
      return item.toString();
    }
    return null;
  }

  @Override
  public int getItemCount() {
    return items.length;
  }
}
