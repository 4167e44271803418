/*
 * Fetches the promotion list from the server on every resume and fills a top banner, two
 * alternating columns of promotion cards and a two-column grid of events. The flow goes from
 * onResume to getPromotionData, which starts an async request whose callback either passes the
 * response to setupContent or shows the server's error text. Clicks are handled by the host
 * activity through the listener captured in onAttach. Each clickable view carries the promotion id
 * as its plain tag and the tracking name under tag_tracking_name, so that listener can tell items
 * apart.
 */
package com.oblalio.android.fragment.promotion

import android.app.AlertDialog
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.adapter.recyclerview.HappeningEventItemAdapter
import com.oblalio.android.api.ApiResponseObject.LandingHighlightPromotion
import com.oblalio.android.api.ApiResponseObject.PromotionEventItem
import com.oblalio.android.api.ApiResponseObject.PromotionResponse
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFragment

import java.util.ArrayList

class HappeningFragment : BaseFragment() {

    /**
     * Handed to the request task in getPromotionData so the task can show and hide it during
     * loading.
     */
    var pb: ProgressBar? = null

    /**
     * The host activity when it implements View.OnClickListener, otherwise null. It is attached to
     * the banner, the promotion cards and the event adapter.
     */
    var activityClickCallback: View.OnClickListener? = null
    var ivMain: ImageView? = null
    var tvDetail: TextView? = null
    var rvRoadShows: RecyclerView? = null
    var llRoadShow1: LinearLayout? = null
    var llRoadShow2: LinearLayout? = null

    /**
     * Task loading the promotion list
     */
    var getPromoTask: ConnectionMgr.GeneralAsyncTask<PromotionResponse>? = null

    companion object {

        /**
         * Instantiate a new instance of this fragment.
         */
        fun newInstance(b: Bundle?): HappeningFragment {
            // Arguments are never left null: a null bundle is replaced by an empty one.
            val fragment = HappeningFragment()
            if (b != null) {
                fragment.arguments = b
            } else {
                fragment.arguments = Bundle()
            }
            return fragment
        }
    }

    /**
     * Uses view?, so every field stays null if the fragment has no view yet, and later calls on
     * them then do nothing.
     */
    override fun connectViews() {
        ivMain = view?.findViewById(R.id.iv_happenings_top)
        tvDetail = view?.findViewById(R.id.tv_happenings_top_info)
        rvRoadShows = view?.findViewById(R.id.rv_happenings_roadshows)
        pb = view?.findViewById(R.id.pb)
    }

    fun getPromotionData() {
        // Cancels any request still running, since onResume calls this again on every return to
        // the screen.
        getPromoTask?.cancel(true)
        // The URL depends on the current API language and the device id. context!! throws if the
        // fragment is not attached.
        val url = Configure.getPromotionListApi(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(context!!))
        getPromoTask = ConnectionMgr.GeneralAsyncTask<PromotionResponse>(url, null, PromotionResponse::class.java, getPromotionCallback)
        getPromoTask?.setProgressBar(pb)
        getPromoTask?.execute()
    }

    var getPromotionCallback: ConnectionMgr.OnGettingDataDone<PromotionResponse> = object : ConnectionMgr.OnGettingDataDone<PromotionResponse> {
        override fun onSuccess(result: PromotionResponse?) {
            // A null response or a non-OK status skips all content setup.
            if (result != null && result.isStatusOK()) {

                //Setup Content
                setupContent(result)
            } else {
                // The dialog appears only for a non-empty errorMsg. A null result or an empty
                // message fails silently.
                if (result?.errorMsg != null && result.errorMsg?.length ?: 0 > 0) {
                    // This local pb is a dialog builder that shadows the progress bar field.
                    val pb = AlertDialog.Builder(context)
                    pb.setMessage(result.errorMsg).setPositiveButton(getString(R.string.button_ok)) { dialog, _ -> dialog.dismiss() }.setCancelable(true)
                    pb.show()
                }
            }
        }
    }

    fun setupContent(result: PromotionResponse) {
        // Loads into a custom target that sets the drawable on ivMain by hand, so a null ivMain
        // simply drops the image.
        val simpleTarget = object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                ivMain?.setImageDrawable(resource)
            }
        }
        // With no whats-hot entry, the banner falls back to the first list item.
        if (result.promotionData.whatsHotPromotionDetail == null) {
            if (result.promotionData.promotionList != null && result.promotionData.promotionList.size > 0) {
                Glide.with(context!!).load(result.promotionData.promotionList[0].imageUrl).into(simpleTarget)
                ivMain?.tag = result.promotionData.promotionList[0].promotionId
                ivMain?.setTag(R.id.tag_tracking_name, result.promotionData.promotionList[0].trackingName)
                ivMain?.setOnClickListener(activityClickCallback)
                tvDetail?.text = result.promotionData.promotionList[0].name
                // Removes the banner item from the response's own list so it is not repeated
                // below. For example, five promotions give one banner and four cards.
                result.promotionData.promotionList.removeAt(0)
            }
        } else {
            Glide.with(context!!).load(result.promotionData.whatsHotPromotionDetail.imageUrl).into(simpleTarget)
            ivMain?.tag = result.promotionData.whatsHotPromotionDetail.promotionId
            ivMain?.setTag(R.id.tag_tracking_name, result.promotionData.whatsHotPromotionDetail.trackingName)
            ivMain?.setOnClickListener(activityClickCallback)
            tvDetail?.text = result.promotionData.whatsHotPromotionDetail.name
        }
        // Uses the list after the removal above, so a single promotion with no whats-hot entry
        // leaves no cards.
        if (result.promotionData?.promotionList != null && result.promotionData.promotionList.size > 0) {
            setupHappeningPromotionItem(result.promotionData.promotionList)
        }
        if (result.promotionData?.eventList != null && result.promotionData.eventList.size > 0) {
            val adapter = HappeningEventItemAdapter(context!!, result.promotionData.eventList, activityClickCallback)
            // The grid layout manager and the adapter are set only when the RecyclerView has no
            // adapter yet.
            if (rvRoadShows?.adapter == null) {
                rvRoadShows?.layoutManager = GridLayoutManager(context!!, 2)
                rvRoadShows?.adapter = adapter
            }
            adapter.notifyDataSetChanged()
        }
    }

    fun setupHappeningPromotionItem(list: ArrayList<LandingHighlightPromotion>) {
        // Both columns are emptied first, so repeated loads on each resume replace the cards
        // rather than append to them.
        val column1 = view(R.id.ll_happenings_item1) as LinearLayout?
        val column2 = view(R.id.ll_happenings_item2) as LinearLayout?
        column1?.removeAllViews()
        column2?.removeAllViews()
        // Items alternate between the two columns
        var isColumn1 = true
        // Items alternate between the columns: indices 0, 2 and 4 go to column one, and 1 and 3 go
        // to column two.
        for (promotionData in list) {
            val itemView = LayoutInflater.from(context!!).inflate(R.layout.item_happening_promo_list, null)
            val ivContent: ImageView = itemView.findViewById(R.id.iv_item_image)
            val tvContent: TextView = itemView.findViewById(R.id.tv_item_text)
            val containerView: LinearLayout = itemView.findViewById(R.id.ll_item_container)
            Glide.with(context!!).load(promotionData.imageUrl).into(ivContent)
            tvContent.text = promotionData.name

            // Tags and the listener go on the inner container, not the inflated root, so the click
            // target carries the id.
            containerView.tag = promotionData.promotionId
            containerView.setTag(R.id.tag_tracking_name, promotionData.trackingName)
            containerView.setOnClickListener(activityClickCallback)
            if (isColumn1) {
                column1?.addView(itemView)
                isColumn1 = false
            } else {
                column2?.addView(itemView)
                isColumn1 = true
            }
        }
    }

    private fun setUpRoadShowEvents(result: ArrayList<PromotionEventItem>) {
        llRoadShow1?.removeAllViews()
        llRoadShow2?.removeAllViews()
        // Items alternate between the two columns
        var isColumn1 = true
        // Alternates items between llRoadShow1 and llRoadShow2 the same way the promotion cards
        // do.
        for (eventData in result) {
            val itemView = LayoutInflater.from(context!!).inflate(R.layout.item_happening_roadshow, null)
            val containerView: LinearLayout = itemView.findViewById(R.id.ll_item_container)
            val tvTitle: TextView = itemView.findViewById(R.id.tv_roadshow_item_title)
            val tvDate: TextView = itemView.findViewById(R.id.tv_roadshow_item_date)
            val tvTime: TextView = itemView.findViewById(R.id.tv_roadshow_item_time)
            val tvVenue: TextView = itemView.findViewById(R.id.tv_roadshow_item_venue)

            tvTitle.text = eventData.name
            tvDate.text = eventData.eventDate
            tvTime.text = eventData.eventTime
            // The venue text comes from the place object, resolved for the current API language.
            tvVenue.text = eventData.place.getPlace(AppConstants.getCurrAPILanguage(), context)

            if(isColumn1){
                llRoadShow1?.addView(itemView)
                isColumn1 = false
            } else {
                llRoadShow2?.addView(itemView)
                isColumn1 = true
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The cast throws when the host does not implement the interface. The catch keeps the
            // listener null instead of crashing.
            activityClickCallback = context as View.OnClickListener
        } catch (e: Exception) {
        }

    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning to the screen refreshes all content.
        getPromotionData()
    }

    override fun onDestroyView() {
        // Cancels the pending request before the views it would fill are torn down.
        getPromoTask?.cancel(true)
        super.onDestroyView()
    }

    override fun getLayoutID(): Int {
        // Layout used by BaseFragment for this screen.
        return R.layout.fragment_promotion_happenings
    }

    /**
     * Grid Item Decoration
     */
    inner class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

        /**
         * For a two-column grid with space 16, even positions (the left column) get left 16 and
         * right 8, while odd positions get left 8 and right 16. Neighbours therefore meet with 8 +
         * 8 = 16, matching the outer edges, and every item gets 16 below it.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.left = space
            outRect.right = space / 2
            outRect.bottom = space
            if (parent.getChildLayoutPosition(view) % 2 == 1) {
                outRect.left = space / 2
                outRect.right = space
            }
        }
    }

}
