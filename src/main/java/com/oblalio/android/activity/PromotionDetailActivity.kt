/*
 * Shows one promotion's detail full screen. After the base activity builds its layout, the content
 * frame is pulled up to the top under a masked title bar with white icons and the search button
 * shown. The promotion ID from the launching intent is then copied into a fresh bundle for
 * PromotionDetailFragment, which is placed in fl_content.
 */
package com.oblalio.android.activity

import android.os.Bundle
import android.widget.RelativeLayout
import com.oblalio.android.R
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.promotion.PromotionDetailFragment

class PromotionDetailActivity : BaseActivity() {
    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (llFrameContents?.layoutParams as RelativeLayout.LayoutParams).topMargin = 0
        llTitlebar?.setBackgroundResource(R.drawable.title_bar_bg_mask)
        super.setTitle("")
        ivMenu?.setImageResource(R.drawable.header_btn_menu_white)
        ivBack?.setImageResource(R.drawable.header_btn_back_white)
        ivSearch?.setImageResource(R.drawable.btn_search_white)
        super.setShowSearchButton(true)

        val extras = intent.extras
        // With no "bundle_promo_ID" extra, no fragment is added and the content area stays empty.
        extras?.getString("bundle_promo_ID")?.let {
            val bundle = Bundle()
            bundle.putString("bundle_promo_ID", it)
            startPromotionDetailFragment(bundle)
        }
    }

    private fun startPromotionDetailFragment(args: Bundle) {
        val fragment = PromotionDetailFragment.newInstance(args)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit()
    }
}
