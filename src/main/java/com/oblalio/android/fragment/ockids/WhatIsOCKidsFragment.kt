/*
 * Fetches the fragment's content from the server each time the fragment resumes and fills an
 * image, three text views and a download button with it. getOCKidsData cancels any earlier request
 * and starts a new one with the progress bar attached. getOCKidsCallback either passes a good
 * result to setupContent or shows the server's error message in a dialog. Clicks on the location
 * text and the download button go to the host activity through the listener captured in onAttach.
 */
package com.oblalio.android.fragment.ockids

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFragment

class WhatIsOCKidsFragment : BaseFragment() {

    /**
     * Set in onAttach only when the host implements View.OnClickListener; otherwise it stays null
     * and null is what the location text and the download button receive.
     */
    var activityClickCallback: View.OnClickListener? = null

    var ivMain: ImageView? = null
    var tvWhatIsOCKids: TextView? = null
    var tvLocation: TextView? = null
    var tvHowToJoin: TextView? = null
    var btnDownload: Button? = null
    var pb: ProgressBar? = null

    override fun connectViews() {
        ivMain = view?.findViewById(R.id.iv_what_is_ockids)
        tvWhatIsOCKids = view?.findViewById(R.id.tv_kids_desc)
        tvLocation = view?.findViewById(R.id.tv_kids_location)
        tvHowToJoin = view?.findViewById(R.id.tv_kids_how_to_join)
        btnDownload = view?.findViewById(R.id.btn_kids_download)
        pb = view?.findViewById(R.id.pb)
    }

    /**
     * Keeps the in-flight request so that a new load or the teardown of the view can cancel it
     * first.
     */
    var getOCKidsTask: ConnectionMgr.GeneralAsyncTask<ApiResponseObject.GetOCKidsResponse>? = null
    fun getOCKidsData() {
        // onResume starts a load on every resume, so the old request is cancelled before it is
        // replaced.
        getOCKidsTask?.cancel(true)
        // The URL is built from the current API language and the device UDID; context!! throws if
        // the fragment is not attached.
        getOCKidsTask = ConnectionMgr.GeneralAsyncTask<ApiResponseObject.GetOCKidsResponse>(
            Configure.getOCKidsApi(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(context!!)),
            null,
            ApiResponseObject.GetOCKidsResponse::class.java,
            getOCKidsCallback
        )
        getOCKidsTask?.setProgressBar(pb)
        getOCKidsTask?.execute()
    }

    var getOCKidsCallback: ConnectionMgr.OnGettingDataDone<ApiResponseObject.GetOCKidsResponse> = object : ConnectionMgr.OnGettingDataDone<ApiResponseObject.GetOCKidsResponse> {
        override fun onSuccess(result: ApiResponseObject.GetOCKidsResponse?) {
            // A null or non-OK result shows a dialog only when errorMsg is non-empty; otherwise
            // the failure is silent and the views are left as they were.
            if (result != null && result.isStatusOK()) {
                setupContent(result)
            } else if (result?.errorMsg != null && result.errorMsg.length > 0) {
                val alert1 = AlertDialog.Builder(context)
                alert1.setMessage(result.errorMsg).setPositiveButton(getString(R.string.button_ok), DialogInterface.OnClickListener { dialog, k ->
                    dialog.dismiss()
                })
                alert1.setCancelable(true)
                alert1.show()
            }
        }
    }

    fun setupContent(result: ApiResponseObject.GetOCKidsResponse) {
        // With no data, the views keep whatever they showed before.
        if (result.data == null) {
            return
        }
        val target = object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                ivMain?.setImageDrawable(resource)
            }
        }
        // Glide delivers the banner into this target, and the target only sets the image on
        // ivMain.
        Glide.with(context!!).load(result.data.banner).into(target)

        // The underline comes from wrapping placeStr in <u> and parsing it as HTML; when placeStr
        // is null the old text stays.
        if (result.data.place?.placeStr != null) {
            tvLocation?.text = Html.fromHtml("<u>" + result.data.place.placeStr + "</u>")
        }
        // The tag is set even when placeStr is null, so the listener reads mallNavId from the
        // clicked view, and it may be null.
        tvLocation?.tag = result.data.place?.mallNavId
        tvLocation?.setOnClickListener(activityClickCallback)
        tvWhatIsOCKids?.text = result.data.whatIsOlympianKids
        tvHowToJoin?.text = result.data.howToJoin
        btnDownload?.setOnClickListener(activityClickCallback)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface throws ClassCastException here; the
        // exception is swallowed and the callback stays null.
        try {
            activityClickCallback = context as View.OnClickListener
        } catch (ex: Exception) {
            // host does not implement View.OnClickListener
        }
    }

    override fun onResume() {
        super.onResume()
        getOCKidsData()
    }

    override fun onDestroyView() {
        // The request is cancelled before the views are released, because its callback writes into
        // those views.
        getOCKidsTask?.cancel(true)
        super.onDestroyView()
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_what_is_ockids
    }

    companion object {
        fun newInstance(bundle: Bundle?): WhatIsOCKidsFragment {
            val f = WhatIsOCKidsFragment()
            // Arguments are never left null, because a missing bundle is replaced with an empty
            // one.
            if (bundle != null) {
                f.arguments = bundle
            } else {
                f.arguments = Bundle()
            }
            return f
        }
    }
}
