/*
 * Fetches cross-border bus map data for the current API language and device UDID, then shows each
 * returned map image as a page in a ViewPager with an icon indicator. onActivityCreated starts the
 * request, getCBBusTaskCallback receives the response, and an OK response flows into setupContent,
 * which builds the adapter. The direction button gets its click listener from the host activity
 * captured in onAttach, and its tag tracks the index of the page on screen. The pending request is
 * cancelled when a new one starts and when the view is destroyed.
 */
package com.oblalio.android.fragment.transportation

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.viewpager.widget.ViewPager
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.adapter.viewpager.CrossBorderBuslVPAdapter
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFragment
import com.oblalio.android.viewpager.IconIndicator

class CrossBorderFragment : BaseFragment() {
    var pb: ProgressBar? = null
    var btnDirection: ImageView? = null
    var viewpager: ViewPager? = null
    var iconIndicator: IconIndicator? = null

    var activityClickCallback: View.OnClickListener? = null

    /**
     * Handles the response: a missing or not-OK result may show the server message in a dialog,
     * and an OK result is passed to setupContent.
     */
    var getCBBusTaskCallback: ConnectionMgr.OnGettingDataDone<ApiResponseObject.TransportCrossBorderResponse> = object :
        ConnectionMgr.OnGettingDataDone<ApiResponseObject.TransportCrossBorderResponse> {
        override fun onSuccess(result: ApiResponseObject.TransportCrossBorderResponse?) {
            if (result == null || !result.isStatusOK) {
                // A failure with a null or empty errorMsg, including a null result, ends here
                // silently with nothing shown.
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
     * Holds the most recent request so getCCBusMap and onDestroyView can cancel it; it is null
     * until the first request.
     */
    var getCBBusTask: ConnectionMgr.GeneralAsyncTask<ApiResponseObject.TransportCrossBorderResponse>? =
        null

    override fun getLayoutID(): Int = R.layout.fragment_transportation_crossborder

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getCCBusMap()
    }

    override fun connectViews() {
        btnDirection = view(R.id.btn_direction_cb) as ImageView?
        viewpager = view(R.id.viewpager) as ViewPager?
        iconIndicator = view(R.id.icon_indicator) as IconIndicator?

        btnDirection?.setOnClickListener(activityClickCallback)

        // The tag starts at 0 to match the first page, and the page listener in setupContent keeps
        // it in step with the selected page.
        btnDirection?.setTag(0)
    }

    fun getCCBusMap() {

        // Cancels any earlier request so at most one request started here is pending.
        if (getCBBusTask != null) {
            getCBBusTask!!.cancel(true)
        }

        val lg = AppConstants.getCurrAPILanguage()
        // context!! throws if the fragment is not attached, so this must only run while attached,
        // as it does from onActivityCreated.
        val udid = PreferenceUtils.getUDID(context!!)
        val getCCBusMapAPI = Configure.getCCBusApi(lg, udid)
        val clazz = ApiResponseObject.TransportCrossBorderResponse::class.java

        getCBBusTask = ConnectionMgr.GeneralAsyncTask(getCCBusMapAPI, null, clazz, getCBBusTaskCallback)
        getCBBusTask?.setProgressBar(pb)
        getCBBusTask?.execute()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        //Catch Click Event
        try {
            // If the host does not implement View.OnClickListener, the cast throws and the error
            // is swallowed. The field then stays null, so connectViews leaves the direction button
            // with no click listener.
            activityClickCallback = context as View.OnClickListener
        } catch (e: Exception) {
            //Just for fail-safe, no need to do anything
        }

    }

    fun setupContent(result: ApiResponseObject.TransportCrossBorderResponse) {
        // With null data or an empty mapImage list, nothing is bound and the pager stays empty.
        if (result.data != null && result.data.mapImage != null && result.data.mapImage.size > 0) {
            val adapter = CrossBorderBuslVPAdapter(context!!)
            adapter.setValueList(result.data.mapImage)
            viewpager?.adapter = adapter
            // The adapter is set on the pager before the indicator binds to it, so the indicator
            // works from the pages just added.
            iconIndicator?.setViewPager(viewpager)
            iconIndicator?.notifyDataSetChanged()
            iconIndicator?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    // Page positions are zero-based, so selecting the third page sets the tag to
                    // 2.
                    btnDirection?.tag = position
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the pending request together with the view its result would fill.
        if (getCBBusTask != null) {
            getCBBusTask!!.cancel(true)
        }
    }

    companion object {
        /**
         * Always gives the fragment a non-null arguments bundle, an empty one when args is null.
         */
        fun newInstance(args: Bundle?): CrossBorderFragment {
            val fragment = CrossBorderFragment()
            if (args != null) {
                fragment.arguments = args
            } else {
                fragment.arguments = Bundle()
            }

            return fragment
        }
    }
}
