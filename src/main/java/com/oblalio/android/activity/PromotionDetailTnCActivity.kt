/*
 * Shows terms and conditions full screen. The "data" string extra from the launching intent is
 * passed under the same key to a WebviewFragment, which is placed in fl_content under a title read
 * from resources.
 */
package com.oblalio.android.activity

import android.os.Bundle
import com.oblalio.android.R
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.WebviewFragment

class PromotionDetailTnCActivity : BaseActivity() {
    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.terms_and_conditions))

        val b = Bundle()
        // A missing extra is stored as null rather than skipped, so the fragment is still started.
        b.putString("data", intent.getStringExtra("data"))
        startWebViewFragment(b)
    }

    private fun startWebViewFragment(args: Bundle) {
        val fragment = WebviewFragment.newInstance(args)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit()
    }
}
