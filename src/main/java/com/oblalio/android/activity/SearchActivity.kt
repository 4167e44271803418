/*
 * Hosts a SearchFragment in fl_content, which slides up when it appears, and handles clicks by
 * view id. Cancel closes the activity. A result item opens ShopDetailActivity with the shop ID
 * taken from the view's tag. The pin icon has no action.
 */
package com.oblalio.android.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.oblalio.android.LocaleHelper
import com.oblalio.android.R
import com.oblalio.android.fragment.SearchFragment

class SearchActivity : AppCompatActivity(), View.OnClickListener {

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_search_cancel -> {
                finish()
            }

            R.id.iv_search_result_item_pin -> {

            }

            R.id.ll_item_container -> {
                val intent = Intent(this, ShopDetailActivity::class.java)
                // The item view's tag must be a non-null String, otherwise the cast throws.
                val shopID = v?.tag as String

                intent.putExtra("bundle_shop_ID", shopID)
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        val fragment: Fragment = SearchFragment.newInstance(null)
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_up_in, R.anim.anim_nth)
                .replace(R.id.fl_content, fragment)
                .commit()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.setLocale(base))
        Log.e("Base", "attachBaseContext")
    }
}
