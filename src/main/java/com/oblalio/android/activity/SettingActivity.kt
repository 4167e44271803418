/*
 * Settings screen: onCreate sets the title and places a SettingFragment, built with a null
 * argument, in the content frame, while as click listener it turns taps on an item container into
 * a StemLabDetailActivity launch.
 */
package com.oblalio.android.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.oblalio.android.R
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.SettingFragment

class SettingActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        if (v?.id == R.id.rl_item_container) {
            val intent = Intent(this, StemLabDetailActivity::class.java)
            // The view's tag must hold the ID as a String; a null or non-String tag makes this
            // cast throw.
            intent.putExtra("bundle_stemlab_Activity_ID", v.tag as String)
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getResources().getString(R.string.menu_settings));

        startSettingFragment()
    }

    private fun startSettingFragment() {
        val fragment = SettingFragment.newInstance(null)
        val fm = supportFragmentManager
        fm.beginTransaction().replace(R.id.fl_content, fragment).commit()
    }
}
