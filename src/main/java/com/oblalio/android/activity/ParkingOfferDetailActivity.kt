/*
 * Shows one parking offer. It restyles the inherited title bar with white icons on a masked
 * background, then reads bundle_parking_offer_ID from the launch intent. That ID is passed in a
 * new bundle to ParkingOfferDetailFragment in fl_content.
 */
package com.oblalio.android.activity

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import com.oblalio.android.R
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.parking.ParkingOfferDetailFragment

class ParkingOfferDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (llFrameContents?.layoutParams as RelativeLayout.LayoutParams).topMargin = 0
        llTitlebar?.setBackgroundResource(R.drawable.title_bar_bg_mask)
        title = ""
        ivMenu?.setImageResource(R.drawable.header_btn_menu_white)
        ivBack?.setImageResource(R.drawable.header_btn_back_white)
        ivSearch?.setImageResource(R.drawable.btn_search_white)
        setShowSearchButton(true)

        val intent: Intent = intent
        val bun = intent.extras
        val offerID = bun?.getString("bundle_parking_offer_ID")
        // Without an ID, no fragment is added and the content area stays empty.
        if (offerID != null) {
            val b2 = Bundle()
            b2.putString("bundle_parking_offer_ID", offerID)
            startPromotionDetailFragment(b2)
        }
    }

    private fun startPromotionDetailFragment(b: Bundle) {
        val bf = ParkingOfferDetailFragment.newInstance(b)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, bf).commit()
    }
}
