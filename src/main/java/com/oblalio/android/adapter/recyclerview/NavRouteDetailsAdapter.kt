/*
 * Shows route steps as plain text rows, one string per row, with no click handling. The array is
 * given at construction and nothing in the class reassigns it.
 */
package com.oblalio.android.adapter.recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.oblalio.android.R

class NavRouteDetailsAdapter(
    private var dataSet: Array<String>
) : RecyclerView.Adapter<NavRouteDetailsAdapter.ViewHolder>() {
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvRoute: TextView = view.findViewById(R.id.tv_route)

        fun bind(route: String) {
            tvRoute.text = route
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_nav_route_rv, viewGroup, false)

        return ViewHolder(view)
    }

    /**
     * position indexes dataSet directly, which holds because getItemCount reports the size of that
     * same array.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(dataSet[position])
    }

    override fun getItemCount() = dataSet.size
}
