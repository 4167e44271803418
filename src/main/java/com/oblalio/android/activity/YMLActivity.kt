/*
 * Opens a titled screen that holds only a web view fragment, which loads the URL from
 * Configure.getYMURL. onCreate places it in fl_content once.
 */
package com.oblalio.android.activity

import android.os.Bundle

import com.oblalio.android.Configure
import com.oblalio.android.R
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.WebviewFragment

class YMLActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val titleString = getString(R.string.menu_ym)
        setTitle(titleString)

        startWebViewFragmentWithURL(Configure.getYMURL())
    }

    private fun startWebViewFragmentWithURL(url: String) {
        // replace drops any fragment already in fl_content and adds no back stack entry, so Back
        // closes the screen.
        val f = WebviewFragment.newInstance(url)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, f).commit()
    }

}
