/*
 * Shows one promotion's detail screen: each time the fragment resumes it requests the promotion by
 * the ID in its arguments, and a successful response is drawn into the title, description, remark,
 * a date/venue block, one inflated block per sub-promotion, and an image pager. The response is
 * kept in promoResult, and every click handler reads it later: share, T&C, "more" button, and the
 * calendar icons, which open a date list and then a calendar insert. The view fields are looked up
 * in connectViews, and setupContent relies on them, so views must be connected before any response
 * arrives. A newer request cancels the older one, and so does tearing down the view.
 */
package com.oblalio.android.fragment.promotion

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.FirebaseAnalyticsHelper
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.activity.InAppBrowserActivity
import com.oblalio.android.activity.PromotionDetailTnCActivity
import com.oblalio.android.adapter.viewpager.ImageUrlVPAdapter
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ApiResponseObject.PromotionDetailResponse
import com.oblalio.android.api.ApiResponseObject.PromotionEventDateTime
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFavouriteFragment
import com.oblalio.android.fragment.LandingFragment
import com.oblalio.android.viewpager.IconIndicator

import java.util.GregorianCalendar

class PromotionDetailFragment : BaseFavouriteFragment() {

    /**
     * Last successful response, null until the first load succeeds; click handlers read it, so a
     * tap before loading puts null extras into their intents.
     */
    var promoResult: ApiResponseObject.PromotionDetailResponse? = null
    /**
     * Holds the date-picker dialog so its list click can dismiss it; each showDatePicker call
     * replaces it.
     */
    var alertDialog: AlertDialog? = null

    var pb: ProgressBar? = null
    var vpMain: ViewPager? = null
    var iconIndicator: IconIndicator? = null
    var llMainDateVenue: LinearLayout? = null
    var llDates: LinearLayout? = null
    var tvButtonMore: TextView? = null
    var tvRemark: TextView? = null
    var tvTnCLabel: TextView? = null
    var btnMore: Button? = null

    /**
     * The request in flight, kept so that a new fetch or onDestroyView can cancel it.
     */
    var getPromoDetailTask: ConnectionMgr.GeneralAsyncTask<ApiResponseObject.PromotionDetailResponse>? = null
    /**
     * On an OK status the content is drawn; on a failed status with a non-empty message an OK-only
     * dialog shows it; a null result or a failure with no message does nothing.
     */
    var getPromoDetailCallback: ConnectionMgr.OnGettingDataDone<PromotionDetailResponse> =
            object : ConnectionMgr.OnGettingDataDone<PromotionDetailResponse> {
                override fun onSuccess(result: PromotionDetailResponse?) {
                    if (result != null && result.isStatusOK) {
                        setupContent(result)
                    } else if (result != null && result.errorMsg != null && result.errorMsg.isNotEmpty()) {
                        // The dialog can be closed with OK or dismissed by back or an outside tap,
                        // because it is cancelable.
                        val builder = AlertDialog.Builder(context)
                                .setMessage(result.errorMsg as String)
                                .setPositiveButton(getString(R.string.button_ok)) { dialog, which -> dialog.dismiss() }
                                .setCancelable(true)
                        builder.show()
                    }
                }
            }

    override fun connectViews() {
        pb = view?.findViewById<View>(R.id.pb) as ProgressBar?
        llDates = view(R.id.ll_promo_detail_dates) as LinearLayout?
        vpMain = view(R.id.vp_promo_detail) as ViewPager?
        iconIndicator = view(R.id.icon_indicator) as IconIndicator?
        llMainDateVenue = view(R.id.ll_promo_detail_date_venue) as LinearLayout?
        llMainDateVenue?.setVisibility(View.GONE)
        tvRemark = view(R.id.tv_promo_detail_remark) as TextView?
        tvButtonMore = view(R.id.tv_promo_detail_more_info) as TextView?
        tvTnCLabel = view(R.id.tv_promo_detail_tnc_label) as TextView?
        btnMore = view(R.id.btn_promo_detail_more) as Button?
        tvButtonMore?.setVisibility(View.GONE)
        tvButtonMore?.setOnClickListener {
            // Tapping "more" lifts the line limit so the full remark shows, hides itself, and only
            // then reveals the T&C link, which was hidden while "more" was showing.
            tvRemark?.setMaxLines(Integer.MAX_VALUE)
            tvButtonMore?.setVisibility(View.GONE)
            if (!TextUtils.isEmpty(promoResult?.data?.termsNConditions)) {
                tvTnCLabel?.setVisibility(View.VISIBLE)
            }
        }
        tvTnCLabel?.setOnClickListener {
            val intent = Intent(context, PromotionDetailTnCActivity::class.java)
            // Existing <br> tags are dropped before newlines become <br>, so "A<br>\nB" turns into
            // "A\nB" and then "A<br>B", which gives one break instead of two.
            val tnc = promoResult?.data?.termsNConditions?.replace("<br>", "")?.replace("\n", "<br>")
            intent.putExtra("data", tnc)
            startActivity(intent)
        }
        // The same view is looked up again, so the click listener set above stays on it; the link
        // starts hidden and is underlined through HTML <u>.
        tvTnCLabel = view(R.id.tv_promo_detail_tnc_label) as TextView?
        tvTnCLabel?.setVisibility(View.GONE)
        tvTnCLabel?.setText(Html.fromHtml("<u>" + getString(R.string.terms_and_conditions) + "</u>"))
        run {
            // The pager height follows the screen width times a fixed ratio; for example, a width
            // of 1080 and a ratio of 0.5 would give 540, and toInt drops any fraction.
            val height = (Configure.SCREEN_WIDTH * LandingFragment.Companion.PROMOTION_IMG_RATIO).toInt()
            if (null != vpMain && null != vpMain?.getLayoutParams()) {
                vpMain?.getLayoutParams()?.height = height
            }
        }
        btnMore?.setOnClickListener {
            // Opens the promotion's share URL in the in-app browser; the URL is null if nothing
            // has loaded yet.
            val intent = Intent(requireContext(), InAppBrowserActivity::class.java)
            intent.putExtra("bundle_web_url", promoResult?.data?.shareUrl)
            startActivity(intent)
        }
    }

    fun getPromoDetail() {
        // Any earlier request is cancelled first, so that only the newest response fills the
        // views; a fetch happens on every resume.
        getPromoDetailTask?.cancel(true)

        val prefLang = AppConstants.getCurrAPILanguage()
        val udid = PreferenceUtils.getUDID(requireContext())
        var apiUrl: String? = null
        val bundle = arguments
        // newInstance ensures the arguments bundle exists, but if the promo ID key is missing,
        // null is passed to the URL builder.
        apiUrl = Configure.getPromoDetailApi(prefLang, udid, bundle?.getString("bundle_promo_ID"))

        getPromoDetailTask = ConnectionMgr.GeneralAsyncTask<ApiResponseObject.PromotionDetailResponse>(apiUrl, null,
                PromotionDetailResponse::class.java, getPromoDetailCallback)
        getPromoDetailTask?.setProgressBar(pb)
        getPromoDetailTask?.execute()
    }

    fun setupContent(result: ApiResponseObject.PromotionDetailResponse) {
        // Stored first so that the delayed runnable and all click handlers see this response.
        promoResult = result
        run {
            val tvTitle = view(R.id.tv_promo_detail_title) as TextView?
            if (null != tvTitle) {
                tvTitle.text = result.data?.name
            }
        }
        run {
            val tvDesc = view(R.id.tv_promo_detail_desc) as TextView?
            if (null != tvDesc) {
                tvDesc.text = result.data?.description
            }
        }
        run {
            val ivShare = view(R.id.iv_promo_detail_share) as ImageView?
            if (null != ivShare) {
                ivShare.setOnClickListener {
                    FirebaseAnalyticsHelper.getInstance().logClickEvent(FirebaseAnalyticsHelper.EVENT_Promotion_Detail_Page, FirebaseAnalyticsHelper.BUTTON_Share)
                    doSharing()
                }
            }
        }
        if (null != tvRemark) {
            tvRemark?.setText(result.data?.remark)
        }
        // Once the remark is laid out, show "more" if it is ellipsized, else the T&C link
        Handler().postDelayed(Runnable {
            // This runs 100 ms later so the remark has a chance to be laid out; if there is still
            // no layout, neither "more" nor T&C is shown.
            if (tvRemark?.getLayout() != null) {
                // Only the last line is checked, because a line limit puts its ellipsis there; a
                // count above 0 means text was cut off.
                if (tvRemark!!.getLayout().getEllipsisCount(tvRemark!!.getLayout().getLineCount() - 1) > 0) {
                    tvButtonMore?.setVisibility(View.VISIBLE)
                    // T&C stays hidden while "more" is offered; the "more" listener shows it again
                    // after expanding.
                    tvTnCLabel?.setVisibility(View.GONE)
                } else if (!TextUtils.isEmpty(promoResult?.data?.termsNConditions)) {
                    tvTnCLabel?.setVisibility(View.VISIBLE)
                }
            }
        }, 100)
        // The date row is reset to hidden before the loop, so a response without dates leaves no
        // date showing from an earlier load.
        if (null != llMainDateVenue) {
            val llDate = llMainDateVenue?.findViewById<View?>(R.id.ll_promo_detail_date_venue_date)
            if (null != llDate) {
                llDate.setVisibility(View.GONE)
            }
        }
        try {
            if (null != result.data && null != result.data.eventDatetime) {
                // Every entry writes into the same single set of views, so the last entry wins;
                // with two entries, the second one's date, time and calendar tag replace the first
                // one's.
                for (time in result.data.eventDatetime) {
                    llMainDateVenue?.setVisibility(View.VISIBLE)
                    if (null != llMainDateVenue) {
                        val llDate = llMainDateVenue?.findViewById<View?>(R.id.ll_promo_detail_date_venue_date)
                        if (null != llDate) {
                            llDate.setVisibility(View.VISIBLE)
                        }
                    }
                    // An event with only a start date hides the right-hand time column.
                    if (time.isDateStartOnly()) {
                        if (null != llMainDateVenue) {
                            val llRight = llMainDateVenue?.findViewById<View?>(R.id.ll_promo_detail_right)
                            if (null != llRight) {
                                llRight.setVisibility(View.GONE)
                            }
                        }
                    } else {
                        if (null != llMainDateVenue) {
                            // The time column is shown again explicitly, because an earlier entry
                            // in this loop may have hidden it.
                            llMainDateVenue?.findViewById<View?>(R.id.ll_promo_detail_right)?.setVisibility(View.VISIBLE)
                            val tvTime = llMainDateVenue?.findViewById<View?>(R.id.tv_promo_detail_time) as TextView?
                            if (null != tvTime) {
                                // The time_range format string is filled with the formatted start
                                // and end times.
                                tvTime.text = String.format(getString(R.string.time_range),
                                        time.formattedStartTime, time.formattedEndTime)
                            }
                        }
                    }
                    if (null != llMainDateVenue) {
                        val tvDate = llMainDateVenue?.findViewById<View?>(R.id.tv_promo_detail_date) as TextView?
                        if (null != tvDate) {
                            tvDate.text = time.dateDisplay
                        }
                    }
                    // A failure here or anywhere in this try skips the rest of the venue setup,
                    // since the catch is empty; the sub-promotion and image steps after the catch
                    // still run.
                    val ivAdd = llMainDateVenue!!.findViewById<View>(R.id.iv_add_to_calendar) as ImageView
                    // The event and venue are stored as view tags and read back from v in the
                    // listener; the venue falls back to "" so the String cast always has a value.
                    ivAdd.tag = time
                    ivAdd.setTag(R.id.promo_sub_event_venue,
                            if (null != result.data?.place && null != result.data?.place?.placeStr) result.data?.place?.placeStr else "")
                    ivAdd.setOnClickListener { v ->
                        FirebaseAnalyticsHelper.getInstance().logClickEvent(FirebaseAnalyticsHelper.EVENT_Promotion_Detail_Page, FirebaseAnalyticsHelper.BUTTON_Calendar)
                        val time1 = v.tag as PromotionEventDateTime
                        val strVenue = v.getTag(R.id.promo_sub_event_venue) as String
                        showDatePicker(time1, strVenue)
                    }
                }
            }

            // The location row is hidden first and shown again only when a place string exists.
            if (null != llMainDateVenue) {
                val llLocation = llMainDateVenue?.findViewById<View?>(R.id.ll_location)
                if (null != llLocation) {
                    llLocation.setVisibility(View.GONE)
                }
            }
            if (null != result.data && null != result.data.place && null != result.data.place.placeStr) {
                llMainDateVenue?.setVisibility(View.VISIBLE)
                if (null != llMainDateVenue) {
                    val llLocation = llMainDateVenue?.findViewById<View?>(R.id.ll_location)
                    if (null != llLocation) {
                        llLocation.setVisibility(View.VISIBLE)
                    }
                }
                if (null != llMainDateVenue) {
                    val tvLocation = llMainDateVenue?.findViewById<View?>(R.id.tv_promo_detail_venue) as TextView?
                    if (null != tvLocation) {
                        tvLocation.text = promoResult?.data?.place?.placeStr
                    }
                }
            }
        } catch (e: Exception) {
        }
        if (null != llDates) {
            // The sub-promotion container is cleared because setupContent runs after every
            // resume's fetch, and without this the blocks would be added twice.
            llDates?.removeAllViews()
        }
        if (null != result.data && null != result.data.subPromotionList) {
            for (subItem in result.data.subPromotionList) {
                // Inflated without a parent; it gets its layout params when it is added to llDates
                // at the end of the loop.
                val view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_promotion_detail_subitem, null)
                val llDate = view.findViewById<View>(R.id.ll_sub_event_dates) as LinearLayout?
                if (null != subItem.eventDatetime) {
                    for (time in subItem.eventDatetime) {
                        // The parent is given so layout params resolve, but attachToRoot is false
                        // because the row is added explicitly below.
                        val view1 = LayoutInflater.from(requireContext()).inflate(R.layout.layout_promo_detail_date, llDate, false)
                        if (time.isDateStartOnly()) {
                            val llRight = view1.findViewById<View>(R.id.ll_promo_detail_right)
                            if (null != llRight) {
                                llRight.setVisibility(View.GONE)
                            }
                        } else {
                            val tvTime = view1.findViewById<View>(R.id.tv_promo_detail_time) as TextView
                            if (null != tvTime) {
                                tvTime.text = String.format(getString(R.string.time_range),
                                        time.formattedStartTime, time.formattedEndTime)
                            }
                        }
                        run {
                            val tvDate = view1.findViewById<View>(R.id.tv_promo_detail_date) as TextView
                            if (null != tvDate) {
                                tvDate.text = time.dateDisplay
                            }
                        }
                        val ivAdd = view1.findViewById<View>(R.id.iv_add_to_calendar) as ImageView
                        if (null != ivAdd) {
                            ivAdd.tag = time
                            // Same tag scheme as the main block: the event is the default tag, and
                            // the venue, or "", is stored under promo_sub_event_venue.
                            ivAdd.setTag(R.id.promo_sub_event_venue,
                                    if (null != subItem.place && null != subItem.place.placeStr) subItem.place.placeStr else "")
                            ivAdd.setOnClickListener { v ->
                                FirebaseAnalyticsHelper.getInstance().logClickEvent(FirebaseAnalyticsHelper.EVENT_Promotion_Detail_Page, FirebaseAnalyticsHelper.BUTTON_Calendar)
                                val time1 = v.tag as PromotionEventDateTime
                                val strVenue = v.getTag(R.id.promo_sub_event_venue) as String
                                showDatePicker(time1, strVenue)
                            }
                        }
                        llDate?.addView(view1)
                    }
                }

                // sub item title
                val tvTitle = view.findViewById<View>(R.id.tv_sub_event_title) as TextView
                if (null != tvTitle) {
                    tvTitle.text = subItem.name
                }

                // Each sub-block's location row stays hidden unless that sub-item has a place
                // string.
                val llLocation = view.findViewById<View?>(R.id.ll_location)
                if (null != llLocation) {
                    llLocation.setVisibility(View.GONE)
                }
                if (null != subItem.place && null != subItem.place.placeStr) {
                    if (null != llLocation) {
                        llLocation.setVisibility(View.VISIBLE)
                    }
                    val tvLocation = view.findViewById<View?>(R.id.tv_promo_detail_venue) as TextView?
                    if (null != tvLocation) {
                        tvLocation.text = subItem.place.placeStr
                    }
                }

                // sub item description
                val tvDesc = view.findViewById<View>(R.id.tv_sub_item_tnc) as TextView
                if (null != tvDesc) {
                    tvDesc.text = subItem.description
                }

                // add view
                llDates?.addView(view)
            }
        }
        // The indicator follows the pager and shows only for more than one image; 1 image hides
        // it, and 3 images show it.
        val adapter = ImageUrlVPAdapter(requireContext())
        adapter.setValueList(result.data.imageList)
        vpMain?.setAdapter(adapter)
        iconIndicator?.setViewPager(vpMain)
        iconIndicator?.notifyDataSetChanged()
        iconIndicator?.setVisibility(if (result.data.imageList.size > 1) View.VISIBLE else View.GONE)
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_promotion_detail
    }

    fun doSharing() {
        shareText(promoResult?.data?.shareContent)
    }

    /**
     * Builds a calendar insert intent for one chosen date of the event, and shows the promotion
     * name as the title.
     */
    fun doAddToCalendar(event: PromotionEventDateTime, datePos: Int, strVenue: String?) {
        try {
            val intent = Intent(Intent.ACTION_INSERT)
                    .setData(Events.CONTENT_URI)
                    .setType("vnd.android.cursor.item/event")
            intent.putExtra(Events.TITLE, promoResult?.data?.name)
            // datePos is the row the user tapped in showDatePicker; a date "Y-M-D" splits into
            // three ints, and a time "14:30" splits into [14, 30].
            val date = event.date?.get(datePos)?.split("-")?.map { it.toInt() }?.toIntArray()
            val startTime = event.startTime?.split(":")?.map { it.toInt() }?.toIntArray()
            val endTime = event.endTime?.split(":")?.map { it.toInt() }?.toIntArray()
            // If the date or either time is missing, the insert still opens, but with only the
            // title and no begin, end or location.
            if (date != null && startTime != null && endTime != null) {
                // Calendar months start at 0, so month 3 in the string becomes index 2.
                val startCalendar = GregorianCalendar(date[0], date[1] - 1, date[2], startTime[0], startTime[1])
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startCalendar.timeInMillis)
                // The same calendar object is reused for the end, on the same date with the end
                // hour and minute.
                startCalendar.set(date[0], date[1] - 1, date[2], endTime[0], endTime[1])
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startCalendar.timeInMillis)
                intent.putExtra(Events.EVENT_LOCATION, strVenue)
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("Add calendar", e.message)
        }
    }

    /**
     * Lists the event's date strings; tapping row i closes the dialog and adds date i with the
     * given venue.
     */
    fun showDatePicker(item: PromotionEventDateTime, strVenue: String) {
        val builder = AlertDialog.Builder(requireContext())
        val listView = ListView(requireContext())
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, item.date)
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            alertDialog?.dismiss()
            doAddToCalendar(item, position, strVenue)
        }
        builder.setView(listView)
        alertDialog = builder.create()
        alertDialog?.show()
    }

    /**
     * A fetch on every resume means that returning to this screen reloads and redraws the content.
     */
    override fun onResume() {
        super.onResume()
        getPromoDetail()
    }

    override fun onDestroyView() {
        // The pending request is cancelled when the view goes away, before the base class tears it
        // down.
        getPromoDetailTask?.cancel(true)
        super.onDestroyView()
    }

    companion object {

        /**
         * A null bundle is replaced with an empty one, so the arguments read in getPromoDetail are
         * never null.
         */
        fun newInstance(bundle: Bundle?): PromotionDetailFragment {
            val fragment = PromotionDetailFragment()
            if (null != bundle) {
                fragment.setArguments(bundle)
            } else {
                fragment.setArguments(Bundle())
            }
            return fragment
        }
    }
}
