/*
 * Shows a pager of ad images passed in the launching intent as a serialized CrazyAdData under the
 * CrazyAdData key. onCreate binds the views, reads that data and builds the pager only when the ad
 * list has at least one entry. setupViewPager copies each ad's image URL into dataList for the
 * adapter. A tap on a page uses the page's integer tag as an index back into crazyAdList to open
 * that ad's action URL in the in-app browser. The close icon finishes the activity.
 */
package com.oblalio.android.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.oblalio.android.R
import com.oblalio.android.adapter.viewpager.CrazyAdVPAdapter
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.viewpager.IconIndicator

class CrazyAdActivity : AppCompatActivity() {

    var rlContainer: RelativeLayout? = null
    var mViewPager: ViewPager? = null
    var mIconIndicator: IconIndicator? = null
    var ivClose: ImageView? = null
    var crazyAdData: ApiResponseObject.CrazyAdData? = null

    var dataList = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT < 26) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_crazy_ad)
        connectViews()

        val intent: Intent = intent
        val bundle = intent.getExtras()
        crazyAdData = bundle?.getSerializable("CrazyAdData") as ApiResponseObject.CrazyAdData
        if (crazyAdData?.crazyAdList != null && crazyAdData!!.crazyAdList.size > 0) {
            setupViewPager()
        }
    }

    fun connectViews() {
        rlContainer = findViewById(R.id.rl_popup)
        mViewPager = findViewById(R.id.vp_crazy_ad)
        mIconIndicator = findViewById(R.id.icon_indicator_crazy_ad)
        ivClose = findViewById(R.id.iv_ad_close)
        ivClose?.setOnClickListener {
            finish()
        }
    }

    fun setupViewPager() {
        mViewPager?.setPageMargin(10)
        // Cleared first so that a repeated call does not append the URLs a second time.
        dataList.clear()
        for (item in crazyAdData!!.crazyAdList) {
            dataList.add(item.imageUrl)
        }

        try {
            val topActivityVPAdapter = CrazyAdVPAdapter(this)
            topActivityVPAdapter.setValueList(dataList)
            topActivityVPAdapter.clickListener = View.OnClickListener { v ->

                if (v != null && v.getTag(R.id.tag_int) != null) {
                    try {
                        // The tag_int value is treated as the page position, so it indexes
                        // crazyAdList in the same order dataList was filled; an ad with an empty
                        // action URL ignores the tap, and any exception here is caught and
                        // printed.
                        val actionId = v.getTag(R.id.tag_int) as Int
                        if (!TextUtils.isEmpty(crazyAdData!!.crazyAdList.get(actionId).actionUrl)) {
                            val intent: Intent = Intent(this@CrazyAdActivity, InAppBrowserActivity::class.java)
                            intent.putExtra("bundle_web_url", crazyAdData!!.crazyAdList.get(actionId).actionUrl)
                            startActivity(intent)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
            mViewPager?.setAdapter(topActivityVPAdapter)
            mIconIndicator?.setViewPager(mViewPager)
            mIconIndicator?.notifyDataSetChanged()

            // The indicator is shown only with two or more ads, for example hidden for a
            // single-page list.
            mIconIndicator?.visibility = if (dataList.size > 1) View.VISIBLE else View.GONE
        } catch (e: Exception) {
        }
    }
}
