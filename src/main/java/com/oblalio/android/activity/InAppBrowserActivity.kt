package com.oblalio.android.activity

import android.os.Bundle
import com.oblalio.android.AppConstants
import com.oblalio.android.R
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.WebviewFragment

/**
 * Opens the address in the AppConstants.BUNDLE_WEB_URL extra in a web view inside the app.
 */
class InAppBrowserActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(AppConstants.BUNDLE_WEB_URL) ?: ""
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, WebviewFragment.newInstance(url)).commit()
    }
}
