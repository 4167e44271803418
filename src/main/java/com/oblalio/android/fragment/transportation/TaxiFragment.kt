/*
 * Shows a list of taxi camera images loaded from the server. Every resume cancels any earlier
 * request and builds a URL from the current API language and the device UDID. It then starts an
 * async task that drives the progress bar and reports to a callback. On success the callback fills
 * the RecyclerView with a new adapter; otherwise it shows the server's error text in a dialog. The
 * host activity's click listener, captured on attach, is shared by the direction button and the
 * adapter.
 */
package com.oblalio.android.fragment.transportation

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.adapter.recyclerview.TaxiCameraImageAdapter
import com.oblalio.android.api.ApiResponseObject.TransportTaxiResponse
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFragment

import java.lang.reflect.Type

class TaxiFragment : BaseFragment() {
    var btnDirection : ImageView? = null
    var recyclerView : RecyclerView? = null
    var pb : ProgressBar? = null

    var activityClickCallback: View.OnClickListener? = null
    var getTaxiCamTask: ConnectionMgr.GeneralAsyncTask<TransportTaxiResponse>? = null
    override fun getLayoutID(): Int = R.layout.fragment_transportation_taxi

    companion object {
        /**
         * A null bundle becomes an empty Bundle, so arguments is never null.
         */
        fun newInstance(getArgs: Bundle?): TaxiFragment {
            val fragment = TaxiFragment()
            if (getArgs != null) {
                fragment.arguments = getArgs
            } else {
                fragment.arguments = Bundle()
            }
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // If the host does not implement OnClickListener the cast throws and the callback
            // stays null, so the button and adapter get a null listener.
            activityClickCallback = context as View.OnClickListener
        } catch (ex: Exception) {
            // host activity does not handle clicks
        }

    }

    override fun onResume() {
        super.onResume()
        // The request runs on every resume, so coming back to the screen reloads the list.
        getTaxiCameraImage()
    }

    override fun connectViews() {
        // onAttach runs before the view is created, so activityClickCallback is already set when
        // it is attached here.
        btnDirection = view(R.id.btn_direction) as ImageView?
        recyclerView = view(R.id.recyclerview) as RecyclerView?
        pb = view(R.id.pb) as ProgressBar?
        btnDirection?.setOnClickListener(activityClickCallback)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling keeps a late result from reaching a view that no longer exists.
        if (getTaxiCamTask != null) {
            getTaxiCamTask!!.cancel(true)
        }
    }

    private fun getTaxiCameraImage() {
        // Only one request stays in flight, so an older response cannot overwrite a newer one.
        if (getTaxiCamTask != null) {
            getTaxiCamTask!!.cancel(true)
        }
        val lang = AppConstants.getCurrAPILanguage()
        val url = Configure.getTaxiCameraApi(lang, PreferenceUtils.getUDID(context!!))

        val t: Type = TransportTaxiResponse::class.java
        getTaxiCamTask = ConnectionMgr.GeneralAsyncTask(url, null, t, getTaxiCamCallback)
        getTaxiCamTask?.setProgressBar(pb)
        getTaxiCamTask?.execute()
    }

    var getTaxiCamCallback: ConnectionMgr.OnGettingDataDone<TransportTaxiResponse> = object :
            ConnectionMgr.OnGettingDataDone<TransportTaxiResponse> {
        // A failed status with a null or empty errorMsg shows nothing.
        override fun onSuccess(result: TransportTaxiResponse?) {
            //when success
            if (result != null && result.isStatusOK) {
                setupContent(result)
            } else if (result?.errorMsg != null && result.errorMsg.length > 0) {
                //show error
                AlertDialog.Builder(context)
                        .setMessage(result.errorMsg)
                        .setPositiveButton(getString(R.string.button_ok)) { dialog, _ -> dialog.dismiss() }
                        .setCancelable(true)
                        .show()
            }
        }
    }

    fun setupContent(result: TransportTaxiResponse) {

        // A missing or empty camera list leaves whatever adapter was set before.
        if (result.data != null && result.data.cameraList != null &&
                result.data.cameraList.size > 0) {
            val adapter = TaxiCameraImageAdapter(context!!, result.data.cameraList, activityClickCallback)
            if (recyclerView != null)
                recyclerView?.adapter = adapter
            recyclerView?.layoutManager = LinearLayoutManager(context!!)

            adapter.notifyDataSetChanged()
        }
    }
}
