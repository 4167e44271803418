/*
 * Shows a list of gift groups fetched from the server for one category. onActivityCreated builds
 * the scroller and calls getData, which starts the request; getListCallback passes the group list
 * to setupContent. setupContent filters the groups into dataList, works out stock and point
 * summaries, sorts them, then shows the list or the no-result text. Clicks on list items whose tag
 * is an Int scroll that position to the top of the list; other clicks go to the host activity if
 * it implements View.OnClickListener.
 */
package com.oblalio.android.fragment.ockids

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.adapter.recyclerview.OCKidsGiftListAdapter
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFragment

open class KidsEventFragment : BaseFragment() {
    var rvList: RecyclerView? = null
    var pb: ProgressBar? = null
    var tvNoResult: TextView? = null
    var activityClickCallback: View.OnClickListener? = null

    var getListTask: ConnectionMgr.GeneralAsyncTask<ApiResponseObject.OCKidsGiftResponse>? = null

    var smoothScroller: LinearSmoothScroller? = null

    /**
     * setupContent keeps only groups whose category equals this value; KidsGiftFragment overrides
     * it to reuse the whole screen for another category.
     */
    open fun getCategoryIDForFiltering() = ApiResponseObject.SinoIDGiftGroupObject.Group_Category_Event

    override fun connectViews() {
        rvList = view?.findViewById(R.id.recyclerview)
        pb = view?.findViewById(R.id.pb)
        tvNoResult = view?.findViewById(R.id.tv_no_result)
    }

    private fun getData() {
        getListTask?.cancel(true)
        val currAPILanguage = AppConstants.getCurrAPILanguage()
        // context!! throws if the fragment is not attached when the request is built.
        val api = Configure.getOCKidsGift(currAPILanguage, PreferenceUtils.getUDID(context!!))
        getListTask = ConnectionMgr.GeneralAsyncTask<ApiResponseObject.OCKidsGiftResponse>(
                api,
                null,
                ApiResponseObject.OCKidsGiftResponse::class.java,
                getListCallback)
        getListTask?.setProgressBar(pb)
        getListTask?.execute()
    }

    /**
     * The adapter is given this same list, so it is cleared and refilled in place on each
     * setupContent.
     */
    var dataList: ArrayList<ApiResponseObject.SinoIDGiftGroupObject> = ArrayList()

    var getListCallback = object : ConnectionMgr.OnGettingDataDone<ApiResponseObject.OCKidsGiftResponse> {
        override fun onSuccess(result: ApiResponseObject.OCKidsGiftResponse?) {
            // If the status is OK but data or giftList is null, or the inner status is not 0,
            // nothing is shown. On a failed status a dialog appears only when the error message is
            // non-empty.
            if (result?.isStatusOK == true) {
                if (result.data != null && result.data.giftList != null) {
                    val siteResponse = result.data.giftList
                    if (siteResponse?.status == 0) {
                        //parsing data
                        setupContent(siteResponse)
                    }
                }
            } else {
                val msg = result?.errorMsg
                if (msg != null && msg.isNotEmpty()) {
                    AlertDialog.Builder(context)
                            .setMessage(msg)
                            .setPositiveButton(
                                    getString(R.string.button_ok),
                                    DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                            .setCancelable(true).show()
                }
            }

        }
    }

    fun setupContent(result: ApiResponseObject.SinoOCKidsResponse) {

        if (result.giftGroup == null || result.giftGroup!!.isEmpty()) {
            tvNoResult?.visibility = View.VISIBLE
            rvList?.visibility = View.GONE
            return
        }

        dataList.clear()

        try {
            // A group is kept only if its category matches, it is within publish time, it has
            // details, and its first detail's submitType is "all" or "mobile" in any case. Later
            // details' submitType is not checked.
            for (gift in result.giftGroup!!) {
                if (gift.category != getCategoryIDForFiltering())
                    continue

                if (!gift.isWithinPublishTime())
                    continue

                if (gift.giftDetail.isNullOrEmpty())
                    continue

                if ("all".equals(gift.giftDetail!![0].submitType, ignoreCase = true)) {
                    dataList.add(gift)
                    continue
                }
                if ("mobile".equals(gift.giftDetail!![0].submitType, ignoreCase = true))
                    dataList.add(gift)
            }


            for (gift in dataList) {
                if (gift.giftDetail == null)
                    continue

                // If removeInvalidDateGifts leaves the list empty, the next check skips the group
                // and its isAllOutOfStock, point and total_quantity keep their earlier values.
                gift.removeInvalidDateGifts()

                // The group counts as out of stock only when no detail has a quantity above 0.
                var isAllOutOfStock: Boolean = true
                if (gift.giftDetail!!.isEmpty())
                    continue

                for (detail in gift.giftDetail!!) {
                    if (detail.quantity > 0)
                        isAllOutOfStock = false
                }

                gift.isAllOutOfStock = isAllOutOfStock

                // point ends as the lowest detail point, and isMiniumPoint is set when any detail
                // differs from the first. For points 300, 200, 300, point becomes 200 and
                // isMiniumPoint is true. total_quantity is added to, not reset, so quantities 2,
                // 0, 5 add 7 to its current value.
                gift.point = gift.giftDetail!![0].point

                for (detail in gift.giftDetail!!) {
                    if (detail.point < gift.point)
                        gift.point = detail.point

                    if (detail.point != gift.giftDetail!![0].point)
                        gift.isMiniumPoint = true

                    gift.total_quantity += detail.quantity
                }
            }



            // Removing through the iterator avoids a ConcurrentModificationException. The
            // out-of-stock groups are then appended at the end in their earlier order.
            val outOfStockGifts = ArrayList<ApiResponseObject.SinoIDGiftGroupObject>()
            val iterator: MutableIterator<ApiResponseObject.SinoIDGiftGroupObject> = dataList.iterator()
            while (iterator.hasNext()) {
                val gift = iterator.next()
                if (gift.isAllOutOfStock) {
                    iterator.remove()
                    outOfStockGifts.add(gift)
                }
            }

            dataList.addAll(outOfStockGifts)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (dataList.size == 0) {
            tvNoResult?.visibility = View.VISIBLE
            rvList?.visibility = View.GONE
            return
        }

        // sortBy is stable, so among groups with equal order the out-of-stock ones stay after the
        // others.
        dataList.sortBy { it.order }

        for (gift in dataList) {
            // The details are sorted only after the points were worked out, so the earlier "first
            // detail" checks used the server's order.
            gift.giftDetail!!.sortBy { it.order }
        }

        tvNoResult?.visibility = View.GONE
        rvList?.visibility = View.VISIBLE
        setupAdapter()

    }

    fun setupAdapter() {
        // An Int tag is taken as the adapter position to scroll to.
        val adapter = OCKidsGiftListAdapter(context!!, dataList, View.OnClickListener { v ->
            if (v.tag is Int) {
                smoothScroller?.targetPosition = v.tag as Int
                // The scroll starts 100 ms later on the main thread. Any exception, including a
                // failed cast of the layout manager, is ignored.
                Handler().postDelayed({
                    try {
                        (rvList?.layoutManager as LinearLayoutManager).startSmoothScroll(smoothScroller)
                    } catch (e: Exception) {
                    }

                }, 100)

            } else {
                activityClickCallback?.onClick(v)
            }
        })
        rvList?.layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        rvList?.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the host does not implement View.OnClickListener, the cast fails and the callback
            // stays null, so non-scroll clicks do nothing.
            activityClickCallback = context as View.OnClickListener
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * cancel the pending gift list request
     */
    override fun onDestroyView() {
        getListTask?.cancel(true)
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Built before getData so it exists before any item click. SNAP_TO_START lines the target
        // item up with the top of the list.
        smoothScroller = object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int {
                return LinearSmoothScroller.SNAP_TO_START
            }
        }

        getData()
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_kids_event
    }

    companion object {
        /**
         * arguments is never left null; an empty Bundle is set when none is given.
         */
        fun newInstance(bundle: Bundle?): KidsEventFragment {
            val fragment = KidsEventFragment()
            if (bundle != null) {
                fragment.arguments = bundle
            } else {
                fragment.arguments = Bundle()
            }
            return fragment
        }
    }

}
