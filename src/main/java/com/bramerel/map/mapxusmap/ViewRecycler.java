/*
 * Pools views that have scrolled out of a wheel's visible item range so they can be reused.
 * Removed views are sorted into two queues. Views whose item position falls outside the adapter's
 * item count on a non-cyclic wheel go to the overflow queue, and all others go to the positional
 * queue. The obtain methods hand back the oldest queued view, or null.
 */
package com.bramerel.map.mapxusmap;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public class ViewRecycler {

    private WheelView2 owner;

    private List<View> positionalViews;
    private List<View> overflowViews;

    public ViewRecycler(WheelView2 owner) {
        this.owner = owner;
    }

    public int recycleChildViews(LinearLayout layout, int firstItem, IntRange range) {

        int index = firstItem;
        // The child index i advances only when a child is kept, because removing a child shifts
        // the next one into slot i. The item index advances on every pass.
        for (int i = 0; i < layout.getChildCount(); index++) {

            if (!range.contains(index)) {

                recycleView(layout.getChildAt(i), index);
                layout.removeViewAt(i);

                // Only removals from the front move the first visible item. For example, with
                // firstItem 5, children for items 5 to 7 and a range of 6 to 7, item 5 is removed
                // and 6 is returned.
                if (i == 0) { // first item
                    firstItem++;
                }
            } else {
                i++;
            }
        }

        return firstItem;
    }

    public View obtainOverflowView() {
        return pollView(overflowViews);
    }

    public View obtainPositionalView() {
        return pollView(positionalViews);
    }

    public void clear() {
        if (positionalViews != null) {
            positionalViews.clear();
        }
        if (overflowViews != null) {
            overflowViews.clear();
        }
    }

    /**
     * The queue is created lazily, so callers must store the returned list back into their field.
     */
    private List<View> appendView(View v, List<View> cache) {
        if (cache == null) {
            cache = new LinkedList<View>();
        }
        cache.add(v);
        return cache;
    }

    private void recycleView(View v, int index) {
        int count = owner.getViewAdapter().getItemCount();
        if ((index < 0 || index >= count) && !owner.isCyclic()) {
            // view is out of [0, count) bounds and cyclic scrolling is not enabled
            overflowViews = appendView(v, overflowViews);
        } else {
            // Negative positions wrap by adding count, and the count > 0 check avoids a modulo by
            // zero. For example, with count 10, index -3 becomes 7.
            if (count > 0) {
                while (index < 0) {
                    index = count + index;
                }
                index %= count;
            }

            positionalViews = appendView(v, positionalViews);
        }
    }

    private View pollView(List<View> cache) {
        if (cache != null && cache.size() > 0) {
            View view = cache.get(0);
            cache.remove(0);
            return view;
        }
        return null;
    }
}
