/*
 * Loads the device's favourite shops each time the fragment resumes and shows them grouped by
 * category. getData cancels any earlier request and starts a new one for the current API language
 * and UDID. getListCallback passes a good response to setupContent and shows the error text of a
 * failed one in a dialog. setupContent rebuilds favouriteShopList and switches between the list
 * and the no-result text. A tap on a row's favourite icon flips that shop's flag and reports it
 * through doUpdateFavourite. Any other tap goes to the host activity, but only when onAttach found
 * that the host is a View.OnClickListener.
 */
package com.oblalio.android.fragment.favourite

import android.app.AlertDialog
import android.content.Context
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
import com.oblalio.android.adapter.recyclerview.FavouriteShopListAdapter
import com.oblalio.android.api.ApiResponseObject.FavouriteShopResponse
import com.oblalio.android.api.ApiResponseObject.ShopListItem
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFavouriteFragment

/**
 * To show the list of favourite shops
 */
class FavouriteShopFragment : BaseFavouriteFragment() {

    /**
     * Views are cast as nullable, so every later use checks them or safe-calls them.
     */
    var pb: ProgressBar? = null
    var rvList: RecyclerView? = null
    var tvNoResult: TextView? = null
    /**
     * Holds the shops of all categories in one list; a row's tag is its position in this list.
     */
    var favouriteShopList = ArrayList<ShopListItem>()

    /**
     * Set in onAttach only when the host implements View.OnClickListener; while it is null, taps
     * that are not on the favourite icon do nothing.
     */
    var activityClickCallback : View.OnClickListener? = null

    companion object {

        /**
         * Sets an empty Bundle when none is given, so a new instance never has null arguments.
         */
        fun newInstance(bundle: Bundle?): FavouriteShopFragment {
            val f = FavouriteShopFragment()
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

    /**
     * The no-result text is not set here, so it keeps whatever the shared layout provides.
     */
    override fun connectViews() {
        rvList = view(R.id.rv_landing_favourite) as RecyclerView?
        tvNoResult = view(R.id.tv_no_result) as TextView?
        pb = view(R.id.pb) as ProgressBar?
    }

    /**
     * Kept so that a later getData or onDestroyView can cancel the request still in flight.
     */
    var getListTask: ConnectionMgr.GeneralAsyncTask<FavouriteShopResponse>? = null

    /**
     * context!! means this must only run while the fragment is attached.
     */
    fun getURL(): String {
        return Configure.getFavouriteShop(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(context!!))
    }

    var getListCallback: ConnectionMgr.OnGettingDataDone<FavouriteShopResponse> = object : ConnectionMgr.OnGettingDataDone<FavouriteShopResponse> {
        // A null result, or a non-OK status with no message, is dropped silently and the previous
        // list stays on screen.
        override fun onSuccess(result: FavouriteShopResponse?) {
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
                FavouriteShopResponse::class.java, getListCallback)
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
    fun setupContent(result: FavouriteShopResponse) {

        // reset lists
        favouriteShopList.clear()

        // The category's position becomes each shop's header id: categories holding 1 shop and
        // then 3 shops give ids 0, 1, 1, 1.
        var index = 0

        for (category in result.data!!.categoryList) {
            val catId = index
            val catTitle = category.name

            for (shop in category.shopList) {
                shop.cat_header_id = catId
                shop.cat_header_title = catTitle
                // Every shop returned is already a favourite, so the flag starts true.
                shop.isFavorite = true // default
                favouriteShopList.add(shop)
            }

            index += 1
        }

        // With no shops, only the no-result text shows; any earlier adapter stays attached but
        // hidden.
        if (favouriteShopList.size == 0) {
            if (tvNoResult != null) tvNoResult!!.visibility = View.VISIBLE
            if (rvList != null) rvList!!.visibility = View.GONE
        } else {
            if (tvNoResult != null) tvNoResult!!.visibility = View.GONE
            if (rvList != null) rvList!!.visibility = View.VISIBLE

            // setup adapters
            val adapter = FavouriteShopListAdapter(context!!, favouriteShopList, object: View.OnClickListener {
                override fun onClick(v: View) {
                    // Only a tagged favourite icon toggles the flag; every other click, including
                    // an icon with no tag, falls through to the host callback.
                    if (v.tag != null && v.id == R.id.iv_shop_item_favourite) {
                        val offset = v.tag as Int
                        favouriteShopList.get(offset).isFavorite = !favouriteShopList.get(offset).isFavorite
                        // Sends the shopId with the new flag; the shop stays in the list and only
                        // its row is redrawn.
                        doUpdateFavourite(pb, favouriteShopList.get(offset).shopId.toString(), favouriteShopList.get(offset).isFavorite, true)

                        if (rvList != null && rvList!!.adapter != null){
                            rvList!!.adapter!!.notifyItemChanged(offset)
                        }
                    } else {
                        if (activityClickCallback != null) activityClickCallback!!.onClick(v)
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

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a View.OnClickListener makes this cast throw, and the catch lets
        // attaching go on with no callback.
        try {
            activityClickCallback = context as View.OnClickListener
        } catch (e: Exception) {
            // host does not handle item clicks
        }
    }

}
