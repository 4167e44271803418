/*
 * A vertical LinearLayout that shows visibleItems equal-height rows taken from an
 * ObservableAdapter, centred on currentItem. Every change of adapter, data, visible count, cyclic
 * mode or current item goes through rebuild, which recycles and recreates all rows. dispatchDraw
 * paints the selection band on the middle row and the shadows on the first and last rows. Touches
 * are handled only on release: the tapped row becomes current and the scroll listeners are told.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The v1 floor wheel: the adapter's item views in a column, the visible ones around the current
 * item, the selection band (foreground) drawn over the current row and a fading shadow at both
 * ends. A tap on a row makes it current and tells the scroll listeners.
 */
public class WheelView2 extends LinearLayout {

    private ObservableAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private android.graphics.drawable.Drawable foreground;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;
    private final List<WheelScrollListener> scrollListeners = new ArrayList<>();
    /**
     * Gets back the row views taken down by each rebuild so the adapter can reuse them as
     * convertView.
     */
    private final ViewRecycler recycler = new ViewRecycler(this);
    /**
     * Adapter data changes, including invalidation, lead to a full rebuild of the rows.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public WheelView2(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    public WheelView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    /**
     * No check on the count: 0 shows no rows, and rowHeight in dispatchDraw guards the division
     * with Math.max(1, ...).
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        foreground = ContextCompat.getDrawable(getContext(), resource);
        invalidate();
    }

    /**
     * Both shadows use the same three colours, mirrored so each fades toward the middle.
     */
    public void setShadowColors(int start, int middle, int end) {
        int[] colors = {start, middle, end};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    /**
     * The observer is taken off the old adapter first so its changes no longer rebuild this wheel.
     */
    public void setViewAdapter(ObservableAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(observer);
        }
        viewAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public ObservableAdapter getViewAdapter() {
        return viewAdapter;
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** The animation is not shown: the wheel comes to rest on the item at once. */
    public void setCurrentItem(int index, boolean animated) {
        // With no adapter or no items the call is ignored and currentItem keeps its value.
        int count = viewAdapter == null ? 0 : viewAdapter.getItemCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps into range: with 5 items, −1 gives 4 and 7 gives 2; out-of-range indexes on a
            // non-cyclic wheel are ignored.
            index = ((index % count) + count) % count;
        }
        // Setting the current index again does not rebuild.
        if (index != currentItem) {
            currentItem = index;
            rebuild();
        }
    }

    public void addScrollListener(WheelScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeScrollListener(WheelScrollListener listener) {
        scrollListeners.remove(listener);
    }

    /** The first item shown: the current one in the middle of the visible ones. */
    private int firstVisible() {
        // Example: current 3 with 5 visible gives 1, so rows 1 to 5 show items 1 to 5 and item 3
        // sits in row index 2, the middle row used by dispatchDraw; near the start this can be
        // negative.
        return currentItem - visibleItems / 2;
    }

    private void rebuild() {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemCount();
        int first = firstVisible();
        // Rows are handed to the recycler before removeAllViews so they can be reused below.
        recycler.recycleChildViews(this, first, new IntRange(first, visibleItems));
        removeAllViews();
        for (int i = first; i < first + visibleItems; i++) {
            // On a cyclic wheel every row maps into range; otherwise rows before the first or
            // after the last item keep an out-of-range index.
            int index = cyclic && count > 0 ? ((i % count) + count) % count : i;
            View view = index >= 0 && index < count ? viewAdapter.getView(index, recycler.obtainPositionalView(), this)
                    : viewAdapter == null ? null : viewAdapter.getView(recycler.obtainOverflowView(), this);
            if (view == null) {
                view = new View(getContext());
            }
            // Height 0 with weight 1 gives every row the same share of the wheel's height.
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Integer division: 250 px with 5 rows gives 50, so the band covers 100 to 150 and shadows
        // the top and bottom 50 px.
        int rowHeight = getHeight() / Math.max(1, visibleItems);
        int middle = visibleItems / 2;
        if (foreground != null) {
            foreground.setBounds(0, middle * rowHeight, getWidth(), (middle + 1) * rowHeight);
            foreground.draw(canvas);
        }
        if (topShadow != null) {
            topShadow.setBounds(0, 0, getWidth(), rowHeight);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, getHeight() - rowHeight, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Takes every touch from the row views, so rows never handle taps themselves.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getHeight() > 0) {
            // Example: y 120 on a 250 px wheel with 5 rows is 120 / 50 = row 2, the middle row, so
            // tapping the centre selects the current item again.
            int row = (int) (event.getY() / (getHeight() / (float) Math.max(1, visibleItems)));
            int index = firstVisible() + row;
            int count = viewAdapter == null ? 0 : viewAdapter.getItemCount();
            if (cyclic && count > 0) {
                index = ((index % count) + count) % count;
            }
            if (index >= 0 && index < count) {
                setCurrentItem(index);
                // Listeners are called even when the tapped item was already current; iterating a
                // copy lets a listener remove itself.
                for (WheelScrollListener l : new ArrayList<>(scrollListeners)) {
                    l.onItemSelected(this, index);
                }
            }
            // Called for every release, also on empty rows, so accessibility sees a click.
            performClick();
        }
        // Consuming every event, including ACTION_DOWN, is what makes the later ACTION_UP arrive
        // here.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
