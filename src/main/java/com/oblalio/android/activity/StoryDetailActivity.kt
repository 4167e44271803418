/*
 * Takes a story ID from the intent under bundle_story_ID and shows StoryDetailFragment in
 * fl_content, with an empty title and the top bar's white background hidden. It also handles the
 * clicks passed to it: the shop title opens ShopDetailActivity and the location opens
 * IndoorMapViewActivity, each with the ID stored in the clicked view's tag.
 */
package com.oblalio.android.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.oblalio.android.R
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.shops.StoryDetailFragment

/**
 * A [BaseActivity] that displays a story detail inside [StoryDetailFragment].
 *
 */
class StoryDetailActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_shop_detail_title -> {
                // Open Shop detail
                if (v?.tag != null) {
                    val shopIntent = Intent(this, ShopDetailActivity::class.java)
                    shopIntent.putExtra("bundle_shop_ID", v.tag as (String))
                    startActivity(shopIntent)
                }
            }

            R.id.tv_shop_detail_location -> {
                // open map
                if (v?.tag != null) {
                    val storyMapIntent = Intent(this, IndoorMapViewActivity::class.java)
                    storyMapIntent.putExtra("bundle_navi_to_uuid", v.tag as String)
                    startActivity(storyMapIntent)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setShowSearchButton(true)
        setTitle("")
        hideTopBarWhiteBG()

        val bundle = getIntent().getExtras()
        var uuid: String? = null
        if (bundle != null) {
            uuid =  bundle!!.getString("bundle_story_ID")
        }
        // With no ID in the extras the screen stays without content.
        if (uuid != null) {
            startStoryDetailFragmentWithStoryId(uuid)
        }
    }

    private fun startStoryDetailFragmentWithStoryId(uuid: String) {
        val fragment = StoryDetailFragment.newInstance(uuid)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit()

    }

    // /////////////////////////////////////////////
    // //////////// Override Methods /////////////
    // /////////////////////////////////////////////
    override fun isFullScreen(): Boolean {
        // Reports full-screen mode to BaseActivity, as StemLabDetailActivity does.
        return true
    }

}
