package com.oblalio.android.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.oblalio.android.FirebaseAnalyticsHelper
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.ockids.KidsEventFragment
import com.oblalio.android.fragment.ockids.KidsGiftFragment
import com.oblalio.android.fragment.ockids.WhatIsOCKidsFragment

class OCKidsActivity : BaseActivity(), View.OnClickListener {
    var btnIntro: Button? = null
    var btnEvents: Button? = null
    var btnRedemption: Button? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val header = LayoutInflater.from(this).inflate(R.layout.layout_activity_ockids_subheader, null)
        flSubHeader?.addView(header)
        flSubHeader?.visibility = View.VISIBLE

        title = resources.getString(R.string.menu_kids)
        btnIntro = header.findViewById<View>(R.id.btn_ockids_tab1) as Button?
        btnEvents = header.findViewById<View>(R.id.btn_ockids_tab2) as Button?
        btnRedemption = header.findViewById<View>(R.id.btn_ockids_tab3) as Button?

        handleIntent(intent)
        // The intro tab starts selected to match the fragment shown at the end of onCreate.
        btnIntro?.isSelected = true
        // Clicking the tab that is already selected does nothing, so the fragment is not rebuilt
        // and no second analytics event is logged.
        btnIntro?.setOnClickListener({ view ->
            if (!view.isSelected) {
                showIntro()
            }
        })
        btnEvents?.setOnClickListener({ view ->
            if (!view.isSelected) {
                showEvents()
            }
        })
        btnRedemption?.setOnClickListener({ view ->
            if (!view.isSelected) {
                showGift()
            }
        })

        startWhatIsOCKids()

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent!!)
    }

    /**
     * Each show method leaves exactly one tab selected, logs the section, then replaces the
     * content.
     */
    private fun showIntro(): Unit {
        btnIntro?.isSelected = true
        btnEvents?.isSelected = false
        btnRedemption?.isSelected = false
        FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_OCKids_Info)
        startWhatIsOCKids()
    }

    private fun showEvents(): Unit {
        btnIntro?.isSelected = false
        btnEvents?.isSelected = true
        btnRedemption?.isSelected = false
        FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_OCKids_Activity)
        startEventFragment()
    }

    private fun showGift(): Unit {
        btnIntro?.isSelected = false
        btnEvents?.isSelected = false
        btnRedemption?.isSelected = true
        FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_OCKids_Gift)
        startGiftFragment()
    }

    private fun startWhatIsOCKids() {
        val fragment: WhatIsOCKidsFragment = WhatIsOCKidsFragment.newInstance(null)

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.fl_content, fragment).commit()
    }

    private fun startGiftFragment() {
        val fragment: KidsGiftFragment = KidsGiftFragment.newInstance(null)

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.fl_content, fragment).commit()
    }

    private fun startEventFragment() {
        val fragment: KidsEventFragment = KidsEventFragment.newInstance(null)

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.fl_content, fragment).commit()
    }

    /**
     * Child views route clicks here. A tag holding a gift detail opens the detail screen and
     * returns early. Otherwise the view id decides which analytics event is logged.
     */
    override fun onClick(v: View?) {
        val user = v?.tag
        val act = this

        if (user is ApiResponseObject.SinoIDGiftDetailObject) {
            val giftInfo = user
            val it = Intent(act, OCKidsDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("SinoIDGiftDetailObject", giftInfo)
            it.putExtras(bundle)
            act.startActivity(it)

            // Gifts in the event group category are logged as activities. Every other category is
            // logged as a gift redemption.
            if(giftInfo.category ==  ApiResponseObject.SinoIDGiftGroupObject.Group_Category_Event){
                FirebaseAnalyticsHelper.getInstance().logClickEvent(FirebaseAnalyticsHelper.EVENT_OCKIDS_Activities, giftInfo.nameEn)
            }else{
                FirebaseAnalyticsHelper.getInstance().logClickEvent(FirebaseAnalyticsHelper.EVENT_OCKIDS_Gift_Redemption, giftInfo.nameEn)
            }

            return
        }
        // Only logged when the view carries a tag. No navigation happens here.
        if (v != null && v.id == R.id.tv_kids_location && v.tag != null) {
            FirebaseAnalyticsHelper.getInstance().logClickEvent(FirebaseAnalyticsHelper.EVENT_OCKIDS_Landing, FirebaseAnalyticsHelper.BUTTON_Location)
        }
        if (v != null && v.id == R.id.btn_kids_download) {
            FirebaseAnalyticsHelper.getInstance().logClickEvent(FirebaseAnalyticsHelper.EVENT_OCKIDS_Landing, FirebaseAnalyticsHelper.BUTTON_Download)
            downloadOCKidsAppNow(this)
        }

    }

    fun handleIntent(intent: Intent): Unit {
    }

    companion object {
        /**
         * Tries three targets in order: the installed app, the short web link, then the Play Store
         * web page. Each step runs only if the one before it throws.
         */
        fun downloadOCKidsAppNow(context: Context) {
            try {
                // getLaunchIntentForPackage returns null when the package is not installed.
                // startActivity then throws, which moves on to the next fallback.
                context.startActivity(context.packageManager.getLaunchIntentForPackage("oc.olympiankidsclub"))
            } catch (exx: Exception) {
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://goo.gl/GNTd1y")))
                } catch (ex: Exception) {
                    // This last fallback is not caught, so a failure here propagates to the
                    // caller.
                    context.startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=oc.olympiankidsclub")))
                }

            }

        }
    }
}
