/*
 * Hosts an IndoorMapFragment that opens in either toilet vacancy mode or normal navigation mode,
 * chosen by an intent flag, and is given an optional POI UUID to land on. The fragment is created
 * only once checkLocation leads to one of the two permission callbacks, and it is created whether
 * permission is granted or not. Once the fragment exists, the search action and the back key are
 * forwarded to it.
 */
package com.oblalio.android.activity

import android.os.Bundle
import com.oblalio.android.R
import com.oblalio.android.base.BaseLocationActivity
import com.oblalio.android.fragment.indoormap.IndoorMapFragment

class IndoorMapViewActivity : BaseLocationActivity() {

    var mapFragment: IndoorMapFragment? = null
    var showToiletVacancy = false
    var landingPoi: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showToiletVacancy = intent.getBooleanExtra("bundle_show_toilet_vacancy", false)
        if (showToiletVacancy) {
            setShowSearchButton(false)
        }

        landingPoi = intent.getStringExtra("bundle_navi_to_uuid")

        if (showToiletVacancy) {
            setTitle(resources.getString(R.string.title_toilet_vacancy))
        } else {
            setTitle(resources.getString(R.string.btm_tab_navigation))
        }
        checkLocation()
    }

    override fun handleLocationPermissionGranted() {
        super.handleLocationPermissionGranted()
        startIndoorMapFragment()
    }

    override fun handleNoLocationPermissionGranted() {
        super.handleNoLocationPermissionGranted()
        startIndoorMapFragment()
    }

    private fun startIndoorMapFragment() {
        mapFragment = IndoorMapFragment(showToiletVacancy, landingPoi)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, mapFragment as IndoorMapFragment).commit()
    }

    /**
     * Always returns true, including before the fragment exists.
     */
    override fun customSearchAction() : Boolean {
        if (mapFragment != null) {
            mapFragment?.goSearch()
        }
        return true
    }

    override fun onBackPressed() {
        if (mapFragment != null) {
            // A false result from handleBack means the fragment did not consume the press, so the
            // default back handling runs.
            if (!mapFragment!!.handleBack()) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

}
