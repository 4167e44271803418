/*
 * Loads a list of shop categories from the url passed in the fragment's arguments and shows it.
 * newInstance stores the url under "url", and onActivityCreated reads it back and calls getData
 * once. getData cancels any earlier request and starts a GeneralAsyncTask. The task's
 * getListCallback either shows the server's error in a dialog or hands the response to
 * setupContent. setupContent switches between the no-result text and the RecyclerView and passes
 * the host activity's click listener, captured in onAttach, to the adapter.
 */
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
import com.oblalio.android.adapter.recyclerview.ShopCatListAdapter
import com.oblalio.android.api.ApiResponseObject.ShopCategoryResponse
import com.oblalio.android.api.ConnectionMgr.GeneralAsyncTask
import com.oblalio.android.api.ConnectionMgr.OnGettingDataDone
import com.oblalio.android.base.BaseFragment

class ShopCatsFragment : BaseFragment() {

    var pb: ProgressBar? = null
    var rvList: RecyclerView? = null
    var tvNoResult: TextView? = null

    /**
     * Holds the request in flight so that a later getData call or onDestroyView can cancel it.
     */
    var getListTask: GeneralAsyncTask<ShopCategoryResponse>? = null
    var url: String? = null

    var activityClickCallback: View.OnClickListener? = null

    /**
     * A null or non-OK response shows a dialog only when errorMsg is non-empty. Otherwise the
     * failure is dropped silently and the list keeps whatever it showed before.
     */
    var getListCallback: OnGettingDataDone<ShopCategoryResponse> = object : OnGettingDataDone<ShopCategoryResponse> {
        override fun onSuccess(result: ShopCategoryResponse?) {
            if (result == null || !result.isStatusOK) {
                if (result?.errorMsg != null && result.errorMsg.isNotEmpty()) {
                    AlertDialog.Builder(context)
                            .setMessage(result.errorMsg)
                            .setPositiveButton(getString(R.string.button_ok)) {dialog, _ -> dialog?.dismiss()}
                            .setCancelable(true)
                            .show()
                }
                return
            }

            setupContent(result)
        }
    }

    companion object {
        /**
         * The "url" key must match the one read in onActivityCreated.
         */
        fun newInstance(url: String): ShopCatsFragment {
            val fragment = ShopCatsFragment()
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

    /**
     * Without a url nothing is requested, and the views stay as the layout created them.
     */
    private fun getData() {
        // check if URL parameter sets
        if (this.url == null)
            return

        // cancel old getListTask if any
        this.getListTask?.cancel(true)

        // do GeneralAsyncTask to get data
        getListTask = GeneralAsyncTask(this.url!!, null, ShopCategoryResponse::class.java, getListCallback)
        getListTask?.setProgressBar(pb)
        getListTask?.execute()
    }

    /**
     * A missing data block, a null list and an empty list all count as no result. For example, a
     * list of size 0 shows tvNoResult and hides rvList. Each call with data builds a new adapter
     * that replaces the previous one.
     */
    fun setupContent(result: ShopCategoryResponse) {

        // check the data
        if (result.data == null || result.data.categoryList == null || result.data.categoryList.size == 0) {
            tvNoResult?.visibility = View.VISIBLE
            rvList?.visibility = View.GONE
            return
        }
        tvNoResult?.visibility = View.GONE
        rvList?.visibility = View.VISIBLE

        // create ShopCatListAdapter
        val adapter = ShopCatListAdapter(context!!, result?.data?.categoryList, activityClickCallback)

        // set up RecyclerView
        rvList?.layoutManager = LinearLayoutManager(context!!)
        rvList?.adapter = adapter

        // refresh the adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * If the host does not implement View.OnClickListener, the cast throws and the exception is
     * swallowed. activityClickCallback then stays null, and the adapter receives null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            this.activityClickCallback = context as View.OnClickListener
        } catch (ignored: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Cancels the pending request before the views it would fill are torn down.
     */
    override fun onDestroyView() {
        this.getListTask?.cancel(true)

        super.onDestroyView()
    }

    /**
     * The request starts here, so it runs once per activity creation and not on each resume.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // get parameter from bundle
        url = arguments?.getString("url")
        getData()
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_shopcat
    }
}
