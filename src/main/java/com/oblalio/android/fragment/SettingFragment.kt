/*
 * Shows a settings screen where the user picks one of three app languages and opens the terms,
 * privacy and disclaimer pages in the in-app browser. connectViews stores the views and wires
 * their clicks. onActivityCreated reads the persisted language and highlights the matching button.
 * Choosing a different language persists it, applies the new locale to resources, the API language
 * and the notification channel, then recreates the activity. The recreated fragment then reads the
 * new value and highlights the new button.
 */
package com.oblalio.android.fragment

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.LocaleHelper
import com.oblalio.android.MallConfigure
import com.oblalio.android.R
import com.oblalio.android.Utility
import com.oblalio.android.activity.InAppBrowserActivity
import com.oblalio.android.base.BaseFragment
import com.oblalio.android.fragment.parking.ParkingMyCarFragment
import java.util.Locale

class SettingFragment : BaseFragment() {

    var btnLangEN: Button? = null
    var btnLangTC: Button? = null
    var btnLangSC: Button? = null
    var tvPIC: TextView? = null
    var tvTNC: TextView? = null
    var tvDisclaimer: TextView? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The comparison ignores case, so a persisted "en" or "EN" both match. Any other value,
        // including a null from getPersistedLanguage, fails both checks and highlights the SC
        // button.
        if (LocaleHelper.LANG_EN.equals(LocaleHelper.getPersistedLanguage(context!!, null), true)) {
            updateButtonLayout(btnLangEN)
        } else if (LocaleHelper.LANG_TC.equals(LocaleHelper.getPersistedLanguage(context!!, null), true)) {
            updateButtonLayout(btnLangTC)
        } else {
            updateButtonLayout(btnLangSC)
        }
    }

    override fun connectViews() {
        btnLangEN = view(R.id.btn_setting_eng)
        btnLangTC = view(R.id.btn_setting_tc)
        btnLangSC = view(R.id.btn_setting_sc)
        tvPIC = view(R.id.tv_setting_pic)
        tvDisclaimer = view(R.id.tv_setting_disclaimer)
        tvTNC = view(R.id.tv_setting_tnc)
        btnLangEN?.setOnClickListener { btnENClicked() }
        btnLangTC?.setOnClickListener { btnTCClicked() }
        btnLangSC?.setOnClickListener { btnSCClicked() }
        tvPIC?.setOnClickListener { showPIC() }
        tvDisclaimer?.setOnClickListener { showDisclaimer() }
        tvTNC?.setOnClickListener { showTNC() }
    }

    private fun btnENClicked() {
        // Tapping the language already in use returns early, so the activity is not recreated for
        // nothing.
        if (LocaleHelper.LANG_EN.equals(LocaleHelper.getPersistedLanguage(context!!, null), true)) {
            return  // Not Changed
        }
        // The language is persisted before recreate, so onActivityCreated in the recreated
        // fragment reads the new value and highlights the new button.
        LocaleHelper.persistLanguage(context!!, LocaleHelper.LANG_EN)
        // This local val hides the fragment's context property from here on. The context!! in its
        // own initializer still reads the fragment's property. The localized context returned here
        // is the one passed to updateNotificationChannel.
        val context = LocaleHelper.updateResourcesLegacy(context!!, Locale("en"))
        AppConstants.updateCurrentApiLanguage(LocaleHelper.LANG_EN)
        Utility.updateNotificationChannel(context)
        // Recreating the activity re-inflates every view with the new locale's resources.
        activity?.recreate()
    }

    private fun btnTCClicked() {
        if (LocaleHelper.LANG_TC.equals(LocaleHelper.getPersistedLanguage(context!!, null), true)) {
            return  //Not Changed
        }
        LocaleHelper.persistLanguage(context!!, LocaleHelper.LANG_TC)
        val context = LocaleHelper.updateResourcesLegacy(context!!, LocaleHelper.getChineseTCLocale())
        AppConstants.updateCurrentApiLanguage(LocaleHelper.LANG_TC)
        Utility.updateNotificationChannel(context)
        activity?.recreate()
    }

    private fun btnSCClicked() {
        if (LocaleHelper.LANG_SC.equals(LocaleHelper.getPersistedLanguage(context!!, null), true)) {
            return  //Not Changed
        }
        LocaleHelper.persistLanguage(context!!, LocaleHelper.LANG_SC)
        val context = LocaleHelper.updateResourcesLegacy(context!!, LocaleHelper.getChineseSCLocale())
        AppConstants.updateCurrentApiLanguage(LocaleHelper.LANG_SC)
        Utility.updateNotificationChannel(context)
        activity?.recreate()
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_settings
    }

    /**
     * This runs on every activity creation, including each recreate after a language change, so
     * carQRCodeLoc is cleared each time as well.
     */
    private fun updateButtonLayout(btnSelected: Button?) {
        // clear the stored car QR code location
        ParkingMyCarFragment.carQRCodeLoc = null
        // grey out every button before highlighting the selected one
        btnLangEN?.setTextColor(resources.getColor(R.color.color_grey))
        btnLangTC?.setTextColor(resources.getColor(R.color.color_grey))
        btnLangSC?.setTextColor(resources.getColor(R.color.color_grey))
        // For YM2 only the selected button's colour changes: typefaces are neither reset nor
        // bolded. All other malls get black bold for the selected button and normal grey for the
        // rest.
        if (MallConfigure.mallName != Configure.Mall.YM2) {
            btnLangEN?.setTypeface(null, Typeface.NORMAL)
            btnLangTC?.setTypeface(null, Typeface.NORMAL)
            btnLangSC?.setTypeface(null, Typeface.NORMAL)
            btnSelected?.setTextColor(resources.getColor(R.color.black))
            btnSelected?.setTypeface(null, Typeface.BOLD)
        } else {
            btnSelected?.setTextColor(resources.getColor(R.color.textColor1))
        }
    }

    /**
     * Each of the three page launchers passes one URL from Configure under the "bundle_web_url"
     * extra. context!! throws if the fragment is not attached.
     */
    private fun showTNC() {
        val intent = Intent(context!!, InAppBrowserActivity::class.java)
        intent.putExtra("bundle_web_url", Configure.getTnCURL())
        startActivity(intent)
    }

    private fun showPIC() {
        val intent = Intent(context!!, InAppBrowserActivity::class.java)
        intent.putExtra("bundle_web_url", Configure.getPrivacyURL())
        startActivity(intent)
    }

    private fun showDisclaimer() {
        val intent = Intent(context!!, InAppBrowserActivity::class.java)
        intent.putExtra("bundle_web_url", Configure.getDisclaimerURL())
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {

        /**
         * A null bundle is replaced by an empty one, so arguments is never null for fragments
         * built here.
         */
        fun newInstance(bundle: Bundle?): SettingFragment {
            val fragment = SettingFragment()
            if (bundle != null) {
                fragment.arguments = bundle
            } else {
                fragment.arguments = Bundle()
            }
            return fragment
        }
    }
}
