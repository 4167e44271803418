/*
 * Extra contract for pager adapters used with IconIndicator, which reads getIconCount to decide
 * how many dots to draw.
 */
package com.oblalio.android.viewpager;

public interface IconPagerAdapter {

    int getIconCount();

    int getIconResId(int index);

}
