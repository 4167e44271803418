/*
 * Shows the detail screen for one story: it fetches the story by the ID stored in its arguments,
 * then fills an image pager, shop info rows and an HTML body. newInstance stores the ID,
 * onActivityCreated starts getStoryDetail, and its async task reports to getStoryDetailCallback,
 * which calls setupContent on an OK status or shows the error message. setupContent relies on the
 * view references set in connectViews. A host activity that implements View.OnClickListener
 * receives taps on the shop title and location, and onDestroyView cancels any pending request.
 */
package com.oblalio.android.fragment.shops

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.activity.StoryDetailActivity
import com.oblalio.android.adapter.viewpager.ImageUrlVPAdapter
import com.oblalio.android.api.ApiResponseObject.StoryDetailResponse
import com.oblalio.android.api.ConnectionMgr.GeneralAsyncTask
import com.oblalio.android.api.ConnectionMgr.OnGettingDataDone
import com.oblalio.android.base.BaseFragment
import com.oblalio.android.viewpager.IconIndicator

import java.lang.reflect.Type

class StoryDetailFragment : BaseFragment() {

    /**
     * Pager height as a fraction of screen width, e.g. a 1080 px wide screen gives 1080 * 0.752 =
     * 812.16, truncated to 812 px.
     */
    val IMG_RATIO = 0.752f

    var vpPromotion: ViewPager? = null
    var iconIndicator: IconIndicator? = null
    var pb: ProgressBar? = null
    var tvDetail: TextView? = null
    var activityClickCallback: View.OnClickListener? = null

    override fun getLayoutID(): Int {
        return R.layout.fragment_story_detail
    }

    override fun connectViews() {
        vpPromotion = view?.findViewById(R.id.vp_shop_detail)
        iconIndicator = view?.findViewById(R.id.icon_indicator)

        val params = vpPromotion?.layoutParams
        // Changes the height on the pager's existing layout params object rather than assigning
        // new params.
        params?.height = (Configure.SCREEN_WIDTH * IMG_RATIO).toInt()

        pb = view?.findViewById(R.id.pb)
        tvDetail = view?.findViewById(R.id.tv_story_detail)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement View.OnClickListener throws ClassCastException here,
            // which is caught, so the callback stays null and the title and location later get a
            // null listener.
            activityClickCallback = context as View.OnClickListener
        } catch (e: Exception) {
            // the host does not handle clicks on shop title and location
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getStoryDetail()
    }

    override fun onDestroyView() {
        // Cancels the request so its callback cannot fill views that are gone; clearing the field
        // lets a later getStoryDetail start fresh.
        getStoryDetailTask?.cancel(true)
        getStoryDetailTask = null
        super.onDestroyView()
    }

    var getStoryDetailTask: GeneralAsyncTask<StoryDetailResponse>? = null

    fun getStoryDetail() {
        // Cancels any request still running before starting a new one.
        getStoryDetailTask?.let { it.cancel(true) }

        val currLang = AppConstants.getCurrAPILanguage()
        val uuid = PreferenceUtils.getUDID(requireContext())
        // Read under the same key that newInstance writes; it is null if the fragment was built
        // without arguments, and it is passed on as is.
        val storyID = arguments?.getString("bundle_story_ID")

        val requestUrl = Configure.getStoryDetailApi(currLang, uuid, storyID)
        val responseType: Type = StoryDetailResponse::class.java

        getStoryDetailTask = GeneralAsyncTask(requestUrl, null, responseType, getStoryDetailCallback)
        // The task is handed the progress bar found in connectViews.
        getStoryDetailTask?.setProgressBar(pb)
        getStoryDetailTask?.execute()
    }

    var storyDetailResponse: StoryDetailResponse? = null

    var getStoryDetailCallback: OnGettingDataDone<StoryDetailResponse> = object : OnGettingDataDone<StoryDetailResponse> {

        override fun onSuccess(result: StoryDetailResponse?) {
            // A null result or a non-OK status takes the else branch; a dialog appears only when
            // errorMsg is non-empty, so a null result shows nothing.
            if (result?.isStatusOK() == true) {
                setupContent(result)
            } else {
                val msg = result?.errorMsg
                if (msg != null && msg.length > 0) {
                    val alertDialog = AlertDialog.Builder(context)
                    alertDialog.setMessage(msg).setPositiveButton(getString(R.string.button_ok), { dialog, _ -> dialog.dismiss() }).setCancelable(true)
                    alertDialog.show()
                }
            }
        }
    }


    fun setupContent(result: StoryDetailResponse) {
        storyDetailResponse = result

        val data = result.data

        val imageList = data?.imageList
        // With no images the pager is hidden and the host's top bar gets a white background; the
        // cast requires the host to be StoryDetailActivity.
        if (imageList == null || imageList.size == 0) {
            (requireContext() as StoryDetailActivity).showTopBarWhiteBG()
            vpPromotion?.visibility = View.GONE
        }

        // Reads result.data.imageList without null checks, and any exception is swallowed; the
        // page indicator shows only when there is more than one image.
        try {
            val adapter = ImageUrlVPAdapter(requireContext())
            adapter.setValueList(result.data.imageList)
            vpPromotion?.adapter = adapter
            iconIndicator?.setViewPager(vpPromotion)
            iconIndicator?.notifyDataSetChanged()
            iconIndicator?.visibility = if (result.data.imageList.size > 1) View.VISIBLE else View.GONE
        } catch (e: Exception) {
        }

        val shopInfo = data?.shopInfo

        (view(R.id.tv_shop_detail_title) as TextView?)?.text = shopInfo?.name
        // The shop id goes into the title's tag so the host's click handler can read it; with no
        // id the title gets no tag or listener.
        shopInfo?.shopId?.let {
            (view(R.id.tv_shop_detail_title) as TextView?)?.let {
                it.tag = shopInfo?.shopId
            }
            (view(R.id.tv_shop_detail_title) as TextView?)?.setOnClickListener(activityClickCallback)
        }

        (view(R.id.tv_shop_detail_type) as TextView?)?.text = shopInfo?.categoryName

        // Null or empty phone text hides the row.
        if (!TextUtils.isEmpty(shopInfo?.phone)) {
            val phoneText = result.data.shopInfo.phone
            val phoneNum = SpannableString(phoneText)

            // every number separated by "/" becomes a tappable dial link
            for (phone in phoneText.split("/")
                    .map(String::trim)) {
                val clickspan = CustomURLSpan(phone)
                // Example: "1234 / 5678" splits into "1234" and "5678", giving spans 0 to 4 and 7
                // to 11; indexOf returns the first match in the full text.
                val start = phoneText.indexOf(phone)
                val end = phoneText.indexOf(phone) + phone.length
                phoneNum.setSpan(clickspan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            (view(R.id.tv_shop_detail_tel) as TextView?)?.text = phoneNum
            (view(R.id.tv_shop_detail_tel) as TextView?)?.movementMethod = LinkMovementMethod.getInstance()
        } else {
            (view(R.id.tv_shop_detail_tel) as TextView?)?.visibility = View.GONE
        }

        // The location row carries bramerelId in its tag for the host's click handler and is
        // hidden when there is no place.
        val place = shopInfo?.place
        if (place != null) {
            (view(R.id.tv_shop_detail_location) as TextView?)?.text = place.getPlace(AppConstants.getCurrAPILanguage(), context)
            (view(R.id.tv_shop_detail_location) as TextView?)?.tag = shopInfo?.bramerelId
            (view(R.id.tv_shop_detail_location) as TextView?)?.setOnClickListener(activityClickCallback)
        } else {
            (view(R.id.tv_shop_detail_location) as TextView?)?.visibility = View.GONE
        }

        // Opening hours are shown only when they are non-empty.
        if (!TextUtils.isEmpty(shopInfo?.openingHour)) {
            (view(R.id.tv_shop_detail_time) as TextView?)?.text = result.data.shopInfo.openingHour
        } else {
            (view(R.id.tv_shop_detail_time) as TextView?)?.visibility = View.GONE
        }

        (view(R.id.tv_shop_detail_pay_method) as TextView?)?.visibility = View.GONE

        (view(R.id.tv_shop_detail_website) as TextView?)?.visibility = View.GONE

        (view(R.id.tv_story_name) as TextView?)?.text = result.data?.name

        // API 24 and above need the mode flag; older versions use the single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvDetail?.text = Html.fromHtml(result.data?.fullDetail, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvDetail?.text = Html.fromHtml(result.data?.fullDetail)
        }

    }

    /**
     * A link span drawn like plain text, with no underline and the default text colour, that opens
     * the dialer for its number.
     */
    inner class CustomURLSpan(var term: String) : URLSpan(term) {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = resources.getColor(R.color.default_textcolor)
        }

        override fun onClick(widget: View) {
            try {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$term"))
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call; when no app handles it, the exception is logged and nothing else
                // happens.
                context!!.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }

        }
    }

    companion object {

        /**
         * Stores the story ID under the key that getStoryDetail reads.
         */
        fun newInstance(storyID: String): StoryDetailFragment {

            val fragment = StoryDetailFragment()
            val bundle = Bundle()
            bundle.putString("bundle_story_ID", storyID)
            fragment.arguments = bundle
            return fragment
        }
    }
}
