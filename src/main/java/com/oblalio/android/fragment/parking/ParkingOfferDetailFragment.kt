/*
 * Shows the detail of one parking offer. When the activity is created, it requests the offer named
 * by the ID in its arguments. The callback then fills in the title, the image, an HTML body in a
 * WebView and the terms text. The pending request is kept in a field so that a new request, or
 * tearing down the view, cancels the earlier one. After the terms are set, a delayed check shows a
 * "more" button only if the text was cut off, and tapping it expands the text and hides the
 * button.
 */
package com.oblalio.android.fragment.parking

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFragment

class ParkingOfferDetailFragment  : BaseFragment() {
    /**
     * Holds the last successful response; it is set in setupContent and never read elsewhere in
     * this class.
     */
    var offerDetail : ApiResponseObject.ParkingOfferDetailResponse? = null
    /**
     * The request in flight, if any; it is cancelled before a new one starts and when the view is
     * destroyed.
     */
    var getParkingOfferDetailTask : ConnectionMgr.GeneralAsyncTask<ApiResponseObject.ParkingOfferDetailResponse>? = null
    var alertDialg: AlertDialog?=null

    var pb: ProgressBar? = null
    var tvTnC: TextView? = null
    var tvButtonMore: TextView? = null

    companion object {

        /**
         * The fragment always ends up with non-null arguments: the given bundle, or an empty one
         * when null is passed. An empty bundle means the offer ID lookup later yields null.
         */
        fun newInstance(bundle: Bundle?): ParkingOfferDetailFragment {
            val fragment = ParkingOfferDetailFragment()
            bundle?.let { fragment.arguments = it }?:run {
                fragment.arguments = Bundle()
            }
            return fragment
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_parking_offer_detail
    }


    var getPromoDetailCallback = object : ConnectionMgr.OnGettingDataDone<ApiResponseObject.ParkingOfferDetailResponse> {
        override fun onSuccess(result: ApiResponseObject.ParkingOfferDetailResponse?) {
            // Only a non-null result whose status is OK fills the screen.
            if (result != null && result.isStatusOK()) {
                setupContent(result)
            } else {
                // A failed result shows a dismissable alert only if it carries a non-empty
                // message; a null result or a blank message leaves the screen as it was.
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
        // The request is issued once per activity creation, after the base class has set up the
        // fragment.
        getParkingOfferDetail()
    }

    override fun connectViews() {
        pb = view?.findViewById(R.id.pb)
        tvTnC=view(R.id.tv_parking_offer_detail_tnc) as TextView?
        tvButtonMore = view(R.id.tv_parking_offer_detail_more_info) as TextView?
        tvButtonMore?.setOnClickListener {
            // Tapping "more" lifts the line limit so the full terms show, then hides the button;
            // only the delayed check in setupContent ever makes it visible.
            tvTnC?.maxLines  = Int.MAX_VALUE
            tvButtonMore?.visibility = View.GONE
        }
    }
    fun getParkingOfferDetail(){
        getParkingOfferDetailTask?.cancel(true)
        // The URL combines the current API language, the device ID and the offer ID from the
        // arguments; the offer ID is null when the caller did not supply
        // "bundle_parking_offer_ID".
        val url: String = Configure.getParkingOfferDetailApi(AppConstants.getCurrAPILanguage(),PreferenceUtils.getUDID(context!!),arguments?.getString("bundle_parking_offer_ID"))
        getParkingOfferDetailTask= ConnectionMgr.GeneralAsyncTask(url,
            null,
            ApiResponseObject.ParkingOfferDetailResponse::class.java,
            getPromoDetailCallback)
        // The progress bar connected in connectViews is handed to the task along with the request.
        getParkingOfferDetailTask?.setProgressBar(pb)
        getParkingOfferDetailTask?.execute()
    }

    fun setupContent(result: ApiResponseObject.ParkingOfferDetailResponse) {
        offerDetail = result
        (view(R.id.tv_parking_offer_detail_title) as TextView?)?.let {
            it.text = result.data?.name
        }
        val url = result.data?.imageUrl

        Glide.with(context!!)
            .load(url)
            .into(view<View>(R.id.iv_parking_offer_detail)!! as ImageView)
        (view(R.id.webview) as WebView?)?.let {
            // The offer body arrives as an HTML fragment and is wrapped in a full page. The page
            // sets a fixed device-width viewport, breaks long words and forces tables to full
            // width so content fits the WebView.
            val strVal: String = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"><style>*{word-wrap: break-word;font-family: -apple-system !important;}table{width: 100% !important;}</style></head><body>"+result.data?.offerDetail+"</body></html>"
            it.loadDataWithBaseURL(null, strVal, "text/html", "utf-8", null)
        }
        tvTnC?.let {
            it.text = result.data?.termsNConditions
        }
        // Show the "more" button once the laid-out terms text turns out to be ellipsized
        Handler().postDelayed({
            // This runs 100 ms later so the TextView has had a chance to lay out its new text; if
            // the layout is still null, the button stays hidden. A positive ellipsis count on the
            // last laid-out line means the terms were cut off.
            if(tvTnC?.layout!=null && tvTnC!!.layout.getEllipsisCount(this.tvTnC!!.layout.lineCount-1) > 0)
                tvButtonMore?.let { btnMore -> btnMore.visibility =  View.VISIBLE }
        }, 100)
    }
    override fun onResume() {
        super.onResume()
    }


    override fun onDestroyView() {
        // The pending request is cancelled before the base class tears down the view.
        getParkingOfferDetailTask?.cancel(true)
        super.onDestroyView()
    }
}
