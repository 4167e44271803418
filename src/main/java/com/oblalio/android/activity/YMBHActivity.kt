/*
 * Opens a titled screen that holds only a web view fragment, which loads the URL from
 * Configure.getYMHBURL. onCreate places it in fl_content once.
 */
package com.oblalio.android.activity

import android.os.Bundle

import com.oblalio.android.Configure
import com.oblalio.android.R
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.WebviewFragment

class YMBHActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val titleString = getString(R.string.menu_ymbh)
        setTitle(titleString)

        startWebViewFragmentWithURL(Configure.getYMHBURL())
    }

    private fun startWebViewFragmentWithURL(url: String) {
        // replace clears anything already in fl_content, and no back stack entry is added, so Back
        // closes the screen.
        val f = WebviewFragment.newInstance(url)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, f).commit()
    }

}
