/*
 * ViewPager whose measured height is the tallest child height it has measured, while keeping the
 * width from the normal measure. onMeasure measures each attached child with the pager's own
 * specs, and measureHeight folds each result into the height field.
 */
package com.oblalio.android.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
* ViewPager that will fit itself to its childs height.
* Will work only, when PagerAdapter.instantiateItem() returns View for the position.
*/
public class FitHeightViewPager extends ViewPager {

	public FitHeightViewPager(Context context) {
		super(context);
	}

	public FitHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// tallest child height measured so far
	public int height = 0;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (getAdapter() == null) {
			return;
		}

		// The loop runs to the adapter count, but getChildAt only covers attached children. Past
		// them it returns null, which measureHeight counts as 0, or as the spec size under
		// EXACTLY.
		for(int i = 0; i < getAdapter().getCount(); i++) {
			try {
				View childView = getChildAt(i);
				if (childView != null) {
					childView.measure(widthMeasureSpec, heightMeasureSpec);
				}
				measureHeight(heightMeasureSpec, childView);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		// height is never reset, so it only grows: pages of 300 and then 200 pixels keep the pager
		// at 300.
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	private int measureHeight(int measureSpec, View view) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// With EXACTLY 400 the result is 400 whatever the child. With AT_MOST 500 and a 620 child
		// it is 500, and with UNSPECIFIED it is 620.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		else {
			result = view!=null?view.getMeasuredHeight():0;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		if (result > height) {
			height = result;
		}
		
		return result;
	}

}
