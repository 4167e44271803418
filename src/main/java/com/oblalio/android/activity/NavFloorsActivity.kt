/*
 * Hosts a floor-picking fragment and turns the floor it reports into a POI pick. The chosen
 * SearchPoiInput is launched through the SelectPoi contract at step two. Whatever PoiInfo comes
 * back, possibly null, is returned to the caller as this activity's RESULT_OK result, and then the
 * activity finishes.
 */
package com.oblalio.android.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo
import com.oblalio.android.R
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.indoormap.NavFloorsFragment

class NavFloorsActivity : BaseActivity() {
    /**
     * Registered in a field initializer so the launcher exists before the activity starts, as
     * result launchers require. The callback stores the result under the SelectPoi simple-name key
     * even when info is null.
     */
    private val getPoi: ActivityResultLauncher<SearchPoiInput> = registerForActivityResult(SelectPoi(SelectPoi.Step.two)) { info: PoiInfo? ->
        this.setResult(RESULT_OK, Intent().apply {
            putExtra(SelectPoi::class.java.simpleName, info)
        })
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(resources.getString(R.string.btm_tab_navigation))

        setShowSearchButton(false)


        // The caller must supply a SearchPoiInput under its simple class name, because a missing
        // extra makes this non-null cast throw.
        val searchPoiInput = intent.getSerializableExtra(SearchPoiInput::class.java.simpleName) as SearchPoiInput
        startNavFloorFragment(searchPoiInput.hideTapOnMap)
    }

    private fun startNavFloorFragment(hideTapOnMap: Boolean) {
        val fragment: NavFloorsFragment = NavFloorsFragment(hideTapOnMap) { floorInfo: SearchPoiInput ->
            selectFloorAction(floorInfo)
        }

        val fm = supportFragmentManager
        fm.beginTransaction().replace(R.id.fl_content, fragment).commit()
    }

    private fun selectFloorAction(floor: SearchPoiInput){
        getPoi.launch(floor)
    }
}
