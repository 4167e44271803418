/*
 * Hosts the promotion section, where two tabs for happenings and shop offers each place their
 * fragment in fl_content. The launch extra bundle_show_shop_offer decides which tab opens first.
 * After that, tab taps and item taps arrive through onClick. Item taps open
 * PromotionDetailActivity with the promotion ID.
 */
package com.oblalio.android.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.oblalio.android.FirebaseAnalyticsHelper
import com.oblalio.android.R
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.promotion.HappeningFragment
import com.oblalio.android.fragment.promotion.ShopOffersFragment

class PromotionActivity : BaseActivity(), View.OnClickListener {
    var btnHappening: Button? = null
    var btnOffers: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(resources.getString(R.string.menu_promotion))
        val view = LayoutInflater.from(this).inflate(R.layout.layout_activity_promotion_subheader, null)
        flSubHeader?.addView(view)
        flSubHeader?.visibility = View.VISIBLE
        btnHappening = view.findViewById(R.id.btn_promo_tab_happenings)
        btnOffers = view.findViewById(R.id.btn_promo_tab_offers)
        // A tab is selected before the click listeners are attached. The null checks in the show
        // methods let this run even if a button is missing from the subheader.
        if (intent.getBooleanExtra("bundle_show_shop_offer", false)) {
            showOffers()
        } else {
            showHappening()
        }
        btnHappening?.setOnClickListener(this)
        btnOffers?.setOnClickListener(this)
    }

    fun showHappening() {
        // Runs only when the tab is not already selected, so a repeated call neither logs again
        // nor reloads the fragment. A missing button counts as not selected.
        if (btnHappening == null || !btnHappening!!.isSelected) {
            FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.Companion.SECTION_Happenings)
            btnHappening?.isSelected = true
            btnOffers?.isSelected = false
            startHappeningFragment()
        }
    }

    fun showOffers() {
        if (btnOffers == null || !btnOffers!!.isSelected) {
            FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.Companion.SECTION_Shop_Offers)
            btnHappening?.isSelected = false
            btnOffers?.isSelected = true
            startOffersFragment()
        }
    }

    private fun startHappeningFragment() {
        val bf = HappeningFragment.newInstance(null)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, bf).commit()
    }

    private fun startOffersFragment() {
        val bf = ShopOffersFragment.newInstance(null)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, bf).commit()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Item views hold the promotion ID as an Int tag, which is passed on as a String
            // extra. The tracking name is logged only when that tag is present.
            R.id.ll_item_container, R.id.iv_happenings_top -> {
                if (v!!.getTag(R.id.tag_tracking_name) != null) {
                    FirebaseAnalyticsHelper.getInstance().logClickEvent(
                            FirebaseAnalyticsHelper.Companion.EVENT_Promotion_View, v.getTag(R.id.tag_tracking_name) as String)
                }
                val b = Bundle()
                val promoId = v.tag as Int
                b.putString("bundle_promo_ID", promoId.toString())
                val intent = Intent(this, PromotionDetailActivity::class.java)
                intent.putExtras(b)
                startActivity(intent)
            }

            R.id.btn_promo_tab_happenings -> if (!v!!.isSelected) {
                showHappening()
            }
            R.id.btn_promo_tab_offers -> if (!v!!.isSelected) {
                showOffers()
            }
        }
    }
}
