/*
 * Generic PagerAdapter base that holds the data list and a cache of views by position; subclasses
 * build or reuse each page's view in getView. setValue creates the cache, so it has to run before
 * the pager instantiates pages.
 */
package com.oblalio.android.viewpager;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public abstract class BasicPagerAdapter<T> extends PagerAdapter {
	protected ArrayList<T> dataList;

	private SparseArray<View> viewArray;

	protected void setValue(ArrayList<T> valueList) {
		// A fresh cache on every setValue means views built for an earlier list are never passed
		// back as convertView.
		viewArray = new SparseArray<View>();
		
		dataList = valueList;
	}
	
	public T getItem(int index) {
		if (index >= 0 && index < getCount()) {
			return dataList.get(index);
		} else {
			return null;
		}
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// The cached view for this position, or null, is passed as convertView. This method does
		// not add the returned view to the container, although destroyItem removes it.
		View pagerView = getView(viewArray.get(position, null), position, (ViewPager) container);
		viewArray.put(position, pagerView);
		return pagerView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
		viewArray.remove(position);
	}
	
	@Override
	public int getItemPosition(Object object){
	    // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged.
	    return POSITION_NONE;
	}
	
	protected abstract View getView(View convertView, int position, ViewPager viewPager);
}
