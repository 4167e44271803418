/*
 * Shows a list of image URLs full-screen in a swipeable pager, opening at a chosen page. onCreate
 * binds the views. The first onResume reads the extras, using the companion keys. It then builds
 * an ImageUrlVPAdapter, attaches it to the pager and jumps to the selected page. Taps on the
 * background, the pager or any page close the activity. Nothing is shown unless the caller sets
 * the boolean extra to true.
 */
package com.oblalio.android.widget

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.viewpager.widget.ViewPager
import com.oblalio.android.Configure
import com.oblalio.android.R
import com.oblalio.android.adapter.viewpager.ImageUrlVPAdapter

class ViewPagerImageViewerActivity : Activity(), View.OnClickListener {
    internal var touchimgview_bg: ImageView? = null
    internal var image: Bitmap? = null
    internal var mViewPager: ViewPager? = null

    internal var mImageUrlVPAdapter: ImageUrlVPAdapter? = null

    internal var selected_image: Int = 0
    internal var counter: Int = 0
    internal var alPics: ArrayList<String>? = null
    internal var pb: ProgressBar? = null
    internal var pinLocation: IntArray? = null

    /**
     * A listener that closes the activity.
     */
    internal var listener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_viewpager_imageviewer)
        pb = findViewById(R.id.pb) as ProgressBar
        mViewPager = findViewById(R.id.viewpager_imageviewer) as ViewPager
        touchimgview_bg = findViewById(R.id.touchimgview_bg) as ImageView
        touchimgview_bg?.setOnClickListener(this)
        mViewPager?.setOnClickListener(this)
    }

    private fun init() {
        val intent = intent
        val extras = intent.extras
        // Without extras, or with the flag missing or false, no adapter is created, so the pager
        // stays empty. onResume also retries this on every resume.
        if (extras != null && extras.getBoolean(BOOL_IMAGE_LIST, false) ) {
            selected_image = extras.getInt(INT_SELECTED_POSITION)
            alPics = extras.getStringArrayList(ARRAY_IMAGE_PATH)
            pinLocation = extras.getIntArray(PIN_LOCATION)
            setupViewPager(selected_image)
        }
    }

    private fun setupViewPager(selected: Int) {
        mViewPager?.visibility = View.VISIBLE
        // 5 multiplied by the screen density gives a 5dp gap between pages in pixels.
        mViewPager?.setPageMargin((5 * Configure.SCREEN_DENSITY).toInt())

        mImageUrlVPAdapter = ImageUrlVPAdapter(this)
        if(alPics != null) {
            // A missing list leaves the adapter with no values, so the pager shows no pages.
            mImageUrlVPAdapter?.setValueList(alPics!!)
        }
        // Page taps finish the activity too, because the page views may consume touches before the
        // pager sees them.
        mImageUrlVPAdapter?.clickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        }
        mViewPager?.adapter = mImageUrlVPAdapter

        // The page is set only after the adapter is attached, so the pager has pages to jump to.
        mViewPager?.currentItem = selected
        mImageUrlVPAdapter?.notifyDataSetChanged()
    }

    /**
     * Every listed id ends the activity the same way.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_imageviewer_close, R.id.touchimgview_bg, R.id.viewpager_imageviewer -> finish()
        }
    }

    public override fun onResume() {
        super.onResume()
        // Reads the extras and builds the pager and adapter once; returning from the background
        // keeps the page the user was on.
        if (mImageUrlVPAdapter == null) {
            init()
        }
    }

    public override fun onPause() {
        super.onPause()
    }

    public override fun onDestroy() {
        super.onDestroy()
        System.gc()
    }

    /**
     * Works depth-first: it clears each view's background callback, then recurses into the
     * children, and then detaches them all.
     */
    private fun unbindDrawables(view: View) {
        if (view.background != null) {
            view.background.setCallback(null)
        }

        if (view is ViewGroup) {
            for (i in 0..((view as ViewGroup).childCount - 1)) {
                unbindDrawables((view as ViewGroup).getChildAt(i))
            }
            (view as ViewGroup).removeAllViews()

        }
    }

    companion object {
        /**
         * Intent extra keys: the boolean must be true, the int is the starting index, and the
         * string list holds the image URLs.
         */
        val BOOL_IMAGE_LIST = "imageList"
        val INT_SELECTED_POSITION = "selected_image"
        val ARRAY_IMAGE_PATH = "imagePathArray"
        val PIN_LOCATION = "pinLocation"
    }
}
