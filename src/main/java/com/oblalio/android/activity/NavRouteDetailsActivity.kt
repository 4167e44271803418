/*
 * Shows the route-details fragment under the navigation title with the search button hidden. The
 * fragment is given the string array passed under the "routes" extra.
 */
package com.oblalio.android.activity

import android.os.Bundle
import com.oblalio.android.R
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.indoormap.NavRouteDetailsFragment

class NavRouteDetailsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(resources.getString(R.string.btm_tab_navigation))
        setShowSearchButton(false)
        startNavRouteDetailsFragment()
    }

    private fun startNavRouteDetailsFragment() {
        // This is null when the extra is absent, and the fragment receives it unchanged.
        val routes = intent.getStringArrayExtra("routes")
        val navRouteDetailFragment: NavRouteDetailsFragment = NavRouteDetailsFragment(routes)

        val fm = supportFragmentManager
        fm.beginTransaction().replace(R.id.fl_content, navRouteDetailFragment).commit()
    }
}
