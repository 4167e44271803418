/*
 * Lists shops in a ShopsFragment for either a tag or a category, chosen by launch extras, and
 * opens a shop's detail page when a row is tapped, logging the tap to analytics first.
 */
package com.oblalio.android.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.FirebaseAnalyticsHelper
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.shops.ShopsFragment

class ShopListActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        if (v?.id == R.id.cl_item_container) {
            // Row views carry the tracking name under tag_tracking_name and the shop ID as the
            // plain tag; both casts need String values.
            FirebaseAnalyticsHelper.instance.logClickEvent(FirebaseAnalyticsHelper.EVENT_Shopping_Shops,v.getTag(R.id.tag_tracking_name) as String)
            val intent = Intent(this, ShopDetailActivity::class.java)
            intent.putExtra("bundle_shop_ID", v.tag as String)
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The category name is the default title; the tag branch below overwrites it with the tag
        // name.
        setTitle(intent.extras?.getString("bundle_shop_cat_name"))

        // A bundle_shop_list_tag extra takes precedence and the list is queried by tag; otherwise
        // bundle_shop_cat_id is queried as category, and it is null if neither extra was given.
        if (getIntent().extras?.getString("bundle_shop_list_tag")!=null){
            val tagId = getIntent().extras?.getString("bundle_shop_list_tag")
            setTitle(getIntent().extras?.getString("bundle_shop_list_tag_name"))
            val shopListURL = Configure.getShopListApi(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(this) ,"tag", tagId)
            startShopListFragment(shopListURL)

        }else{
            val shopCatId = getIntent().extras?.getString("bundle_shop_cat_id")
            val shopListURL = Configure.getShopListApi(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(this) ,"category", shopCatId)
            startShopListFragment(shopListURL)
        }


    }

    private fun startShopListFragment(url : String) {
        val fragment = ShopsFragment.newInstance(url)
        val fm = supportFragmentManager
        fm.beginTransaction().replace(R.id.fl_content,fragment).commit()
    }
}
