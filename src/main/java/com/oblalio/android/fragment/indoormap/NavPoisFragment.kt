/*
 * Lists the restaurant and shopping points of interest in one building, narrowed by keyword or
 * floor, sorted by name in the user's language. A tapped row hands its point to the caller's
 * callback. onActivityCreated builds the adapter, registers this fragment as the search listener
 * and starts one search. onGetPoiResult then filters and sorts the results and pushes them into
 * the adapter. The views from connectViews are nullable and are only touched through safe calls.
 */
package com.oblalio.android.fragment.indoormap

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bramerel.map.mapxusmap.api.services.PoiSearch
import com.bramerel.map.mapxusmap.api.services.model.PoiInBuildingSearchOption
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiDetailResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiOrientationResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiResult
import com.oblalio.android.LocaleHelper
import com.oblalio.android.R
import com.oblalio.android.activity.SearchPoiInput
import com.oblalio.android.adapter.recyclerview.NavPoiListAdapter
import com.oblalio.android.base.BaseFragment

class NavPoisFragment(
        val input: SearchPoiInput,
        val onSelectPoi: (PoiInfo) -> Unit
) : BaseFragment(), PoiSearch.PoiSearchResultListener {

    private val poiSearch = PoiSearch.newInstance()
    var tvFloor: TextView? = null
    var rvPoi: RecyclerView? = null

    private var poiListAdapter: NavPoiListAdapter? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter reads the persisted language once, here, when it is built.
        poiListAdapter = NavPoiListAdapter(this::onPoiClick, LocaleHelper.getPersistedLanguage(requireContext(), null))
        rvPoi?.adapter = poiListAdapter

        poiSearch.setPoiSearchResultListener(this)

        val option = PoiInBuildingSearchOption()
        option.mBuildingId = MallConstraint.building
        // Only page 1 is requested, so at most 500 points are ever listed.
        option.pageCapacity(500)
        option.pageNum(1)

        // Keywords take precedence over the floor filter
        val keywords = input.keywords
        if (keywords != null) {
            tvFloor?.visibility = View.GONE
            option.keyword(keywords)
        } else {
            val floor = input.floor
            // With neither keywords nor floor, the search uses only the building id and tvFloor
            // keeps its layout visibility.
            if (floor != null) {
                tvFloor?.visibility = View.VISIBLE
                tvFloor?.text = floor
                option.floor(floor)
            }
        }

        poiSearch.searchInBuilding(option)
    }

    override fun connectViews() {
        tvFloor = view(R.id.tv_floor) as TextView?
        rvPoi = view(R.id.rv_poi) as RecyclerView?
    }

    fun onPoiClick(poi: PoiInfo) {
        onSelectPoi.invoke(poi)
    }

    override fun onGetPoiDetailResult(result: PoiDetailResult?) {}

    override fun onGetPoiResult(result: PoiResult?) {
        result?.let {
            val poiCategories = arrayListOf<PoiInfo>()

            for (poi in result.allPoi) {
                // A point is kept if any of its categories starts with either prefix. The break
                // stops at the first match, so a point with both categories is added once; for
                // example, ["parking", "shopping.fashion"] is kept.
                for (category in poi.category) {
                    if (category.startsWith("restaurants")) {
                        poiCategories.add(poi)
                        break
                    } else if (category.startsWith("shopping")) {
                        poiCategories.add(poi)
                        break
                    }
                }
            }

            // If the fragment has no context, this return leaves onGetPoiResult and the list is
            // not updated.
            val persistedLang = LocaleHelper.getPersistedLanguage(context ?: return, null)

            // This chooses the key used to look up each point's name; any other language, or none,
            // uses "default".
            val fetchLangCode = when (persistedLang) {
                LocaleHelper.LANG_EN -> "en"
                LocaleHelper.LANG_SC -> "cn"
                LocaleHelper.LANG_TC -> "zh"
                else -> "default"
            }

            // Points with no name under that key have a null sort key and sort first.
            val sort = poiCategories.sortedBy { it.name[fetchLangCode] }
            poiListAdapter?.updateDataSet(sort.toTypedArray())
        }

    }

    override fun onGetPoiByOrientationResult(result: PoiOrientationResult?) {}

    override fun onPoiCategoriesResult(result: PoiCategoryResult?) {}

    override fun getLayoutID(): Int {
        return R.layout.fragment_nav_poi
    }
}
