/*
 * Shows the floor list of one building and reports the user's choice through selectFloorAction.
 * connectViews looks up the views and wires the tap-on-map label. onActivityCreated then attaches
 * the adapter, listens for Enter in the search box, registers this fragment as the BuildingSearch
 * listener and requests the building's detail. The detail result fills the adapter with its
 * floors. A floor click and a non-empty typed search each build a SearchPoiInput, one with a floor
 * code and the other with keywords, and hand it to the same callback.
 */
package com.oblalio.android.fragment.indoormap

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bramerel.map.mapxusmap.api.services.BuildingSearch
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingDetailResult
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingResult
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo
import com.oblalio.android.R
import com.oblalio.android.activity.SearchPoiInput
import com.oblalio.android.adapter.recyclerview.NavFloorListAdapter
import com.oblalio.android.base.BaseFragment

class NavFloorsFragment (var hideTapOnMap: Boolean, val selectFloorAction: ((SearchPoiInput) -> Unit)) :
    BaseFragment(), BuildingSearch.BuildingSearchResultListener {

    var etSearch: EditText? = null
    var btnCancel: Button? = null
    var rvFloor: RecyclerView? = null
    var tvTapOnMap: TextView? = null

    private val buildingSearch: BuildingSearch = BuildingSearch.newInstance()
    /**
     * Adapter clicks go to onFloorClick, which turns the FloorInfo into a floor-only
     * SearchPoiInput.
     */
    private val floorListAdapter = NavFloorListAdapter {onFloorClick(it)}

    override fun getLayoutID() = R.layout.fragment_nav_floor

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The safe call leaves the list without an adapter if connectViews has not assigned
        // rvFloor.
        rvFloor?.adapter = floorListAdapter

        etSearch?.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            // Only the release of the Enter key is handled
            return@OnKeyListener if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                val search = etSearch?.editableText.toString()
                // Blank text still consumes the Enter release but triggers no callback.
                if (search.isNotEmpty()) {
                    val input = SearchPoiInput().apply {
                        keywords = search
                    }
                    selectFloorAction(input)
                }
                true
            } else {
                // Returning false for every other key event, including the Enter press itself,
                // lets the EditText process it normally.
                false
            }
        })

        // The listener is registered before the request so that the detail result reaches
        // onGetBuildingDetailResult.
        buildingSearch.setBuildingSearchResultListener(this)

        val buildingDetailSearch = DetailSearchOption()
        // The request targets the building id fixed in MallConstraint.
        buildingDetailSearch.id(MallConstraint.building)

        buildingSearch.searchBuildingDetail(buildingDetailSearch)
    }

    override fun connectViews() {
        etSearch = view(R.id.et_search) as EditText?
        btnCancel = view(R.id.btn_search_cancel) as Button?
        rvFloor = view(R.id.rv_floor) as RecyclerView?
        tvTapOnMap = view(R.id.tv_tap_on_map) as TextView?

        btnCancel?.visibility = View.GONE
        tvTapOnMap?.setOnClickListener {
            // Tapping the label closes the whole hosting activity, not just this fragment.
            activity?.finish()
        }
        if (hideTapOnMap) {
            tvTapOnMap?.visibility = View.GONE
        }
    }

    /**
     * Only detail searches are issued here, so plain building results are ignored.
     */
    override fun onGetBuildingResult(buildingResult: BuildingResult?) {
    }

    override fun onGetBuildingDetailResult(buildingDetailResult: BuildingDetailResult?) {
        // A null result leaves the current floor list unchanged.
        if (buildingDetailResult != null) {
            val buildingInfo: IndoorBuildingInfo = buildingDetailResult.getIndoorBuildingInfo();
            // 楼层列表
            val floorArray: Array<FloorInfo> = buildingInfo.getFloors();
            floorListAdapter.updateDataSet(floorArray)
        }
    }

    fun onFloorClick(floor: FloorInfo) {
        val input = SearchPoiInput().apply {
            // Only the floor code is set, so keywords keep the SearchPoiInput default, unlike the
            // Enter-key path, which sets only keywords.
            this.floor = floor.code
        }
        this.selectFloorAction(input)
    }
}
