/*
 * Shows beauty hot picks in a two-column grid and reloads them from the server each time the
 * fragment resumes. getData starts an async request. Its callback either fills resultList and
 * binds a new adapter, or shows the server's error message in a dialog. Taps on grid items all go
 * through one listener: a share icon shares the picked item, and an item container is passed on to
 * the host activity's click listener. Any pending request is cancelled before a new one starts and
 * again when the view is destroyed.
 */
package com.oblalio.android.fragment.beauty

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.adapter.recyclerview.BeautyHotPickAdapter
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFavouriteFragment

class BeautyChoiceHotPickFragment : BaseFavouriteFragment() {

    private var rvOffers: RecyclerView? = null
    var pb: ProgressBar? = null

    companion object {
        /**
         * Always sets non-null arguments, using an empty Bundle when none is given.
         */
        fun newInstance(bundle: Bundle?): BeautyChoiceHotPickFragment {
            val f = BeautyChoiceHotPickFragment()
            if (bundle != null) {
                f.arguments = bundle
            } else {
                f.arguments = Bundle()
            }
            return f
        }
    }

    override fun onDestroyView() {
        // Stops the pending request together with the view that would show its results.
        getBeautyHotPickTask?.cancel(true)
        super.onDestroyView()
    }

    var activityClickCallback: View.OnClickListener? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stays null when the host activity does not implement View.OnClickListener, because the
        // failed cast is swallowed.
        try {
            activityClickCallback = context as View.OnClickListener
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to the screen fetches the list again.
        getData()
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_promotion_offers
    }

    override fun connectViews() {
        rvOffers = view?.findViewById(R.id.rv_offers)
        pb = view?.findViewById(R.id.pb)
    }

    private var getBeautyHotPickTask: ConnectionMgr.GeneralAsyncTask<ApiResponseObject.BeautyHotPickResponse>? = null
    private fun getData() {
        // Cancels any earlier request before the reference to it is replaced.
        getBeautyHotPickTask?.cancel(true)
        getBeautyHotPickTask =
                ConnectionMgr.GeneralAsyncTask(
                        Configure.getBeautyHotPickApi(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(context!!)),
                        null,
                        ApiResponseObject.BeautyHotPickResponse::class.java,
                        getListCallback)
        getBeautyHotPickTask?.setProgressBar(pb)

        getBeautyHotPickTask?.execute()
    }

    private val getListCallback: ConnectionMgr.OnGettingDataDone<ApiResponseObject.BeautyHotPickResponse> = object : ConnectionMgr.OnGettingDataDone<ApiResponseObject.BeautyHotPickResponse> {
        override fun onSuccess(result: ApiResponseObject.BeautyHotPickResponse?) {
            if (result?.isStatusOK() == true) {
                setupContent(result)
            } else {
                // A failed status with a null or empty message shows nothing and leaves the
                // previous list on screen.
                if (!result?.errorMsg.isNullOrEmpty()) {
                    val alertDialog = AlertDialog.Builder(context)
                    alertDialog
                            .setMessage(result?.errorMsg)
                            .setPositiveButton(getString(R.string.button_ok)) { dialog, _ -> dialog.dismiss() }
                            .setCancelable(true)
                            .show()
                }
            }
        }
    }

    var resultList = ArrayList<ApiResponseObject.BeautyHotPickItem>()
    fun setupContent(result: ApiResponseObject.BeautyHotPickResponse) {
        // Cleared first so that a repeated load replaces the items instead of appending them;
        // doSharing indexes into this same list.
        resultList.clear()
        result.data.pickList.forEach { resultList.add(it) }
        with(BeautyHotPickAdapter(context!!, resultList, listener)) {
            rvOffers?.layoutManager = GridLayoutManager(context!!, 2)
            rvOffers?.adapter = this
            notifyDataSetChanged()
        }
    }

    private val listener: View.OnClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.iv_beauty_choice_share -> {
                // The view's tag is expected to hold the item's position in resultList.
                doSharing(v.tag as Int)
            }
            R.id.cl_beauty_choice_item_container -> {
                activityClickCallback?.onClick(v)
            }
        }
    }

    fun doSharing(pos: Int) {
        try {
            // Shares the item's name and share URL on two lines, and silently does nothing for a
            // bad position.
            shareText(resultList[pos].name + "\n" + resultList[pos].shareUrl)
        } catch (e: Exception) {
        }
    }
}
