/*
 * Shows the movie list from the API as a two-column grid, or a no-result message when the list is
 * empty. onAttach keeps the host activity as the click listener if it implements one.
 * onActivityCreated calls getData, which starts an async request built from the current API
 * language and device ID and ties it to the progress bar. The request's callback either passes a
 * good response to setupContent or shows the server's error message in a dialog. onDestroyView
 * cancels the pending request.
 */
package com.oblalio.android.fragment.movie

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.adapter.recyclerview.MovieListAdapter
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFragment

class MovieListFragment : BaseFragment() {

    companion object {
        fun newInstance(args: Bundle?): MovieListFragment {
            val fragment = MovieListFragment()
            // A null argument is replaced by an empty Bundle, so arguments is never null after
            // this factory.
            if (args == null) {
                fragment.arguments = Bundle()
            } else {
                fragment.arguments = args
            }
            return fragment
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_movie_list
    }

    var activityClickCallback: View.OnClickListener? = null

    var getListTask: ConnectionMgr.GeneralAsyncTask<ApiResponseObject.GetMovieResponse>? = null

    var rvList: RecyclerView? = null
    var pb: ProgressBar? = null
    var tvNoResult: TextView? = null

    /**
     * Only success is handled. A response that is not OK and has a null or empty errorMsg does
     * nothing, so the views keep their earlier state.
     */
    var getListCallback: ConnectionMgr.OnGettingDataDone<ApiResponseObject.GetMovieResponse> = object : ConnectionMgr.OnGettingDataDone<ApiResponseObject.GetMovieResponse> {
        public override fun onSuccess(result: ApiResponseObject.GetMovieResponse?) {
            if (result != null && result.isStatusOK) {
                setupContent(result)
            } else if (result?.errorMsg != null && result.errorMsg!!.isNotEmpty()) {
                val alertDialog = AlertDialog.Builder(context)
                    .setMessage(result.errorMsg)
                    .setPositiveButton(getString(R.string.button_ok)) { di: DialogInterface, i: Int -> di.dismiss() }
                    .setCancelable(true)
                alertDialog.show()
            }
        }
    }

    override fun connectViews() {
        rvList = view?.findViewById(R.id.recyclerview)
        pb = view?.findViewById(R.id.pb)
        tvNoResult = view?.findViewById(R.id.tv_no_result)
    }

    private fun getData() {
        // Any earlier task is cancelled before the field is overwritten, so getListTask only
        // refers to the newest request.
        getListTask?.cancel(true)
        // context!! throws if the fragment is detached. The only caller here is onActivityCreated,
        // when a context exists.
        val params = Configure.getMovieListApi(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(context!!))
        getListTask = ConnectionMgr.GeneralAsyncTask(params, null, ApiResponseObject.GetMovieResponse::class.java, getListCallback)
        getListTask?.setProgressBar(pb)
        getListTask?.execute()

    }

    public fun setupContent(result: ApiResponseObject.GetMovieResponse) {
        // A null data, a null movieList or a list of 0 items all take this branch. It shows
        // tvNoResult, hides the grid, and builds no adapter.
        if (result.data == null || result.data.movieList == null || result.data.movieList.size == 0) {
            tvNoResult?.visibility = View.VISIBLE
            rvList?.visibility = View.GONE
            return
        }
        tvNoResult?.visibility = View.GONE
        rvList?.visibility = View.VISIBLE
        // A fresh adapter is built on every call. activityClickCallback may be null when the host
        // has no click handler.
        val adapter = MovieListAdapter(context!!, result.data?.movieList, activityClickCallback)
        // The 2 here is the number of grid columns.
        rvList?.layoutManager = GridLayoutManager(context!!, 2)
        rvList?.adapter = adapter
        adapter.notifyDataSetChanged()

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the host is not a View.OnClickListener, the cast throws and is caught, so
            // activityClickCallback stays null.
            activityClickCallback = context as View.OnClickListener
        } catch (e: Exception) {
            // the host activity does not have to handle clicks
        }

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        // The request is cancelled before the view hierarchy is torn down.
        getListTask?.cancel(true)
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getData()
    }
}
