/*
 * Hosts two tabbed sections, a beauty choice list and an offers list, under a subheader inflated
 * into flSubHeader. Each tab switch logs an analytics section, flips the selected state of the two
 * buttons and replaces the fragment in fl_content. onClick also handles clicks on item views whose
 * ids it matches, reading their view tags to open a promotion or shop detail screen. The button
 * fields are set before showBeautyChoice runs, so the first tab is selected and loaded on start.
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
import com.oblalio.android.fragment.beauty.BeautyChoiceHotPickFragment
import com.oblalio.android.fragment.beauty.BeautyOffersFragment

class BeautyActivity : BaseActivity(), View.OnClickListener {

    private var btnBeautyChoice: Button? = null
    private var btnGifts: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(resources.getString(R.string.menu_beauty))
        val view = LayoutInflater.from(this).inflate(R.layout.layout_activity_beauty_subheader, null)
        flSubHeader?.addView(view)
        flSubHeader?.visibility = View.VISIBLE

        btnBeautyChoice = view.findViewById<Button?>(R.id.btn_tab_beauty_choice)
        btnGifts = view.findViewById<Button?>(R.id.btn_tab_beauty_gift)
        // Runs before the listeners are attached; it needs only the two button references, which
        // are already set by this point.
        showBeautyChoice()

        btnBeautyChoice?.setOnClickListener(this)
        btnGifts?.setOnClickListener(this)
    }

    /**
     * onClick checks the selected state set here, so tapping the tab that is already active
     * neither logs again nor reloads the fragment.
     */
    fun showBeautyChoice() {
        FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Happenings)
        btnBeautyChoice?.setSelected(true)
        btnGifts?.setSelected(false)

        startBeautyChoiceFragment()
    }

    private fun showGift() {
        FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Shop_Offers)
        btnBeautyChoice?.setSelected(false)
        btnGifts?.setSelected(true)

        startSurpriseFragment()
    }

    private fun startBeautyChoiceFragment() {
        val fragment = BeautyChoiceHotPickFragment.newInstance(null)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit()
    }

    private fun startSurpriseFragment() {
        val fragment = BeautyOffersFragment.newInstance(null)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_tab_beauty_choice -> {
                 if (!v.isSelected) {
                     showBeautyChoice()
                 }
            }
            R.id.btn_tab_beauty_gift -> {
                if (!v.isSelected) {
                    showGift()
                }
            }
            // These item views share this listener; the tracking name tag is optional and only
            // adds an analytics event, but the default tag is cast to an Int promotion ID, which
            // is passed on as a string under bundle_promo_ID.
            R.id.iv_happenings_top, R.id.ll_item_container -> {
                if (v.getTag(R.id.tag_tracking_name) != null) {
                    FirebaseAnalyticsHelper.getInstance().logClickEvent(FirebaseAnalyticsHelper.EVENT_Promotion_View, v.getTag(R.id.tag_tracking_name) as String)
                }

                val bundle = Bundle()
                val promID : String = (v.getTag() as Int).toString()
                bundle.putString("bundle_promo_ID", promID)

                val intent = Intent(this, PromotionDetailActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            // Here the default tag is cast to a String shop ID, passed unchanged under
            // bundle_shop_ID.
            R.id.cl_beauty_choice_item_container -> {
                val intent = Intent(this, ShopDetailActivity::class.java)
                val spaceID = v.getTag() as String
                intent.putExtra("bundle_shop_ID", spaceID)
                startActivity(intent)
            }
        }
    }
}
