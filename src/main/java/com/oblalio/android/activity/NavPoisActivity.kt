/*
 * Shows a POI list fragment built from the caller's SearchPoiInput. When the fragment reports a
 * PoiInfo, the activity returns it as a RESULT_OK extra under the SelectPoi simple-name key and
 * closes, so callers read the same key as they do from NavFloorsActivity.
 */
package com.oblalio.android.activity

import android.content.Intent
import android.os.Bundle
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo
import com.oblalio.android.R
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.indoormap.NavPoisFragment

class NavPoisActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(resources.getString(R.string.btm_tab_navigation))

        // Throws if the caller left out the SearchPoiInput extra, since the cast is non-null.
        val input = intent.getSerializableExtra(SearchPoiInput::class.java.simpleName) as SearchPoiInput

        setShowSearchButton(false)
        startNavPoisFragment(input)
    }

    private fun startNavPoisFragment(input: SearchPoiInput) {

        val fragment: NavPoisFragment = NavPoisFragment(input) { poi: PoiInfo ->
            onSelectPoi(poi)
        }

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.fl_content, fragment).commit()
    }

    private fun onSelectPoi(poi: PoiInfo) {
        this.setResult(RESULT_OK, Intent().apply {
            putExtra(SelectPoi::class.java.simpleName, poi)
        })
        finish()
    }
}
