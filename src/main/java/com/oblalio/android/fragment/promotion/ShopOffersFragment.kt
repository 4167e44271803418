/*
 * Loads shop offers from an API, flattens their categories into one list and shows it in a
 * RecyclerView with favourite, share and tap-to-scroll actions. onResume builds the smooth
 * scroller and calls getOffersData, which starts a request whose callback either passes the result
 * to setupContent or shows the server's error message in a dialog. setupContent rebuilds
 * resultList and a new adapter, and the click handlers use the tapped view's tag as an index into
 * resultList. getUrl, getType and setupContent are open, so subclasses can fetch and render
 * another response type through the same flow.
 */
package com.oblalio.android.fragment.promotion

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.FirebaseAnalyticsHelper
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.adapter.recyclerview.OffersListAdapter
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFavouriteFragment

import java.lang.reflect.Type

open class ShopOffersFragment : BaseFavouriteFragment() {
    /**
     * Holds the offers of all categories in one flat order; the adapter gets this same list, so
     * changes made here show after a notify call.
     */
    var resultList: ArrayList<ApiResponseObject.OfferItem> = arrayListOf()

    var rvOffers: RecyclerView? = null
    var pb: ProgressBar? = null
    var tvNoResult: TextView? = null

    /**
     * Rebuilt on each resume and aimed at a tapped offer's position when that offer is clicked.
     */
    var smoothScroller: LinearSmoothScroller? = null

    override fun connectViews() {
        rvOffers = view?.findViewById(R.id.rv_offers)
        pb = view?.findViewById(R.id.pb)
        tvNoResult = view(R.id.tv_no_result) as TextView?
    }

    /**
     * Kept so that a newer load or onDestroyView can cancel a request that is still running.
     */
    var getOffersTask: ConnectionMgr.GeneralAsyncTask<ApiResponseObject.BaseResponseObj>? = null
    var getOfferListCallback: ConnectionMgr.OnGettingDataDone<ApiResponseObject.BaseResponseObj> = object : ConnectionMgr.OnGettingDataDone<ApiResponseObject.BaseResponseObj> {
        override fun onSuccess(result: ApiResponseObject.BaseResponseObj?) {
            // A null result, or one whose status is not OK, goes to the error branch; no dialog
            // appears unless a non-empty message came back.
            if (result != null && result.isStatusOK) {
                setupContent(result)
            } else {
                val errorMsg = result?.errorMsg
                if (errorMsg != null) {
                    if (errorMsg.isNotEmpty()) {
                        val builder = AlertDialog.Builder(context)
                            .setMessage(errorMsg)
                            .setPositiveButton(getString(R.string.button_ok)) { dialog: DialogInterface, which: Int ->
                                dialog.dismiss()
                            }
                            .setCancelable(true)
                        builder.show()
                    }
                }
            }
        }
    }

    open fun getUrl(): String {
        return Configure.getOffersListApi(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(context!!))
    }

    open fun getType(): Type {
        return ApiResponseObject.OffersResponse::class.java
    }

    /**
     * Cancels any earlier request, then starts a new one with the URL and response type from the
     * overridable getters.
     */
    fun getOffersData() {
        if (getOffersTask != null) getOffersTask!!.cancel(true)
        getOffersTask = ConnectionMgr.GeneralAsyncTask(getUrl(), null, getType(), getOfferListCallback)
        if (getOffersTask != null) getOffersTask!!.setProgressBar(pb)
        if (getOffersTask != null) getOffersTask!!.execute()
    }

    open fun setupContent(baseResult: ApiResponseObject.BaseResponseObj) {
        val result = baseResult as ApiResponseObject.OffersResponse

        // i counts categories in order, so each offer takes its category's index and name;
        // categories A with two offers and B with one give ids 0, 0, 1, and an empty category
        // still uses up an index.
        var i = 0
        resultList.clear()
        for (cat in result.data.categoryList) {
            for (offer in cat.offerList) {
                offer.cat_header_id = i
                offer.cat_header_title = cat.name
                resultList.add(offer)
            }
            i++
        }

        // An adapter from an earlier load shares resultList, so after the clear above it redraws
        // as empty.
        if (resultList.size == 0) {
            tvNoResult?.visibility = View.VISIBLE
            rvOffers?.adapter?.notifyDataSetChanged()
            return
        } else {
            tvNoResult?.visibility = View.GONE
        }


        val mAdapter = OffersListAdapter(context!!, resultList, View.OnClickListener {
            when (it.id) {
                R.id.iv_offer_item_favourite -> {
                    FirebaseAnalyticsHelper.instance.logClickEvent(FirebaseAnalyticsHelper.EVENT_Promotion_Shop_Offers, FirebaseAnalyticsHelper.BUTTON_Favourite)
                    // add to favourite
                    doAddFavourite(it.tag as Int)
                }

                R.id.iv_offer_item_share -> {
                    FirebaseAnalyticsHelper.instance.logClickEvent(FirebaseAnalyticsHelper.EVENT_Promotion_Shop_Offers, FirebaseAnalyticsHelper.BUTTON_Share)
                    // sharing
                    doSharing(it.tag as Int)
                }

                R.id.ll_item_offer -> {
                    FirebaseAnalyticsHelper.instance.logClickEvent(FirebaseAnalyticsHelper.EVENT_Promotion_Shop_Offers, resultList[it.tag as Int].trackingName)
                    // scroll the tapped offer to the top
                    smoothScroller?.targetPosition = it.tag as Int
                    Handler().postDelayed({
                        try {
                            (rvOffers?.layoutManager as LinearLayoutManager?)?.startSmoothScroll(smoothScroller)
                        } catch (e: Exception) {
                        }
                    }, 100L)
                }
            }
        })
        // Each successful load sets a new layout manager and adapter, replacing the previous ones.
        rvOffers?.layoutManager = LinearLayoutManager(context!!)
        rvOffers?.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
    }

    fun doAddFavourite(pos: Int) {
        if (resultList != null) {
            // Flips the flag locally and redraws only that row, then sends the new state through
            // the base class's update call.
            resultList[pos].isFavorite = !resultList[pos].isFavorite
            rvOffers?.adapter?.notifyItemChanged(pos)
            doUpdateFavourite(pb, resultList[pos].shopOfferId.toString(), resultList[pos].isFavorite, false)
        }
    }

    fun doSharing(pos: Int) {
        try {
            // The shared text is the title, a newline, then the name, description and share URL
            // separated by spaces.
            shareText(getString(R.string.offer_share_title) + "" + "\n" + resultList[pos].name + " " + resultList[pos].description + " " + resultList[pos].shareUrl)
        } catch (ignored: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Created on every resume before the load starts; SNAP_TO_START lines the target item up
        // with the top of the list.
        smoothScroller = object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }
        // Reloads the offers every time the fragment resumes, not only the first time.
        getOffersData()
    }

    override fun onDestroyView() {
        // Cancels a pending request before the fragment's views are released.
        if (getOffersTask != null) getOffersTask!!.cancel(true)
        super.onDestroyView()
    }

    companion object {
        fun newInstance(bundle: Bundle?): ShopOffersFragment {
            val fragment = ShopOffersFragment()
            // Always sets arguments, using an empty Bundle when none is given.
            fragment.arguments = if (bundle != null) bundle else Bundle()
            return fragment
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_promotion_offers
    }
}
