/*
 * Lists beauty offers by reusing ShopOffersFragment and overriding its endpoint, its response type
 * and its content setup. setupContent rebuilds resultList from the response's offerList and binds
 * a fresh vertical OffersListAdapter with no sub-header. One listener handles favourite, share and
 * row taps. It logs each tap to Firebase Analytics under the shop offers event, then acts on the
 * item position stored in the view's tag.
 */
package com.oblalio.android.fragment.beauty

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.FirebaseAnalyticsHelper
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.adapter.recyclerview.OffersListAdapter
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.fragment.promotion.ShopOffersFragment
import java.lang.reflect.Type

class BeautyOffersFragment : ShopOffersFragment() {

    companion object {
        /**
         * Always hands over non-null arguments, using an empty Bundle if none is passed.
         */
        fun newInstance(bundle: Bundle?): BeautyOffersFragment {
            val f = BeautyOffersFragment()
            if (bundle != null) {
                f.arguments = bundle
            } else {
                f.arguments = Bundle()
            }
            return f
        }
    }

    override fun getUrl(): String {
        return Configure.getBeautyOffersListApi(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(context!!))
    }

    override fun getType(): Type {
        // Must match the class that setupContent casts to, or that cast fails.
        return ApiResponseObject.BeautyOffersResponse::class.java
    }

    override fun setupContent(baseResult: ApiResponseObject.BaseResponseObj) {
        val result = baseResult as ApiResponseObject.BeautyOffersResponse
        resultList.clear()
        result.data.offerList.forEach { resultList.add(it) }
        val listener = View.OnClickListener {
            when (it.id) {
                R.id.iv_offer_item_favourite -> {
                    FirebaseAnalyticsHelper.instance.logClickEvent(FirebaseAnalyticsHelper.EVENT_Promotion_Shop_Offers, FirebaseAnalyticsHelper.BUTTON_Favourite)
                    doAddFavourite(it.tag as Int)
                }
                R.id.iv_offer_item_share -> {
                    FirebaseAnalyticsHelper.instance.logClickEvent(FirebaseAnalyticsHelper.EVENT_Promotion_Shop_Offers, FirebaseAnalyticsHelper.BUTTON_Share)
                    doSharing(it.tag as Int)
                }
                R.id.ll_item_offer -> {
                    FirebaseAnalyticsHelper.instance.logClickEvent(FirebaseAnalyticsHelper.EVENT_Promotion_Shop_Offers, resultList[it.tag as Int].trackingName)
                    // Points the shared smooth scroller at the tapped row's position before the
                    // delayed scroll runs.
                    smoothScroller?.targetPosition = it.tag as Int
                    // Scroll the tapped item into place shortly after the click
                    Handler().postDelayed({
                        // Failures such as a missing or non-linear layout manager are swallowed,
                        // so the scroll is simply skipped.
                        try {
                            (rvOffers?.layoutManager as LinearLayoutManager).startSmoothScroll(smoothScroller)
                        } catch (e: Exception) {
                        }
                    }, 100)
                }
            }
        }
        with(OffersListAdapter(context!!, resultList, listener)) {
            hasSubHeader = false
            // Uses a single-column list, which the delayed scroll relies on when it casts to
            // LinearLayoutManager.
            rvOffers?.layoutManager = LinearLayoutManager(context!!)
            rvOffers?.adapter = this
            notifyDataSetChanged()
        }
    }
}
