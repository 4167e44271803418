/*
 * Row of dot images inside a horizontal scroll view that follows a ViewPager's selected page.
 * setViewPager registers this view as the pager's page change listener and calls
 * notifyDataSetChanged. That call rebuilds one dot per icon reported by the pager's adapter, which
 * must implement IconPagerAdapter, and reapplies the selection. onPageSelected marks the matching
 * dot selected, and every pager event is forwarded to an optional second listener. onMeasure caps
 * each dot's width according to how many dots there are.
 */
package com.oblalio.android.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.oblalio.android.R;

public class IconIndicator extends HorizontalScrollView implements PageIndicator{
    /**
     * Second listener that receives every pager event after this indicator has handled it.
     */
    private ViewPager.OnPageChangeListener mListener;
    private ViewPager mViewPager;
    private LinearLayout layout;

    private final String TAG = "Icon Indicator";

    private int mMaxTabWidth;
    private int mSelectedIndex;
    /**
     * Horizontal padding in pixels on each side of every dot.
     */
    private int dot_padding = 10;

    public IconIndicator(Context context) {
        this(context, null);
    }

    public IconIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // The row is the scroll view's only child, as tall as the view and centred.
        addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));
    }

    @Override
    public void notifyDataSetChanged() {
        layout.removeAllViews();

        // mViewPager must already be bound, and an adapter not implementing IconPagerAdapter fails
        // this cast with ClassCastException.
        IconPagerAdapter iconAdapter = (IconPagerAdapter) mViewPager.getAdapter();
        int count = iconAdapter.getIconCount();
        for (int i = 0; i < count; i++) {
            IconImageView iconImageView = new IconImageView(getContext());
            // All dots use the same drawable; the current dot differs only by the selected state
            // set in setCurrentItem.
            iconImageView.setImageResource(R.drawable.icon_indicator_dot);
            iconImageView.setPadding(dot_padding, 0, dot_padding, 0);
            layout.addView(iconImageView);
        }
        // Only an index above count is clamped: count 3 and index 5 gives 2. An index equal to
        // count passes through, and setCurrentItem's modulo wraps 3 to dot 0.
        if (mSelectedIndex > count) {
            mSelectedIndex = count - 1;
        }
        setCurrentItem(mSelectedIndex);
        // Also moves the pager to the same page, so pager and dots agree after a rebuild.
        mViewPager.setCurrentItem(mSelectedIndex);
        requestLayout();
    }

    @Override
    public void setViewPager(ViewPager viewPager, int initialPosition) {
        // Binding already selects mSelectedIndex through notifyDataSetChanged; the next lines then
        // move both pager and dots to initialPosition.
        setViewPager(viewPager);
        mViewPager.setCurrentItem(initialPosition);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // Binding the same pager again returns early, so the dots are not rebuilt.
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            //Clear us from the old pager.
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = viewPager;
        viewPager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // Modulo keeps the stored index inside the dot range: with 4 dots, item 6 stores 2. With
        // no dots the item is kept as given, and the loop below never runs, so nothing is divided
        // by zero.
        mSelectedIndex = layout.getChildCount() == 0 ? item : item % layout.getChildCount();

        int tabCount = layout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = layout.getChildAt(i);
            boolean isSelected = (i == item % tabCount);
            child.setSelected(isSelected);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int tabCount = layout.getChildCount();
        // With more than two dots each dot may take at most 40% of the width, with two dots half
        // of it, otherwise there is no cap (-1). For example, width 1000 with 5 dots gives 400.
        if (tabCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (tabCount > 2) {
                mMaxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                mMaxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            mMaxTabWidth = -1;
        }

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        if (lockedExpanded && oldWidth != newWidth) {
            // Reapply the selection at the new size.
            setCurrentItem(mSelectedIndex);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The dots are updated before the event is forwarded, so the outside listener sees the new
        // selection already shown.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Measures normally, then measures again at exactly mMaxTabWidth when the first pass came out
     * wider.
     */
    private class IconImageView extends ImageView {
        private int mIndex;

        public IconImageView(Context context) {
            super(context);
        }
        
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Re-measure if we went beyond our maximum size.
            if (mMaxTabWidth > 0 && getMeasuredWidth() > mMaxTabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(mMaxTabWidth, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            }
        }

        public int getIndex() {
            return mIndex;
        }
    }
}
