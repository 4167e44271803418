/*
 * Shows the detail screen for one STEM lab activity, chosen by an id passed in the fragment
 * arguments. Each time the fragment resumes, getStemLabDetail cancels any earlier request and
 * starts a GeneralAsyncTask. Its callback either fills the views through setupContent or shows the
 * server's error message in a dialog. setupContent writes each field into its view, hides views
 * whose data is empty, loads the image with Glide, and wires up the website link and the
 * more-detail button. The running task is kept in a field so that a new request or onDestroyView
 * can cancel it.
 */
package com.oblalio.android.fragment.stemLab

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.activity.InAppBrowserActivity
import com.oblalio.android.activity.OCKidsActivity
import com.oblalio.android.activity.SPlusActivity
import com.oblalio.android.api.ApiResponseObject.StemLabDetailResponse
import com.oblalio.android.api.ConnectionMgr.GeneralAsyncTask
import com.oblalio.android.api.ConnectionMgr.OnGettingDataDone
import com.oblalio.android.base.BaseFragment

class StemLabDetailFragment() : BaseFragment() {
    /**
     * Set by setupContent to the most recent response whose status was OK.
     */
    var stemLabDetailResponse: StemLabDetailResponse? = null
    /**
     * Found and hidden in connectViews; setupContent shows it only when
     * StemLabFragment.isKidsMember is true.
     */
    var btnMoreDetail: Button? = null

    override fun getLayoutID(): Int = R.layout.fragment_stemlab_detail

    /**
     * The request in flight, if any; holding it lets the next request and onDestroyView cancel it
     * before it delivers a result.
     */
    var getStemLabdetailTask: GeneralAsyncTask<StemLabDetailResponse>? = null
    var pb: ProgressBar? = null

    override fun connectViews() {
        val view: View? = getView()
        // Both lookups use safe calls, so without a view pb and btnMoreDetail stay null and the
        // later calls on them do nothing.
        pb = view?.findViewById(R.id.pb) as ProgressBar?
        btnMoreDetail = view?.findViewById(R.id.btn_stemlab_more_detail) as Button?
        btnMoreDetail?.setVisibility(View.GONE)
    }

    /**
     * The API address is built from the current API language, the device UDID and the activity id
     * from the arguments. getContext()!! throws if the fragment has no context.
     */
    private fun getStemLabDetail() {
        if (null != getStemLabdetailTask) {
            getStemLabdetailTask!!.cancel(true)
        }
        getStemLabdetailTask = GeneralAsyncTask<StemLabDetailResponse>(
            Configure.getStemLabDetailApi(
                AppConstants.getCurrAPILanguage(),
                PreferenceUtils.getUDID(getContext()!!),
                getArguments()?.getString("bundle_stemlab_Activity_ID")
            ), null,
            StemLabDetailResponse::class.java, getStemLabDetailCallback
        )
        // The task is given pb before execute so it has the progress bar for this load.
        getStemLabdetailTask!!.setProgressBar(pb)
        getStemLabdetailTask!!.execute()
    }

    var getStemLabDetailCallback: OnGettingDataDone<StemLabDetailResponse> =
        object : OnGettingDataDone<StemLabDetailResponse> {
            override fun onSuccess(result: StemLabDetailResponse?) {
                // Content is filled only when a result arrived and its status is OK.
                if (result != null && result!!.isStatusOK()) {
                    setupContent(result)
                } else {
                    // The dialog appears only for a non-empty errorMsg. A null result, or one with
                    // no message, leaves the screen unfilled and shows nothing.
                    if (result != null && null != result!!.errorMsg && result!!.errorMsg
                            .length > 0
                    ) {
                        AlertDialog.Builder(getContext())
                            .setMessage(result!!.errorMsg)
                            .setPositiveButton(
                                getString(R.string.button_ok),
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        dialog.dismiss()
                                    }
                                })
                            .setCancelable(true)
                            .show()
                    }
                }
            }
        }

    fun setupContent(result: StemLabDetailResponse) {
        stemLabDetailResponse = result
        var tv: TextView? = null
        tv = view(R.id.tv_stemlab_detail_title) as TextView?
        tv?.text = result.data?.name
        // A missing or empty date hides its view instead of showing blank text.
        if (result.data?.activityDateDisplay != null && result.data
                .activityDateDisplay.length > 0
        ) {
            tv = view(R.id.tv_stemlab_detail_date) as TextView?
            tv?.text = result.data?.activityDateDisplay
        } else {
            tv = view(R.id.tv_stemlab_detail_date) as TextView?
            tv?.visibility = View.GONE
        }
        var hasDuration = false
        if (result.data != null && result.data.activityDurationMin != null && result.data
                .activityDurationMin.length > 0
        ) {
            // A duration of "0" counts as no duration. For example, "45" is shown as 45, a space,
            // then the mins string, while "0" or empty hides the view.
            if (!result.data.activityDurationMin.equals("0", ignoreCase = true)) {
                tv = view(R.id.tv_stemlab_detail_duration) as TextView?
                if (tv != null) tv.text =
                    result.data?.activityDurationMin + " " + getContext()?.getString(
                        R.string.mins
                    )
                hasDuration = true
            }
        }
        if (!hasDuration) {
            tv = view(R.id.tv_stemlab_detail_duration) as TextView?
            tv?.visibility = View.GONE
        }
        if (result.data?.activityTime != null && result.data.activityTime
                .length > 0
        ) {
            tv = view(R.id.tv_stemlab_detail_time) as TextView?
            tv?.text = result.data?.activityTime
        } else {
            tv = view(R.id.tv_stemlab_detail_time) as TextView?
            tv?.visibility = View.GONE
        }
        // The place text is given a leading u tag so it shows underlined. The view's tag holds
        // mallNavId, and its click listener does nothing.
        if (result.data?.place != null) {
            tv = view(R.id.tv_stemlab_detail_location) as TextView?
            if (tv != null) tv.text = Html.fromHtml("<u>" + result.data?.place
                ?.placeStr)
            tv = view(R.id.tv_stemlab_detail_location) as TextView?
            if (tv != null) tv.tag = result.data?.place?.mallNavId
            tv = view(R.id.tv_stemlab_detail_location) as TextView?
            tv?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // tapping the location does nothing
                }
            })
        } else {
            tv = view(R.id.tv_stemlab_detail_location) as TextView?
            tv?.visibility = View.GONE
        }

        var tvHowToJoin:TextView? = null
        tvHowToJoin = view(R.id.tv_how_to_join) as TextView?
        tvHowToJoin?.text = result.data?.howToJoin

        var tvHowToJoinLink:TextView? = null
        tvHowToJoinLink = view(R.id.tv_how_to_join_link) as TextView?
        tvHowToJoinLink?.text = result.data?.websiteUrl

        // A positive ageMax gives a range: ageMin 6 and ageMax 12 show the age string followed by
        // "6 - 12". Otherwise only a lower bound is shown, such as "6+".
        if (result.data.ageMax.toInt() > 0) {
            tv = view(R.id.tv_stemlab_detail_age) as TextView?
            if (tv != null) tv.text = getString(R.string.age) + " " + result.data
                ?.ageMin + " - " + result.data?.ageMax
        } else {
            tv = view(R.id.tv_stemlab_detail_age) as TextView?
            if (tv != null) tv.text =
                getString(R.string.age) + " " + result.data?.ageMin + "+"
        }
        // The whole redemption venue row is shown only when the venue text is non-empty. Otherwise
        // the row is set to GONE.
        if (result.data?.redemptionVenue != null && result.data.redemptionVenue
                .length > 0
        ) {
            val llRedemptionVenue: LinearLayout? =
                view(R.id.ll_redemption_venue) as LinearLayout?
            llRedemptionVenue?.visibility = View.VISIBLE
            val tvRedemptionVenue: TextView? = view(R.id.tv_redemption_venue) as TextView?
            tvRedemptionVenue?.text = result.data?.redemptionVenue
        } else {
            val llRedemptionVenue: LinearLayout? =
                view(R.id.ll_redemption_venue) as LinearLayout?
            llRedemptionVenue?.visibility = View.GONE
        }

        // iv!! throws if the layout has no image view with this id.
        val iv: ImageView? = view(R.id.iv_stemlab_detail_image) as ImageView?
        Glide.with(getContext()!!)
            .load(result.data?.imageUrl)
            .into(iv!!)

        //only on website url
        val tvHowToJoinLinkClick: TextView? = view(R.id.tv_how_to_join_link) as TextView?
        tvHowToJoinLinkClick?.setOnClickListener(object : View.OnClickListener {
            // The address opened is whatever text the link view holds, which setupContent set to
            // websiteUrl above.
            override fun onClick(v: View?) {
                val activityIntent: Intent = Intent(getContext()!!, InAppBrowserActivity::class.java)
                activityIntent.putExtra(
                    "bundle_web_url", (v as TextView).getText()
                        .toString()
                )
                startActivity(activityIntent)
            }
        })

        // Kids members get a visible button that calls downloadOCKidsAppNow. Others have the
        // button hidden, with a listener that would open SPlusActivity.
        if (StemLabFragment.Companion.isKidsMember) {
            btnMoreDetail?.setVisibility(View.VISIBLE)
            btnMoreDetail?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    OCKidsActivity.Companion.downloadOCKidsAppNow(getContext()!!)
                }
            })
        } else {
            btnMoreDetail?.setVisibility(View.GONE)
            btnMoreDetail?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val activityIntent: Intent = Intent(getContext()!!, SPlusActivity::class.java)
                    startActivity(activityIntent)
                }
            })
        }
    }

    /**
     * The request runs on every resume, so coming back to the screen fetches and fills the content
     * again.
     */
    override fun onResume() {
        super.onResume()
        getStemLabDetail()
    }

    public override fun onDestroyView() {
        // The task is cancelled before the view is torn down so its callback does not run against
        // a destroyed view.
        if (null != getStemLabdetailTask) {
            getStemLabdetailTask!!.cancel(true)
        }
        super.onDestroyView()
    }

    companion object {
        /**
         * The id is stored under the same argument key that getStemLabDetail reads.
         */
        fun newInstance(stemlabActivityId: String): StemLabDetailFragment {
            val frag: StemLabDetailFragment = StemLabDetailFragment()
            val b: Bundle = Bundle()
            b.putString("bundle_stemlab_Activity_ID", stemlabActivityId)
            frag.setArguments(b)
            return frag
        }
    }
}
