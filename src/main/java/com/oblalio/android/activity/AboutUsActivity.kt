/*
 * Shows the about-us page: onCreate sets the title, reads the URL from Configure and hosts a
 * WebviewFragment for it in the fl_content container.
 */
package com.oblalio.android.activity

import android.os.Bundle
import com.oblalio.android.Configure
import com.oblalio.android.R
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.WebviewFragment

class AboutUsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(getString(R.string.menu_about_us))
        val aboutUsURL = Configure.getAboutUsURL()
        startWebViewFragmentWithURL(aboutUsURL)
    }

    /**
     * Uses replace rather than add, so a second call still leaves only one web view fragment in
     * the container.
     */
    private fun startWebViewFragmentWithURL(url: String) {
        val fragment = WebviewFragment.newInstance(url)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit()
    }
}
