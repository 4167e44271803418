package com.bramerel.map.mapxusmap;

/**
 * What the v1 floor wheel reports: the item a scroll or tap came to rest on.
 */
public interface WheelScrollListener {
    void onItemSelected(WheelView2 wheel, int index);
}
