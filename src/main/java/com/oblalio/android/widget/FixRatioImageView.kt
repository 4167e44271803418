package com.oblalio.android.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view whose height follows its width: height = width × ratio (setRatio), or whose
 * width follows its height: width = height × wRatio (setWRatio). With neither set it measures
 * as a plain ImageView.
 */
class FixRatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private var ratio = 0f
    private var wRatio = 0f

    fun setRatio(ratio: Float) {
        this.ratio = ratio
        requestLayout()
    }

    fun setWRatio(wRatio: Float) {
        this.wRatio = wRatio
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (ratio > 0f) {
            setMeasuredDimension(measuredWidth, Math.round(measuredWidth * ratio))
        } else if (wRatio > 0f) {
            setMeasuredDimension(Math.round(measuredHeight * wRatio), measuredHeight)
        }
    }
}
