/*
 * Shows one stem lab entry full screen. onCreate restyles the BaseActivity title bar to sit over
 * the content, then reads the entry ID from the launching intent and places StemLabDetailFragment
 * in fl_content. Without that ID no fragment is added.
 */
package com.oblalio.android.activity

import android.os.Bundle
import android.widget.RelativeLayout
import com.oblalio.android.R
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.stemLab.StemLabDetailFragment

class StemLabDetailActivity : BaseActivity() {
    // /////////////////////////////////////////////
    // / Callback And Methods /////////////
    // /////////////////////////////////////////////
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Zeroing the top margin lets the content start under the title bar. The cast expects
        // llFrameContents to have RelativeLayout parameters.
        val params = llFrameContents?.getLayoutParams()
        (params as RelativeLayout.LayoutParams).topMargin = 0

        // Swaps in a mask background and white icons for the header that now overlaps the content.
        llTitlebar?.setBackgroundResource(R.drawable.title_bar_bg_mask)
        setTitle("")
        ivMenu?.setImageResource(R.drawable.header_btn_menu_white)
        ivBack?.setImageResource(R.drawable.header_btn_back_white)
        ivSearch?.setImageResource(R.drawable.btn_search_white)
        setShowSearchButton(true)

        val bundle = getIntent().getExtras()
        var uuid: String? = null
        if (bundle != null) {
            // Same key that StemLabActivity sets when an item is clicked.
            uuid = bundle!!.getString("bundle_stemlab_Activity_ID")
        }

        if (uuid != null) {
            startStemLabDetail(uuid)
        }
    }

    // /////////////////////////////////////////////
    // / Main Functions /////////////
    // /////////////////////////////////////////////

    private fun startStemLabDetail(StemlabID: String) {
        val fragment = StemLabDetailFragment.newInstance(StemlabID)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit()

    }

    // /////////////////////////////////////////////
    // //////////// Override Methods /////////////
    // /////////////////////////////////////////////
    override fun isFullScreen(): Boolean {
        // Reports full-screen mode to BaseActivity.
        return true
    }
}
