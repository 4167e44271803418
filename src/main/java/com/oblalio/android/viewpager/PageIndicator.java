/*
 * Contract for an indicator that binds to a ViewPager, follows its page changes as its listener,
 * and can pass those events on to one more listener.
 */
package com.oblalio.android.viewpager;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view, int initialPosition);

    void setViewPager(ViewPager view);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
