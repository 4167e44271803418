/*
 * Lists points of interest, each showing its floor and a name in the chosen language, and passes
 * the tapped PoiInfo to onPoiClick. The adapter hands the same callback and lang to every holder
 * it creates. updateDataSet replaces the array and redraws all rows.
 */
package com.oblalio.android.adapter.recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo
import com.oblalio.android.LocaleHelper
import com.oblalio.android.R

class NavPoiListAdapter(
    private val onPoiClick: (PoiInfo) -> Unit,
    private val lang: String?
) : RecyclerView.Adapter<NavPoiListAdapter.ViewHolder>() {
    private var dataSet: Array<PoiInfo> = arrayOf()

    class ViewHolder(
        view: View,
        val onPoiClick: (PoiInfo) -> Unit,
        private val lang: String?
    ) : RecyclerView.ViewHolder(view) {
        private val tvFloor: TextView
        private val tvPoi: TextView
        // Null until bind, so taps on unbound rows are ignored. Rebinding on reuse keeps the click
        // target in step with the text shown.
        private var poi: PoiInfo? = null

        init {
            tvFloor = view.findViewById(R.id.tv_floor)
            tvPoi = view.findViewById(R.id.tv_poi)

            view.setOnClickListener {
                poi?.let {
                    onPoiClick(it)
                }
            }
        }

        fun bind(poi: PoiInfo) {
            this.poi = poi

            tvFloor.text = poi.floor
            tvPoi.text = displayName(poi)
        }

        // Maps lang to a key of poi.name: LANG_EN reads "en", LANG_SC reads "cn" and LANG_TC reads
        // "zh". Any other value, null included, reads "default". Whatever get returns is placed on
        // tvPoi unchanged.
        private fun displayName(poi: PoiInfo): String? {
            return when (lang) {
                LocaleHelper.LANG_EN -> poi.name.get("en")
                LocaleHelper.LANG_SC -> poi.name.get("cn")
                LocaleHelper.LANG_TC -> poi.name.get("zh")
                else -> poi.name.get("default")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_nav_shop_rv, parent, false)

        // lang is a val fixed at construction, so every row keeps using the same language.
        return ViewHolder(view, onPoiClick, lang)
    }

    override fun getItemCount() = dataSet.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataSet[position])
    }

    /**
     * The given array is kept by reference, and the full redraw rebinds every visible row.
     */
    fun updateDataSet(dataSet: Array<PoiInfo>) {
        this.dataSet = dataSet
        notifyDataSetChanged()
    }
}
