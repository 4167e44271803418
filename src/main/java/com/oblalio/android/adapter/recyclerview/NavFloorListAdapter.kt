/*
 * Shows floors as a tappable list of floor codes. updateDataSet swaps in the array,
 * onCreateViewHolder passes the adapter's callback to each new row, and bind records which floor a
 * row currently shows, so a tap reports that floor to onFloorClick.
 */
package com.oblalio.android.adapter.recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.oblalio.android.R

class NavFloorListAdapter(
    private val onFloorClick: (FloorInfo) -> Unit
) : RecyclerView.Adapter<NavFloorListAdapter.ViewHolder>() {
    private var dataSet: Array<FloorInfo> = arrayOf()

    class ViewHolder(view: View, val onFloorClick: (FloorInfo) -> Unit) : RecyclerView.ViewHolder(view) {
        private val tvFloor: TextView = view.findViewById(R.id.tv_floor)
        // Stays null until the first bind, so a tap on a row not yet bound does nothing. On
        // recycling, bind overwrites it, so the click matches the code shown.
        private var floor: FloorInfo? = null

        init {
            view.setOnClickListener {
                floor?.let {
                    onFloorClick(it)
                }
            }
        }

        fun bind(floor: FloorInfo) {
            this.floor = floor

            tvFloor.text = floor.code
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_nav_floor_rv, viewGroup, false)

        return ViewHolder(view, onFloorClick)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(dataSet[position])
    }

    override fun getItemCount() = dataSet.size

    /**
     * Every row is redrawn whatever changed, since notifyDataSetChanged gives no per-item detail.
     */
    fun updateDataSet(dataSet: Array<FloorInfo>) {
        this.dataSet = dataSet
        notifyDataSetChanged()
    }
}
