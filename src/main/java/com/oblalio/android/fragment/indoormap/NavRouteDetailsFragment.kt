/*
 * Shows a fixed list of route-step strings, given to the constructor, in a RecyclerView.
 */
package com.oblalio.android.fragment.indoormap

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.oblalio.android.R
import com.oblalio.android.adapter.recyclerview.NavRouteDetailsAdapter
import com.oblalio.android.base.BaseFragment

class NavRouteDetailsFragment(
    private val route: Array<String>
) : BaseFragment() {

    var rvRouteDetails: RecyclerView? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter is set once from the constructor array; if no RecyclerView was found,
        // nothing is shown.
        rvRouteDetails?.adapter = NavRouteDetailsAdapter(route)
    }

    override fun connectViews() {
        rvRouteDetails = view(R.id.rv_route_details) as RecyclerView?
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_nav_route_details
    }
}
