/*
 * Zoomable image view: baseMatrix holds the rotated bitmap fitted to the centre of the view, and
 * displayMatrix is baseMatrix plus the pinch zoom. scale tracks that zoom relative to the fit,
 * from 1 to MAX_SCALE. fitCenter rebuilds both matrices when the layout changes or a bitmap is set
 * with a reset or at scale 1. Every touch event goes to both detectors.
 */
package com.oblalio.android.widget.imageviewer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that fits its bitmap in the centre, zooms it with two fingers (1x to MAX_SCALE)
 * and reports a single tap to the click listener set with setListener.
 */
class ImageViewTouch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private var bitmap: Bitmap? = null
    private var rotation = 0
    private var scale = 1f
    private val baseMatrix = Matrix()
    private val displayMatrix = Matrix()

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The new scale is clamped and only the ratio is applied, around the pinch focus. For
            // example, at scale 3.5 with factor 1.5, 5.25 is clamped to 4, so the post-scale is
            // 4/3.5 ≈ 1.14. At scale 1.2 with factor 0.5, the result stops at 1.
            val newScale = (scale * detector.scaleFactor).coerceIn(1f, MAX_SCALE)
            displayMatrix.postScale(newScale / scale, newScale / scale, detector.focusX, detector.focusY)
            scale = newScale
            // The matrix is reassigned after each change so that the view takes up the updated
            // values.
            imageMatrix = displayMatrix
            return true
        }
    })

    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // A confirmed single tap excludes double taps, and performClick runs the listener
            // given to setListener.
            return performClick()
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    fun setListener(l: View.OnClickListener?) {
        setOnClickListener(l)
    }

    /**
     * Shows the bitmap turned by rotation degrees; reset brings the zoom back to fit-centre.
     */
    fun setImageBitmapReset(bm: Bitmap?, rotation: Int, reset: Boolean) {
        bitmap = bm
        this.rotation = rotation
        setImageBitmap(bm)
        // A zoomed-in view keeps its current matrix for the new bitmap unless reset is requested.
        if (reset || scale == 1f) {
            fitCenter()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) fitCenter()
    }

    private fun fitCenter() {
        val bm = bitmap ?: return
        // Before the first layout the size is 0, and onLayout calls again once changed is true.
        if (width == 0 || height == 0) return
        baseMatrix.reset()
        // The bitmap turns about its own centre, and mapRect gives the axis-aligned bounds of the
        // result. A 400×200 bitmap turned 90° gives bounds of 200×400. In a 1000×1000 view, CENTER
        // scales by min(5, 2.5) = 2.5, giving 500×1000 at x 250 to 750.
        baseMatrix.postRotate(rotation.toFloat(), bm.width / 2f, bm.height / 2f)
        val bounds = RectF(0f, 0f, bm.width.toFloat(), bm.height.toFloat())
        baseMatrix.mapRect(bounds)
        val fit = Matrix()
        fit.setRectToRect(bounds, RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        baseMatrix.postConcat(fit)
        displayMatrix.set(baseMatrix)
        scale = 1f
        imageMatrix = displayMatrix
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        tapDetector.onTouchEvent(event)
        // All events are consumed so that both detectors see each gesture through to its end.
        return true
    }

    companion object {
        const val MAX_SCALE = 4f
    }
}
