package com.oblalio.android.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that takes the height it is given and a width that keeps the image's aspect
 * ratio.
 */
class FitHeightImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val d = drawable
        if (d != null && d.intrinsicHeight > 0 && measuredHeight > 0) {
            setMeasuredDimension(measuredHeight * d.intrinsicWidth / d.intrinsicHeight, measuredHeight)
        }
    }
}
