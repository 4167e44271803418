/*
 * Hosts StemLabFragment in fl_content under the stem lab title and handles the clicks passed to
 * it. Clicking an item container logs its tracking name and opens StemLabDetailActivity with the
 * ID taken from the view's tag. Clicking the location text only logs an analytics event.
 */
package com.oblalio.android.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.oblalio.android.FirebaseAnalyticsHelper
import com.oblalio.android.R
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.stemLab.StemLabFragment

public class StemLabActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.rl_item_container -> {
                // The item view must carry a String tracking name under tag_tracking_name and its
                // String ID as its plain tag, or these casts throw.
                FirebaseAnalyticsHelper.getInstance().logClickEvent(FirebaseAnalyticsHelper.EVENT_OCSTEM_Events, (v?.getTag(R.id.tag_tracking_name)) as String)
                val intent = Intent(this, StemLabDetailActivity::class.java)
                // This extra key must match the one StemLabDetailActivity reads.
                intent.putExtra("bundle_stemlab_Activity_ID", (v?.tag) as String)
                startActivity(intent)
            }
            R.id.tv_stemlab_location -> {
                FirebaseAnalyticsHelper.getInstance().logClickEvent(FirebaseAnalyticsHelper.EVENT_OCSTEM_Location, FirebaseAnalyticsHelper.BUTTON_Location)

            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getResources().getString(R.string.menu_stem_lab))
        startStemLabFragment()
    }

    private fun startStemLabFragment() {
        val fragment = StemLabFragment.newInstance(null)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit()
    }
}
