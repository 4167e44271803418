/*
 * Lists parking offers. Once the activity is created, it requests all offers for the current API
 * language and device. The callback then binds them to a RecyclerView with a linear layout, or
 * shows a no-result message when there are none. The hosting context is captured in onAttach as a
 * click listener and passed to the adapter. The request is kept in a field so that a repeated
 * request, or destroying the view, cancels the pending one.
 */
package com.oblalio.android.fragment.parking

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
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
import com.oblalio.android.adapter.recyclerview.ParkingOfferAdapter
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFragment

class ParkingOffersFragment  : BaseFragment() {

    /**
     * The request in flight, if any; it is replaced on each call to getParkingOffers.
     */
    var getParkingOfferTask : ConnectionMgr.GeneralAsyncTask<ApiResponseObject.ParkingOfferResponse>? = null
    /**
     * Set from the hosting context in onAttach; it stays null when the host is not a
     * View.OnClickListener.
     */
    var activityClickCallback: View.OnClickListener? = null

    var pb: ProgressBar? = null
    var recyclerView: RecyclerView? = null
    var tvNoResult: TextView? = null

    companion object {

        /**
         * The fragment always ends up with non-null arguments, using an empty bundle when null is
         * passed.
         */
        fun newInstance(bundle: Bundle?): ParkingOffersFragment {
            val fragment = ParkingOffersFragment()
            bundle?.let { fragment.arguments = it }?:run {
                fragment.arguments = Bundle()
            }
            return fragment
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_parking_offers
    }


    var getOfferCallback = object : ConnectionMgr.OnGettingDataDone<ApiResponseObject.ParkingOfferResponse> {
        override fun onSuccess(result: ApiResponseObject.ParkingOfferResponse?) {
            // Only a non-null result with an OK status reaches setupContent.
            if (result != null && result.isStatusOK()) {
                setupContent(result)
            } else {
                // Errors surface only as an alert with a non-empty message; a null result or a
                // blank message shows nothing.
                if (result?.errorMsg != null && result.errorMsg.length > 0) {
                    AlertDialog.Builder(context)
                        .setMessage(result.errorMsg)
                        .setPositiveButton(getString(R.string.button_ok), { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                        })
                        .setCancelable(true)
                        .show()
                }

            }
        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getParkingOffers()
    }

    override fun connectViews() {
        pb = view(R.id.pb) as ProgressBar?
        recyclerView= view(R.id.recyclerview) as RecyclerView?
        tvNoResult = view(R.id.tv_no_result) as TextView?
    }
    fun getParkingOffers(){
        // Cancels any earlier request before building a new one, so repeated calls leave only one
        // task referenced.
        getParkingOfferTask?.cancel(true)
        val url: String = Configure.getParkingOfferApi(AppConstants.getCurrAPILanguage(),PreferenceUtils.getUDID(context!!))
        getParkingOfferTask= ConnectionMgr.GeneralAsyncTask(url,
            null,
            ApiResponseObject.ParkingOfferResponse::class.java,
            getOfferCallback)
        getParkingOfferTask?.setProgressBar(pb)
        getParkingOfferTask?.execute()
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement View.OnClickListener throws ClassCastException here;
            // it is swallowed, so the adapter receives a null listener.
            activityClickCallback = context as View.OnClickListener
        } catch (e: Exception) {
        }
    }


    fun setupContent(result: ApiResponseObject.ParkingOfferResponse) {
        // A null data object, a null list and an empty list are all treated alike as "no result".
        if(result.data!=null && result.data.parkingOfferList!=null && result.data.parkingOfferList.size > 0) {
            // A new adapter and layout manager are created for every successful result, replacing
            // whatever the RecyclerView showed before.
            val adapter = ParkingOfferAdapter(this.context!!, result.data.parkingOfferList, this.activityClickCallback)
            recyclerView?.adapter = adapter
            recyclerView?.layoutManager = LinearLayoutManager(this.context!!)
            adapter.notifyDataSetChanged()
            tvNoResult?.visibility = View.GONE
        }else{
            // When there are no offers, only the message is shown; an adapter set by an earlier
            // result is left in place.
            tvNoResult?.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unlike the detail screen, the request here is cancelled after the base class has torn
        // down the view.
        getParkingOfferTask?.cancel(true)
    }
}
