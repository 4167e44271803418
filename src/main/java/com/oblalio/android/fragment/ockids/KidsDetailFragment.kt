/*
 * Shows one gift item passed in the arguments as a Serializable under "SinoIDGiftDetailObject". It
 * fills an image loaded with Glide, the title, the description, the stock, the redeem date range
 * and the points. It then scales a fixed-size frame to the screen width. The More button gets the
 * host activity's click listener, plus the detail object as its tag, so one shared listener can
 * tell which gift was tapped.
 */
package com.oblalio.android.fragment.ockids

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.oblalio.android.Configure
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.base.BaseFragment
import com.oblalio.android.dp

class KidsDetailFragment : BaseFragment() {

    companion object {

        /**
         * args must be non-null here. Unlike the movie list factory, no empty Bundle is supplied.
         */
        fun newInstance(args: Bundle): KidsDetailFragment {
            val fragment = KidsDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_ockids_detail
    }

    var detailObj: ApiResponseObject.SinoIDGiftDetailObject? = null // id gift detail object

    var btnMore: Button? = null

    var activityClickCallback: View.OnClickListener? = null

    override fun connectViews() {
        btnMore = view(R.id.btn_kids_event_detail_more) as Button?
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            // setupContent runs only when the object is present. Otherwise the views keep their
            // layout defaults.
            if (it.getSerializable("SinoIDGiftDetailObject") != null) {
                detailObj = arguments!!.getSerializable("SinoIDGiftDetailObject") as ApiResponseObject.SinoIDGiftDetailObject
                setupContent()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            activityClickCallback = context as View.OnClickListener
        } catch (e: Exception) {
            // the host activity does not have to handle clicks
        }

    }


    var alertDialog: AlertDialog? = null

    fun setupContent() {

        // The !! throws if the layout has no iv_image view.
        Glide.with(context!!).load(detailObj?.images).into(view<View>(R.id.iv_image)!! as ImageView)

        val mTvTitle = view(R.id.tv_kids_detail_title) as TextView?
        mTvTitle?.text = detailObj?.name


        val mTvAbout = view(R.id.tv_kids_detail_about) as TextView?
        mTvAbout?.text = detailObj?.description
        val mTvQty = view(R.id.tv_gift_item_qty) as TextView?
        mTvQty?.text = if (detailObj != null && detailObj?.quantity == 0) resources.getString(R.string.out_of_stock) else detailObj?.quantity.toString()

        val startDate = detailObj?.getFormattedRedeemStartDate(context!!)
        val endDate = detailObj?.getFormattedRedeemEndDate(context!!)
        // When both formatted dates are equal, the single-date string is used. For example, a
        // one-day redeem window shows the date once.
        if (startDate == endDate) {
            val mTvDate = view(R.id.tv_gift_item_date) as TextView?
            mTvDate?.text = resources.getString(R.string.date_range_same_date, "$startDate")
        } else {
            val mTvDate = view(R.id.tv_gift_item_date) as TextView?
            mTvDate?.text = resources.getString(R.string.date_range, "$startDate", "$endDate")
        }

        val mTvPoint = view(R.id.tv_gift_item_pts) as TextView?
        mTvPoint?.text = detailObj?.point?.toString()

        val mLayout = view(R.id.rl_kids_detail_frame) as RelativeLayout?
        // scale the 310dp wide frame to fit the screen width
        val aspectRatio = Configure.SCREEN_WIDTH.toFloat() / dp(310).toFloat()
        mLayout?.layoutParams?.height = (dp(250) * aspectRatio).toInt()
        mLayout?.scaleX = aspectRatio
        mLayout?.scaleY = aspectRatio

        // activityClickCallback is null when the host activity is not a click listener.
        btnMore?.setOnClickListener(activityClickCallback)

        // The tag lets the host's listener read the clicked gift from the View it receives.
        btnMore?.tag = detailObj
    }
}
