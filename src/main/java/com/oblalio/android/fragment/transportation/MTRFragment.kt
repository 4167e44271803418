/*
 * Fetches a rail map image source for the current API language and device UDID and shows the image
 * in a zoomable view loaded with Glide. onActivityCreated starts the request, and getMTRCallback
 * either shows the server's error in a dialog or passes the result to setupContent, which loads
 * the image into ivMap. One button opens an in-app browser page, while the direction button
 * forwards clicks to the host activity captured in onAttach. The pending request is cancelled when
 * a new one starts and when the view is destroyed.
 */
package com.oblalio.android.fragment.transportation

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.Utility
import com.oblalio.android.activity.InAppBrowserActivity
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFragment

class MTRFragment : BaseFragment() {
    var pb: ProgressBar? = null
    var btnMTR: ImageView? = null
    var btnDirection: ImageView? = null
    var ivMap: ImageView? = null

    var activityClickCallback: View.OnClickListener? = null

    var getMTRCallback: ConnectionMgr.OnGettingDataDone<ApiResponseObject.TransportMTRResponse> = object :
        ConnectionMgr.OnGettingDataDone<ApiResponseObject.TransportMTRResponse> {
        override fun onSuccess(result: ApiResponseObject.TransportMTRResponse?) {
            if (result == null || !result.isStatusOK) {
                // Only a non-empty errorMsg produces a dialog; a null result or a blank message
                // fails silently.
                if (result?.errorMsg != null && result.errorMsg.length > 0) {
                    AlertDialog.Builder(context)
                        .setMessage(result.errorMsg)
                        .setPositiveButton(getString(R.string.button_ok)) { dialog, which -> dialog.dismiss() }
                        .setCancelable(true)
                        .show()
                }
            } else {
                setupContent(result)
            }
        }
    }
    /**
     * Holds the latest request so getMTRMap and onDestroyView can cancel it; it is null before the
     * first call.
     */
    var getMTRTask: ConnectionMgr.GeneralAsyncTask<ApiResponseObject.TransportMTRResponse>? = null

    override fun getLayoutID(): Int = R.layout.fragment_transportation_mtr

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getMTRMap()
    }

    override fun connectViews() {
        btnDirection = view(R.id.btn_direction) as ImageView?
        btnMTR = view(R.id.btn_mtr) as ImageView?
        ivMap = view(R.id.iv_mtr_map) as ImageView?

        btnMTR?.setOnClickListener {
            // Opens the in-app browser with the URL passed under the key bundle_web_url, and
            // Utility.getCorrectString picks among the three given strings.
            val intent = Intent(context!!, InAppBrowserActivity::class.java)
            intent.putExtra("bundle_web_url", Utility.getCorrectString("http://www.mtr.com.hk/en/customer/main/index.html", "http://www.mtr.com.hk/ch/customer/jp/index.php", "http://www.mtr.com.hk/ch/customer/jp/index.php"))
            startActivity(intent)
        }

        // This is null if the host activity is not a View.OnClickListener, in which case the
        // button gets no click handler.
        btnDirection?.setOnClickListener(activityClickCallback)
    }

    fun getMTRMap() {

        // Cancels any earlier request first so at most one request started here is pending.
        if (getMTRTask != null) {
            getMTRTask!!.cancel(true)
        }

        val lg = AppConstants.getCurrAPILanguage()
        // context!! throws when the fragment is detached; onActivityCreated calls this while it is
        // attached.
        val udid = PreferenceUtils.getUDID(context!!)
        val getMTRMapAPI = Configure.getMTRMap(lg, udid)
        val clazz = ApiResponseObject.TransportMTRResponse::class.java

        getMTRTask = ConnectionMgr.GeneralAsyncTask(getMTRMapAPI, null, clazz, getMTRCallback)
        getMTRTask?.setProgressBar(pb)
        getMTRTask?.execute()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        //Catch Click Event
        try {
            // A failed cast is swallowed and leaves activityClickCallback null, and connectViews
            // installs whatever this field holds.
            activityClickCallback = context as View.OnClickListener
        } catch (e: Exception) {
            //Just for fail-safe, no need to do anything
        }

    }

    fun setupContent(result: ApiResponseObject.TransportMTRResponse) {

        // Glide delivers the decoded drawable here instead of loading it straight into the view,
        // so the zoom can be set after the image is in place.
        val target = object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                // The drawable is set before the PhotoView cast. If ivMap is not a PhotoView, the
                // cast throws, the error is ignored and the image still shows at default scale. If
                // ivMap is null, the cast fails too and nothing is shown.
                try {
                    ivMap?.setImageDrawable(resource)
                    (ivMap as PhotoView).setScale(1.5f, false)
                } catch (ignore: Exception) {
                }
            }
        }

        // Glide.with ties the load to this context's lifecycle, and result.data.mapImage is the
        // image source.
        Glide.with(context!!)
            .load(result.data.mapImage)
            .into(target)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the pending request along with the view its result would fill.
        if (getMTRTask != null) {
            getMTRTask!!.cancel(true)
        }
    }

    companion object {
        /**
         * Always sets a non-null arguments bundle, an empty one when args is null.
         */
        fun newInstance(args: Bundle?): MTRFragment {
            val fragment = MTRFragment()
            if (args != null) {
                fragment.arguments = args
            } else {
                fragment.arguments = Bundle()
            }

            return fragment
        }
    }
}
