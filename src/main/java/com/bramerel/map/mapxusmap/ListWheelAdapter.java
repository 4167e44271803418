/*
 * Wheel adapter backed by an ItemCollection. It reads the count and the item text from that
 * collection on every call, so the wheel shows the collection's current contents at the time of
 * each bind.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;

public class ListWheelAdapter extends AbstractWheelAdapter {
  private ItemCollection dataSource;

  public ListWheelAdapter(Context context, ItemCollection items) {
    super(context);
    this.dataSource = items;
  }

  @Override
  public int getItemCount() {
    return dataSource.getCount();
  }

  public ItemCollection getDataSource() {
    return dataSource;
  }

  @Override
  public CharSequence getItem(int index) {
    return dataSource.getItem(index);
  }
}
