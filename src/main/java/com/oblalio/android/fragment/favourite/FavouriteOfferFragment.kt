/*
 * Loads the device's favourite offers from the server each time the fragment resumes and shows
 * them as one flat list grouped under category headers. getData builds the request from the
 * current API language and the device UDID, cancels any earlier request and runs the new one with
 * the progress bar attached. getListCallback receives the parsed response and either passes it to
 * setupContent or shows the server's error text in a dialog. setupContent rebuilds
 * favouriteOfferList and switches between the list and the no-result text. Tapping a row's heart
 * flips that offer's flag and sends the change through doUpdateFavourite.
 */
package com.oblalio.android.fragment.favourite

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.adapter.recyclerview.FavouriteOffersListAdapter
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ApiResponseObject.OffersResponse
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFavouriteFragment

/**
 * To show the list of favourite offers
 */
class FavouriteOfferFragment : BaseFavouriteFragment() {

    /**
     * Views are cast as nullable, so every later use checks them or safe-calls them.
     */
    var pb: ProgressBar? = null
    var rvList: RecyclerView? = null
    var tvNoResult: TextView? = null
    /**
     * Holds the offers of all categories in one list; adapter positions index into it, so a row's
     * tag picks the entry to toggle.
     */
    var favouriteOfferList = ArrayList<ApiResponseObject.OfferItem>()

    companion object {

        // Sets an empty Bundle when none is given, so a new instance never has null arguments.
        fun newInstance(bundle: Bundle?): FavouriteOfferFragment {
            val f = FavouriteOfferFragment()
            if (bundle != null) {
                f.arguments = bundle
            } else {
                f.arguments = Bundle()
            }

            return f
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_landing_favourite
    }

    override fun connectViews() {
        rvList = view(R.id.rv_landing_favourite) as RecyclerView?
        tvNoResult = view(R.id.tv_no_result) as TextView?
        pb = view(R.id.pb) as ProgressBar?
        if (tvNoResult != null) {
            // The layout is shared with the shop list, so the empty-state text is set here for
            // offers.
            tvNoResult?.text = resources.getString(R.string.no_favourite_offer_items)
        }
    }

    /**
     * Kept so that a later getData or onDestroyView can cancel the request still in flight.
     */
    var getListTask: ConnectionMgr.GeneralAsyncTask<OffersResponse>? = null

    /**
     * context!! means this must only run while the fragment is attached.
     */
    fun getURL(): String {
        return Configure.getFavouriteOffer (AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(context!!))
    }

    var getListCallback: ConnectionMgr.OnGettingDataDone<OffersResponse> = object : ConnectionMgr.OnGettingDataDone<OffersResponse> {
        // A null result, or a non-OK status with no message, is dropped silently and the previous
        // list stays on screen.
        override fun onSuccess(result: OffersResponse?) {
            if (result != null && result.isStatusOK) {
                setupContent(result)
            } else {
                if (result?.errorMsg != null && result.errorMsg!!.isNotEmpty()) {
                    AlertDialog.Builder(context)
                            .setMessage(result.errorMsg)
                            .setPositiveButton(getString(R.string.button_ok)) { dialog, id ->
                                dialog.dismiss()
                            }
                            .setCancelable(true)
                            .show()
                }
            }
        }
    }

    private fun getData() {

        // Cancels any earlier request first, so repeated resumes do not leave several requests
        // running.
        if (getListTask != null) {
            getListTask!!.cancel(true)
        }

        getListTask = ConnectionMgr.GeneralAsyncTask(getURL(), null,
                OffersResponse::class.java, getListCallback)
        if (getListTask != null) {
            getListTask!!.setProgressBar(pb)
        }

        if (getListTask != null) {
            getListTask!!.execute()
        }
    }

    /**
     * Clears the list and refills it on every call, so each load replaces the old content instead
     * of adding to it.
     */
    fun setupContent(result: OffersResponse) {

        // reset lists
        favouriteOfferList.clear()

        // The category's position becomes each offer's header id: categories holding 2 offers and
        // then 1 offer give ids 0, 0, 1.
        var index = 0

        for (category in result.data!!.categoryList) {
            val catId = index
            val catTitle = category.name

            for (offer in category.offerList) {
                offer.cat_header_id = catId
                offer.cat_header_title = catTitle
                // Every item returned is already a favourite, so the flag starts true and the
                // heart toggles from there.
                offer.isFavorite = true // default
                favouriteOfferList.add(offer)
            }

            index += 1
        }

        // With no offers, only the no-result text shows; any earlier adapter stays attached but
        // hidden.
        if (favouriteOfferList.size == 0) {
            if (tvNoResult != null) tvNoResult!!.visibility = View.VISIBLE
            if (rvList != null) rvList!!.visibility = View.GONE
        } else {
            if (tvNoResult != null) tvNoResult!!.visibility = View.GONE
            if (rvList != null) rvList!!.visibility = View.VISIBLE

            // setup adapters
            val adapter = FavouriteOffersListAdapter(context!!, favouriteOfferList, object: View.OnClickListener {
                override fun onClick(v: View) {
                    if (v.tag != null) {
                        when (v.id) {
                            R.id.iv_offer_item_favourite -> {
                                // The tag is the row position; an unfavourited offer stays in the
                                // list and only its row is redrawn.
                                var offset = v.tag as Int
                                favouriteOfferList.get(offset).isFavorite = !favouriteOfferList.get(offset).isFavorite
                                doUpdateFavourite(pb, favouriteOfferList.get(offset).shopOfferId.toString(), favouriteOfferList.get(offset).isFavorite, false)

                                if (rvList != null && rvList!!.adapter != null){
                                    rvList!!.adapter!!.notifyItemChanged(offset)
                                }
                            }
                        }
                    }
                }
            })

            rvList?.layoutManager = LinearLayoutManager(context!!)
            rvList?.adapter = adapter

            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Reloads on every resume, so changes made on other screens show when the user returns.
     */
    override fun onResume() {
        super.onResume()

        // refresh data
        getData()
    }

    override fun onDestroyView() {
        // Stops the pending request before the view is released.
        if (getListTask != null) {
            getListTask!!.cancel(true)
        }

        super.onDestroyView()
    }

}
