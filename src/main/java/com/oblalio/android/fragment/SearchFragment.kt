/*
 * Runs a live shop search: every edit of the search box calls doSearch, which cancels the previous
 * request and starts a new one, or clears the list when the box is empty. The shared callback
 * hands a successful response to onShopSearchComplete. That method refills alSearchResult and
 * passes it to setupContent, which shows or hides the list. When the attached activity implements
 * View.OnClickListener, it is passed to the cancel button and to the result adapter.
 */
package com.oblalio.android.fragment

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.adapter.recyclerview.ShopSearchListAdapter
import com.oblalio.android.api.ApiResponseObject.BaseObj
import com.oblalio.android.api.ApiResponseObject.ShopListResponse
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFragment

open class SearchFragment : BaseFragment() {
    companion object {
        /**
         * A null bundle is replaced by an empty one, so arguments is never null after this.
         */
        fun newInstance(args : Bundle?): SearchFragment {
            val fragment = SearchFragment()
            val arguments = args ?: Bundle()
            fragment.arguments = arguments
            return fragment
        }
    }

    var etSearch: EditText? = null
    var btnCancel: Button? = null
    var rvSearchResult: RecyclerView? = null
    var pb : ProgressBar? = null

    var ivSearchIcon: ImageView? = null

    var alSearchResult: ArrayList<BaseObj> = ArrayList()
    var getShopSearchListTask: ConnectionMgr.GeneralAsyncTask<ShopListResponse>? = null
    var searchString: String? = null
    /**
     * Set in onAttach from the host activity; stays null when the activity does not implement the
     * listener.
     */
    var activityClickCallback: View.OnClickListener? = null

    override fun connectViews() {
        etSearch = view(R.id.et_search) as EditText?
        btnCancel = view(R.id.btn_search_cancel) as Button?
        rvSearchResult = view(R.id.recyclerview_search) as RecyclerView?
        pb = view(R.id.pb) as ProgressBar?

        rvSearchResult?.visibility = View.GONE
        ivSearchIcon?.requestFocus()
        btnCancel?.setOnClickListener(activityClickCallback)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Fires on every change, so typing "abc" starts three requests, each one after the first
        // cancelling the one before it.
        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                doSearch(s.toString())
            }
        })
    }

    fun doSearch(text : String) {
        // Empty text clears the list and cancels the running request without starting a new one;
        // searchString keeps the last non-empty text.
        if (TextUtils.isEmpty(text)) {
            setupContent(null)
            getShopSearchListTask?.cancel(true)
        } else {
            searchString = text
            getShopSearchListTask?.cancel(true)
            getShopSearchListTask = ConnectionMgr.GeneralAsyncTask(
                    Configure.getShopSearchApi(
                            AppConstants.getCurrAPILanguage(),
                            PreferenceUtils.getUDID(context!!),
                            text),
                    null,
                    ShopListResponse::class.java,
                    getShopListCallback)
            getShopSearchListTask?.setProgressBar(pb)
            getShopSearchListTask?.execute()
        }
    }

    var getShopListCallback: ConnectionMgr.OnGettingDataDone<ShopListResponse> = object : ConnectionMgr.OnGettingDataDone<ShopListResponse> {
        override fun onSuccess(result: ShopListResponse?) {
            // A response that is not OK shows its errorMsg in a dialog; a null response, or one
            // with no message, is ignored.
            if (result != null && result.isStatusOK) {
                onShopSearchComplete(result)
            } else if (result?.errorMsg != null && result?.errorMsg!!.length > 0 ) {
                // context!! throws if the response arrives after the fragment was detached.
                val builder = AlertDialog.Builder(context!!)
                builder.setMessage(result?.errorMsg)
                        .setPositiveButton(getString(R.string.button_ok) ) { di, _ -> di.dismiss() }
                        .setCancelable(true)
                        .show()
            }
        }
    }

    /**
     * Subclasses may supply their own adapter, which must be a ShopSearchListAdapter because
     * setupContent casts to that type.
     */
    open fun getAdapter(result: ArrayList<BaseObj>) : ShopSearchListAdapter {
        return ShopSearchListAdapter(context!!, result, activityClickCallback)
    }

    open fun onShopSearchComplete(result: ShopListResponse?) {
        // New results replace the old ones rather than being appended. setupContent hides the
        // list when no shop came back.
        alSearchResult.clear()
        val rawStoreList = result?.data?.shopList
        if (rawStoreList != null && rawStoreList.size > 0) {
            alSearchResult.addAll(rawStoreList)
        }
        setupContent(alSearchResult)
    }

    // setup content view
    fun setupContent(result: ArrayList<BaseObj>?) {
        // Null and empty lists are treated alike: both hide the spinner and the list and empty any
        // existing adapter.
        if (result == null || result?.size == 0) {
            pb?.visibility = View.GONE
            rvSearchResult?.visibility = View.GONE
            if (rvSearchResult?.adapter != null) {
                (rvSearchResult?.adapter as ShopSearchListAdapter).setData(ArrayList())
                rvSearchResult?.adapter?.notifyDataSetChanged()
            }
        } else {
            rvSearchResult?.visibility = View.VISIBLE
            // The adapter and layout manager are created on the first non-empty result only; later
            // results go through setData.
            if (rvSearchResult?.adapter == null) {
                // When called from onShopSearchComplete, this is alSearchResult itself, which
                // later searches clear and refill.
                val adapter = getAdapter(result)
                rvSearchResult?.layoutManager = LinearLayoutManager(context)
                rvSearchResult?.adapter = adapter
                adapter.notifyDataSetChanged()
            } else {

                (rvSearchResult?.adapter as ShopSearchListAdapter).setData(result)
                rvSearchResult?.adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getShopSearchListTask?.cancel(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that is not a View.OnClickListener makes the cast throw; the exception is
            // swallowed and the callback stays null.
            activityClickCallback = context as View.OnClickListener
        } catch (ex: Exception) {
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_search;
    }
}
