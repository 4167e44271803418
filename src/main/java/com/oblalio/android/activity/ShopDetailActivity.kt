/*
 * Full-screen shop detail page that loads a ShopDetailFragment for the shop ID in its launch
 * intent and routes taps made inside it. A view carrying a shop-ID tag opens another
 * ShopDetailActivity, a tag label opens ShopListActivity filtered by that tag, and the location
 * label opens IndoorMapViewActivity to navigate to the tagged UUID.
 */
package com.oblalio.android.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.oblalio.android.R
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.shops.ShopDetailFragment

class ShopDetailActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        // The shop-ID tag is checked first, so any view carrying it opens a shop page whatever its
        // own id is.
        if (v?.getTag(R.id.shop_id_tag) != null) {

            val intent = Intent(this, ShopDetailActivity::class.java)
            intent.putExtra("bundle_shop_ID", v.getTag(R.id.shop_id_tag) as String)
            startActivity(intent)

        } else if (v?.id == R.id.tv_tag) {
            val intent = Intent(this, ShopListActivity::class.java)
            intent.putExtra("bundle_shop_list_tag",v.tag as String)
            intent.putExtra("bundle_shop_list_tag_name", (v as TextView).text.toString())
            startActivity(intent)
        } else if (v?.id == R.id.tv_shop_detail_location) {
            // A location label with no UUID tag does nothing.
            val uuid = v?.tag as String?
            if (uuid != null) {
                val intent = Intent(this, IndoorMapViewActivity::class.java)

                intent.putExtra("bundle_navi_to_uuid", uuid)
                startActivity(intent)
            }

        }
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setShowSearchButton(true)
        setTitle("")
        hideTopBarWhiteBG()

        val bundleIntent : Bundle?= intent.extras
        val shopID = bundleIntent?.getString("bundle_shop_ID")


        // Without a bundle_shop_ID extra no fragment is added and the content frame stays empty.
        if (shopID != null) {
            startShopDetailFragmentWithShopId(shopID)
        }

    }

    private fun startShopDetailFragmentWithShopId(id:String) {
        val fragment = ShopDetailFragment.newInstance(id)
        val fm = supportFragmentManager
        fm.beginTransaction().replace(R.id.fl_content, fragment).commit()
    }
}
