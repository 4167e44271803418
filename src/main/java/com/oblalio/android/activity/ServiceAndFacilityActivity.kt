/*
 * Shows the service-and-facility web page: onCreate sets the title, takes the URL from Configure
 * and hands it to a WebviewFragment in the content frame.
 */
package com.oblalio.android.activity

import android.os.Bundle
import com.oblalio.android.Configure
import com.oblalio.android.R
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.WebviewFragment

class ServiceAndFacilityActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.menu_service))
        val url = Configure.getServiceAndFacilityURL()
        startWebViewFragmentWithURL(url)
    }

    private fun startWebViewFragmentWithURL(url: String) {
        val fragment = WebviewFragment.newInstance(url)
        val fm = supportFragmentManager
        // replace swaps out whatever fragment fl_content already holds instead of stacking another
        // on top.
        fm.beginTransaction().replace(R.id.fl_content, fragment).commit()
    }
}
