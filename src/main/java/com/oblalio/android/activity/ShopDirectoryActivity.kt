/*
 * Shop directory with three sub-header tabs (shops, dining, new shops), each backed by a fragment
 * in the content frame. Each show method marks only its own button selected and replaces the
 * fragment: shops and dining both use ShopCatsFragment with URLs differing only in type, while new
 * shops uses ShopsFragment with a shop-list URL. handleIntent picks the starting tab from the
 * intent, both on creation and in onNewIntent. As click listener it opens a shop detail page or a
 * category's shop list for rows tapped in those fragments.
 */
package com.oblalio.android.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.shops.ShopCatsFragment
import com.oblalio.android.fragment.shops.ShopsFragment
import java.util.Locale

class ShopDirectoryActivity : BaseActivity(),View.OnClickListener {
    /**
     * Tab buttons stay null until onCreate finds them in the sub-header, hence the safe calls
     * below.
     */
    var btnShop:Button? = null
    var btnDining:Button? = null
    var btnNewShop:Button? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            // Shop row: the view tag holds the shop ID.
            R.id.cl_item_container -> {
                val intent = Intent(this, ShopDetailActivity::class.java)
                intent.putExtra("bundle_shop_ID", v.tag as String)
                startActivity(intent)
            }
            // Category row: the plain tag holds the category ID and the shop_cat_title key tag
            // holds its display name.
            R.id.cl_shop_cat_container -> {
                val intent = Intent(this, ShopListActivity::class.java)
                intent.putExtra("bundle_shop_cat_name", v.getTag(R.id.shop_cat_title) as String)
                intent.putExtra("bundle_shop_cat_id", v.tag as String)
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent, then attached to flSubHeader and made visible.
        val subHeaderView = LayoutInflater.from(this).inflate(R.layout.layout_activity_shop_directory_subheader,null)
        flSubHeader?.addView(subHeaderView)
        flSubHeader?.visibility = View.VISIBLE

        val title = getResources().getString(R.string.shop_directory).toUpperCase(Locale.ENGLISH)
        setTitle(title);

        btnShop = subHeaderView.findViewById(R.id.btn_shop_tab_shops)
        btnDining = subHeaderView.findViewById(R.id.btn_shop_tab_dining)
        btnNewShop = subHeaderView.findViewById(R.id.btn_shop_tab_new_shops)

        // Runs after the buttons are looked up, so the tab chosen here can mark its button
        // selected.
        handleIntent(intent)

        btnShop?.setOnClickListener {
            // Tapping the already selected tab is ignored, so its fragment is not rebuilt.
            if (!it.isSelected) {
                showShopList()
            }
        }
        btnDining?.setOnClickListener {
            if (!it.isSelected) {
                showDiningList()

            }
        }
        btnNewShop?.setOnClickListener {
            if (!it.isSelected) {
                showNewShops()

            }
        }

    }

    /**
     * When an intent is delivered to this existing instance, the tab is chosen again from the new
     * extras.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent!!)
    }

    fun handleIntent(intent : Intent) {
        val bundle = intent.extras
        var showDiningList = false
        // Only a true bundle_shop_dir_show_dine extra opens dining; no extras or a false value
        // fall through to the shops tab, so new shops is never the starting tab.
        if (bundle != null) {
            showDiningList = bundle.getBoolean("bundle_shop_dir_show_dine", false)
            if (showDiningList){
                showDiningList()
                return
            }
        }
        showShopList()
    }
    private fun showShopList() {
        btnShop?.isSelected = true
        btnDining?.isSelected = false
        btnNewShop?.isSelected = false
        startShopListFragment()
    }

    private fun showDiningList() {
        btnShop?.isSelected = false
        btnDining?.isSelected = true
        btnNewShop?.isSelected = false
        startDiningFragment()
    }
    private fun showNewShops() {
        btnShop?.isSelected = false
        btnDining?.isSelected = false
        btnNewShop?.isSelected = true
        startNewShopFragment()
    }
    private fun startShopListFragment() {
        val shopCatsURL = Configure.getShopCats(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(this),"shop")
        val fragment = ShopCatsFragment.newInstance(shopCatsURL)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit()
    }
    private fun startDiningFragment() {
        val diningURL = Configure.getShopCats(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(this),"dining")
        val fragment = ShopCatsFragment.newInstance(diningURL)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit()
    }
    private fun startNewShopFragment() {
        val newShopURL = Configure.getShopListApi(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(this),"new","1")
        val fragment = ShopsFragment.newInstance(newShopURL)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit()
    }
}
