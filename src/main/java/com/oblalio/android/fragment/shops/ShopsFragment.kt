package com.oblalio.android.fragment.shops

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.oblalio.android.R
import com.oblalio.android.adapter.recyclerview.ShopListAdapter
import com.oblalio.android.api.ApiResponseObject.BaseResponseObj
import com.oblalio.android.api.ApiResponseObject.ShopListResponse
import com.oblalio.android.api.ConnectionMgr.GeneralAsyncTask
import com.oblalio.android.api.ConnectionMgr.OnGettingDataDone
import com.oblalio.android.base.BaseFavouriteFragment

class ShopsFragment : BaseFavouriteFragment() {

    var pb: ProgressBar? = null
    var rvList: RecyclerView? = null
    var tvNoResult: TextView? = null

    var getListTask: GeneralAsyncTask<ShopListResponse>? = null
    var url: String? = null

    var resultResponse: ShopListResponse? = null
    var activityClickCallback: View.OnClickListener? = null

    var getListCallback: OnGettingDataDone<ShopListResponse> = object : OnGettingDataDone<ShopListResponse> {
        override fun onSuccess(result: ShopListResponse?) {
            // A null result or a non-OK status leaves the current list shown. A dialog appears
            // only for a non-empty error message.
            if (result == null || !result.isStatusOK) {
                if (result?.errorMsg != null && result.errorMsg.isNotEmpty()) {
                    AlertDialog.Builder(context)
                            .setMessage(result.errorMsg)
                            .setPositiveButton(getString(R.string.button_ok)) {dialog, _ -> dialog?.dismiss() }
                            .setCancelable(true)
                            .show()
                }
                return
            }

            setupContent(result)
        }
    }

    var setFavouriteCallback: OnGettingDataDone<BaseResponseObj> = object : OnGettingDataDone<BaseResponseObj> {
        override fun onSuccess(result: BaseResponseObj?) {
            // A failed favourite update only shows a message when one is given. The locally
            // flipped flag stays as it is.
            if (result == null || !result.isStatusOK) {
                if (result?.errorMsg != null && result.errorMsg.isNotEmpty()) {
                    AlertDialog.Builder(context)
                            .setMessage(result.errorMsg)
                            .setPositiveButton(getString(R.string.button_ok)) {dialog, _ -> dialog?.dismiss() }
                            .setCancelable(true)
                            .show()
                }
            }
        }
    }

    companion object {
        fun newInstance(url: String): ShopsFragment {
            val fragment = ShopsFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun connectViews() {
        rvList = view?.findViewById(R.id.recyclerview)
        pb = view?.findViewById(R.id.pb)
        tvNoResult = view?.findViewById(R.id.tv_no_result)
    }

    private fun getData() {
        // check if URL parameter sets
        if (this.url == null)
            return

        // cancel old getListTask if any
        this.getListTask?.cancel(true)

        // do GeneralAsyncTask to get data
        getListTask = GeneralAsyncTask(this.url!!, null, ShopListResponse::class.java, getListCallback)
        getListTask?.setProgressBar(pb)
        getListTask?.execute()
    }

    fun setupContent(result: ShopListResponse) {

        // check the data
        if (result.data == null || result.data.shopList == null || result.data.shopList.size == 0) {
            tvNoResult?.visibility = View.VISIBLE
            rvList?.visibility = View.GONE
            return
        }
        tvNoResult?.visibility = View.GONE
        rvList?.visibility = View.VISIBLE

        // Kept so doAddFavourite can look up a shop by the position reported from the adapter.
        resultResponse = result

        // check if adapter null then create new one
        if (rvList?.adapter == null) {
            // create ShopListAdapter
            val adapter = ShopListAdapter(context!!, result?.data?.shopList, object : View.OnClickListener {
                override fun onClick(clickedView: View) {
                    if (clickedView.id == R.id.iv_shop_item_favourite) {
                        // The favourite icon's tag holds the item's position in shopList. Any
                        // other click is passed on to the host activity.
                        doAddFavourite(clickedView.tag as Int)
                    }
                    else {
                        activityClickCallback?.onClick(clickedView)
                    }
                }
            })

            // set up RecyclerView
            rvList?.layoutManager = LinearLayoutManager(context!!)
            rvList?.adapter = adapter

            // refresh the adapter
            adapter.notifyDataSetChanged()
        }
        else {
            // get the old adapter
            val adapter: ShopListAdapter = rvList?.adapter as ShopListAdapter
            adapter.setData(result.data?.shopList)
            rvList?.adapter?.notifyDataSetChanged()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            this.activityClickCallback = context as View.OnClickListener
        } catch (ignored: Exception) {
        }
    }

    /**
     * The list is fetched on every resume. getData cancels any request still running, so only the
     * newest result arrives. The url is already set because onActivityCreated runs before
     * onResume.
     */
    override fun onResume() {
        super.onResume()

        // get data from server
        getData()
    }

    override fun onDestroyView() {
        // The list request is cancelled as the views it would fill go away.
        this.getListTask?.cancel(true)

        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // get parameter from bundle
        url = arguments?.getString("url")
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_shoplist
    }

    fun doAddFavourite(pos: Int) {
        // Before the first successful load there is no list to toggle, so the tap is ignored.
        if (resultResponse != null) {
            // toggle isFavorite
            resultResponse!!.data!!.shopList[pos].isFavorite = !resultResponse!!.data!!.shopList[pos].isFavorite
            rvList?.adapter?.notifyItemChanged(pos)

            // update to server
            doUpdateFavourite(pb, resultResponse!!.data!!.shopList[pos].shopId, resultResponse!!.data!!.shopList[pos].isFavorite, true)
        }
    }
}
