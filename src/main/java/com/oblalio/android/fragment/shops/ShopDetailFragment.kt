/*
 * Loads one shop's details from the API and builds a scrolling detail page from the response. The
 * shop ID comes in through the arguments set by newInstance. connectViews binds the static views,
 * and onActivityCreated starts the request. The success callback hands the response to
 * setupContent, which stores it in shopDetailResult and fills each section. Sharing and the shop
 * favourite toggle later read that stored result. Offers are inflated by setupOffers and wired by
 * bindOfferItemView. The host activity, cast in onAttach, receives clicks on the location, tags
 * and recommended shops, and the request is cancelled in onDestroyView.
 */
package com.oblalio.android.fragment.shops

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.dp
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.activity.InAppBrowserActivity
import com.oblalio.android.activity.ShopDetailActivity
import com.oblalio.android.adapter.viewpager.ImageUrlVPAdapter
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFavouriteFragment
import com.oblalio.android.viewpager.IconIndicator
import com.oblalio.android.widget.FixRatioImageView
import com.oblalio.android.widget.TagView

import java.lang.reflect.Type

import net.cachapa.expandablelayout.ExpandableLayout

class ShopDetailFragment : BaseFavouriteFragment() {

    /**
     * Height-to-width ratio for the promotion pager. connectViews sets the pager height to
     * SCREEN_WIDTH * 0.752, so a 1080-pixel-wide screen gives 812 px after toInt truncates 812.16.
     */
    val IMG_RATIO = 0.752f

    /**
     * The views are nullable because they are looked up from the fragment's view. Every access
     * goes through safe calls.
     */
    var svMain: ScrollView? = null
    var vpPromotion: ViewPager? = null
    var iconIndicator: IconIndicator? = null
    var pb: ProgressBar? = null
    var tagView: TagView? = null
    var tvButtonMore: TextView? = null
    var tvInfo: TextView? = null
    var ivShopDetailFavourite: ImageView? = null

    /**
     * Holds the in-flight request so that a repeat call to getShopDetail, or onDestroyView, can
     * cancel it.
     */
    var getShopDetailTask: ConnectionMgr.GeneralAsyncTask<ApiResponseObject.ShopDetailResponse>? = null
    /**
     * A response with OK status builds the whole screen through setupContent. A non-OK response
     * with a non-empty errorMsg shows a dismissable dialog. A null result or an empty message
     * leaves the screen as it is.
     */
    var getShopDetailCallback: ConnectionMgr.OnGettingDataDone<ApiResponseObject.ShopDetailResponse> = object : ConnectionMgr.OnGettingDataDone<ApiResponseObject.ShopDetailResponse> {
        override fun onSuccess(result: ApiResponseObject.ShopDetailResponse?) {
            if (result != null && result.isStatusOK) {
                setupContent(result)
            } else if (result?.errorMsg != null && result.errorMsg.length > 0) {
                AlertDialog.Builder(context)
                        .setMessage(result.errorMsg)
                        .setPositiveButton(getString(R.string.button_ok), DialogInterface.OnClickListener { di, which -> di.dismiss() })
                        .setCancelable(true)
                        .show()
            }
        }
    }

    /**
     * Set by setupContent and read by the share button, the shop favourite toggle and doSharing.
     * It stays null until the first successful response, which is why the share button checks it.
     */
    var shopDetailResult: ApiResponseObject.ShopDetailResponse? = null
    /**
     * Assigned in onAttach from the host activity. It stays null when the host does not implement
     * View.OnClickListener, and the location, tag and recommended-shop views then get a null
     * listener.
     */
    var activityClickCallback: View.OnClickListener? = null

    override fun getLayoutID(): Int {
        return R.layout.fragment_shop_detail
    }

    /**
     * Binds the views that exist before any data arrives and attaches their fixed listeners. The
     * content fields are filled later by setupContent.
     */
    override fun connectViews() {
        vpPromotion = view?.findViewById(R.id.vp_shop_detail) as ViewPager?
        iconIndicator = view?.findViewById(R.id.icon_indicator) as IconIndicator?
        vpPromotion?.getLayoutParams()?.height = (Configure.SCREEN_WIDTH * IMG_RATIO).toInt()

        pb = view?.findViewById(R.id.pb) as ProgressBar?
        tagView = view?.findViewById(R.id.tag_view) as TagView?

        tvButtonMore = view?.findViewById(R.id.tv_shop_detail_more_info) as TextView?
        tvButtonMore?.visibility = View.GONE

        tvButtonMore?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Removing the line cap shows the full info text. The button then hides because
                // nothing more is left to reveal.
                tvInfo?.maxLines = Integer.MAX_VALUE
                tvButtonMore?.visibility = View.GONE
            }
        })

        ivShopDetailFavourite = view(R.id.iv_shop_detail_favourite) as ImageView?
        (view(R.id.iv_shop_detail_share) as ImageView?)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Sharing needs the loaded detail, so taps before the response arrives do nothing.
                if (shopDetailResult != null && shopDetailResult?.data != null) {
                    doSharing()
                }
            }
        })

        svMain = view(R.id.sv_shop_detail) as ScrollView?
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The request starts here because getShopDetail dereferences context with !! to read the
        // UDID.
        getShopDetail()
    }

    private fun getShopDetail() {
        // Cancels any earlier task so that two responses cannot both run setupContent.
        getShopDetailTask?.cancel(true)

        // The URL combines the current API language, the device UDID and the shop ID that
        // newInstance stored. A fragment created without those arguments passes a null ID.
        var url: String = Configure.getShopDetailApi(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(context!!), getArguments()?.getString("bundle_shop_ID"))

        var type: Type = ApiResponseObject.ShopDetailResponse::class.java
        // The request is sent with no body. The Type matches the callback's response class.
        getShopDetailTask = ConnectionMgr.GeneralAsyncTask<ApiResponseObject.ShopDetailResponse>(url, null, type, getShopDetailCallback)
        getShopDetailTask?.setProgressBar(pb)
        getShopDetailTask?.execute()
    }

    /**
     * Fills every section from one response. Each optional section is hidden when its data is null
     * or empty, so a sparse response gives a shorter page rather than blank rows.
     */
    fun setupContent(result: ApiResponseObject.ShopDetailResponse) {
        shopDetailResult = result

        var imageUrlList = result.data?.imageList
        // With no images, the pager is hidden and the top bar gets a white background. This cast
        // requires the host to be ShopDetailActivity.
        if (imageUrlList == null || imageUrlList.size == 0) {
            (context!! as ShopDetailActivity).showTopBarWhiteBG()
            vpPromotion?.visibility = View.GONE
        }

        // The adapter is set even when the list is empty. Any exception in this block, for example
        // from a null image list at .size, is caught and ignored, so the remaining sections still
        // fill.
        try {
            var adapter = ImageUrlVPAdapter(context!!)
            adapter.setValueList(result.data.imageList)
            vpPromotion?.adapter = adapter
            iconIndicator?.setViewPager(vpPromotion)
            iconIndicator?.notifyDataSetChanged()
            // The dot indicator appears only when there are two or more images.
            iconIndicator?.visibility = if (result.data.imageList.size > 1) View.VISIBLE else View.GONE
        } catch (e: Exception) {

        }

        // The initial icon follows the favourite flag sent by the server.
        if (result.data.isFavorite) {
            ivShopDetailFavourite?.setImageResource(R.drawable.offer_add_favourite_added)
        } else {
            ivShopDetailFavourite?.setImageResource(R.drawable.offer_add_favourite)
        }
        ivShopDetailFavourite?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    // Flips the flag inside shopDetailResult first, then redraws the icon and
                    // sends the new state. The local state changes at once without waiting for the
                    // request. This call passes true, while the offer toggle passes false.
                    shopDetailResult?.data?.isFavorite = !shopDetailResult?.data?.isFavorite!!
                    if (shopDetailResult?.data?.isFavorite!!) {
                        ivShopDetailFavourite?.setImageResource(R.drawable.offer_add_favourite_added)
                    } else {
                        ivShopDetailFavourite?.setImageResource(R.drawable.offer_add_favourite)
                    }

                    doUpdateFavourite(pb, shopDetailResult?.data?.shopId!!, shopDetailResult?.data?.isFavorite!!, true)
                } catch (e: Exception) {

                }
            }
        })

        (view(R.id.tv_shop_detail_title) as TextView?)?.setText(result.data?.name)
        (view(R.id.tv_shop_detail_type) as TextView?)?.setText(result.data?.categoryName)

        if (!TextUtils.isEmpty(result.data?.phone)) {
            // Each "/"-separated number becomes its own dialable span. For "1234 / 5678", the
            // trimmed items "1234" and "5678" are found at 0 and 7, giving spans 0–4 and 7–11.
            var spannable = SpannableString(result.data.phone)
            var arr = result.data.phone.split("/")
            for (item in arr) {
                var newItem = item.trim()
                var start = result.data.phone.indexOf(newItem)
                var end = result.data.phone.indexOf(newItem)
                spannable.setSpan(CustomURLSpan(newItem), start, end + newItem.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            (view(R.id.tv_shop_detail_tel) as TextView?)?.setText(spannable)
            (view(R.id.tv_shop_detail_tel) as TextView?)?.setMovementMethod(LinkMovementMethod.getInstance())

        } else {
            (view(R.id.tv_shop_detail_tel) as TextView?)?.visibility = View.GONE
        }

        if (result.data?.place != null) {
            (view(R.id.tv_shop_detail_location) as TextView?)?.text = result.data?.place?.getPlace(AppConstants.getCurrAPILanguage(), context)
            (view(R.id.tv_shop_detail_location) as TextView?)?.tag = result.data?.bramerelId
            (view(R.id.tv_shop_detail_location) as TextView?)?.setOnClickListener(activityClickCallback)
        } else {
            (view(R.id.tv_shop_detail_location) as TextView?)?.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(result.data?.openingHour)) {
            (view(R.id.tv_shop_detail_time) as TextView?)?.text = result.data?.openingHour
        } else {
            (view(R.id.tv_shop_detail_time) as TextView?)?.visibility = View.GONE
        }

        if (result.data?.paymentMethod == null || result.data?.paymentMethod!!.size <= 0) {
            (view(R.id.tv_shop_detail_pay_method) as TextView?)?.visibility = View.GONE
        } else {
            (view(R.id.tv_shop_detail_pay_method) as TextView?)?.text = result.data?.paymentMethod?.joinToString(", ")
        }

        if (!TextUtils.isEmpty(result.data?.websiteUrl)) {
            (view(R.id.tv_shop_detail_website) as TextView?)?.text = result.data?.websiteUrl
            (view(R.id.tv_shop_detail_website) as TextView?)?.tag = result.data?.websiteUrl
            (view(R.id.tv_shop_detail_website) as TextView?)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (v.tag != null) {
                        var intent = Intent(context!!, InAppBrowserActivity::class.java)
                        intent.putExtra("bundle_web_url", v.tag as String)
                        startActivity(intent)
                    }
                }
            })
        } else {
            (view(R.id.tv_shop_detail_website) as TextView?)?.visibility = View.GONE
        }

        // The offer list is rebuilt only when offers exist. Otherwise the container keeps whatever
        // it already holds.
        if (result.data?.offerList != null && result.data?.offerList!!.size > 0) {
            setupOffers(result.data?.offerList!!)
        }

        if (result.data?.tag == null || result.data.tag.size == 0) {
            (view(R.id.ll_shop_detail_tag) as LinearLayout?)?.visibility = View.GONE
        } else {
            (view(R.id.ll_shop_detail_tag) as LinearLayout?)?.visibility = View.VISIBLE
            tagView?.setDataList(result.data?.tag, activityClickCallback)
        }

        // tvInfo is looked up here rather than in connectViews, so the "more" button's handler
        // sees null until content has been set once.
        tvInfo = view(R.id.tv_shop_detail_info) as TextView?
        if (!TextUtils.isEmpty(result.data?.info)) {
            tvInfo?.text = result.data?.info
            // Show the "more" button once the info text has been laid out and turns out to be ellipsized
            Handler().postDelayed(Runnable {
                if (tvInfo?.getLayout() != null) {
                    // Reads the ellipsis count of the last laid-out line; a count above zero means
                    // maxLines cut the text. If the layout is still null after the 100 ms delay,
                    // the button stays hidden.
                    var ellipsizeCount = tvInfo?.getLayout()?.getEllipsisCount(tvInfo?.getLayout()?.getLineCount()!! - 1)!!
                    if (ellipsizeCount > 0) {
                        tvButtonMore?.visibility = View.VISIBLE
                    }
                }
            }, 100)

        } else {
            (view(R.id.ll_shop_detail_shop_info) as LinearLayout?)?.visibility = View.GONE
        }

        if (result.data?.recommendShop == null || result.data!!.recommendShop!!.size == 0) {
            (view(R.id.tv_label_shop_detail_also_like) as TextView?)?.visibility = View.GONE
        } else {
            (view(R.id.tv_label_shop_detail_also_like) as TextView?)?.visibility = View.VISIBLE

            // Clearing first stops a rebuild from duplicating the cells.
            var llContainer = view(R.id.ll_shop_detail_also_like) as LinearLayout?
            llContainer?.removeAllViews()

            // Pad the row with empty placeholders so it always holds three cells
            while (result.data.recommendShop.size < 3) {
                // Padding changes the response's own list, so shopDetailResult keeps the
                // placeholders too. One real shop gets two ShopListItem(true) added, making three
                // cells. Lists longer than three are not trimmed.
                result.data.recommendShop.add(ApiResponseObject.ShopListItem(true))
            }

            for (item in result.data.recommendShop) {
                var view = LayoutInflater.from(context!!).inflate(R.layout.item_you_may_also_like, null)
                if (item.isEmpty) {
                    // INVISIBLE rather than GONE keeps the placeholder's weight, so the real items
                    // stay one-third wide.
                    view.visibility = View.INVISIBLE
                } else {
                    var ivAlsoLike = view.findViewById<FixRatioImageView>(R.id.iv_landing_hotshop) as FixRatioImageView
                    ivAlsoLike.setRatio(0.75f)
                    Glide.with(context!!).load(item.imageUrl).into(ivAlsoLike)
                    // The shop id travels under the shop_id_tag key to activityClickCallback.
                    ivAlsoLike.setTag(R.id.shop_id_tag, item.shopId)
                    view.findViewById<TextView>(R.id.tv_landing_hotshop_name)?.setText(item.name)
                    // The name is set but hidden, so only the image shows.
                    view.findViewById<TextView>(R.id.tv_landing_hotshop_name)?.visibility = View.GONE
                    ivAlsoLike.setOnClickListener(activityClickCallback)
                }

                // Zero width with weight 1 splits the row equally. The 10 dp right margin
                // separates the cells.
                var layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.rightMargin = 10.dp()
                layoutParams.weight = 1f
                llContainer?.addView(view, layoutParams)
            }
        }
    }

    /**
     * Builds the share text in this order: the name, the address, the phone and website when
     * present, then the shareUrl last.
     */
    fun doSharing() {
        var str = shopDetailResult?.data?.name + "\n" +
                getString(R.string.address) + ": " + (view(R.id.tv_shop_detail_location) as TextView?)?.text?.toString()
        if (!TextUtils.isEmpty(shopDetailResult?.data?.phone)) {
            str += "\n" + getString(R.string.tel) + ": " + shopDetailResult?.data?.phone
        }
        if (!TextUtils.isEmpty(shopDetailResult?.data?.websiteUrl)) {
            str += "\n" + getString(R.string.website) + ": " + shopDetailResult?.data?.websiteUrl
        }
        str += "\n" + shopDetailResult?.data?.shareUrl
        shareText(str)
    }

    /**
     * Appends one inflated row per offer, each followed by a 10 dp divider in the page background
     * colour.
     */
    private fun setupOffers(offerList: ArrayList<ApiResponseObject.OfferItem>) {
        var llOffers = view(R.id.ll_shop_detail_offers) as LinearLayout?
        llOffers?.removeAllViews()

        for (item in offerList) {
            var offerView = LayoutInflater.from(context!!).inflate(R.layout.item_offers_rv, null)
            (view(R.id.ll_shop_detail_offers) as LinearLayout?)?.addView(offerView)

            // Binding happens after the row is added to the container.
            bindOfferItemView(offerView!!, item, context!!)

            var emptyDivider = ImageView(context!!)
            emptyDivider.setBackgroundColor(context?.resources?.getColor(R.color.landing_page_bg)!!)
            (view(R.id.ll_shop_detail_offers) as LinearLayout?)?.addView(emptyDivider, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10.dp().toInt()))
        }
    }

    /**
     * Wires one offer row: its text fields, the share and favourite buttons, and the expand or
     * collapse of the terms section. Both buttons carry the OfferItem as their tag, so each
     * handler reads the item from the clicked view.
     */
    private fun bindOfferItemView(itemView: View, item: ApiResponseObject.OfferItem, context: Context) {
        var tvOfferSubheader: TextView = itemView.findViewById(R.id.tv_offer_item_subheader)
        var ivOfferImage: ImageView = itemView.findViewById(R.id.iv_offer_item_image)
        var tvOfferItemTitle: TextView = itemView.findViewById(R.id.tv_offer_item_title)
        var tvOfferItemDesc: TextView = itemView.findViewById(R.id.tv_offer_item_desc)
        var tvOfferItemDate: TextView = itemView.findViewById(R.id.tv_offer_item_date)
        var ivOfferItemShare: ImageView = itemView.findViewById(R.id.iv_offer_item_share)
        var ivOfferItemFavourite: ImageView = itemView.findViewById(R.id.iv_offer_item_favourite)
        var tvTncLabel: TextView = itemView.findViewById(R.id.tv_offer_item_tnc_label)
        var tvOfferItemTnC: TextView = itemView.findViewById(R.id.tv_offer_item_tnc)
        var llItemContainer: LinearLayout = itemView.findViewById(R.id.ll_item_container)
        var llItemOffer: LinearLayout = itemView.findViewById(R.id.ll_item_offer)
        var expandableLayout: ExpandableLayout = itemView.findViewById(R.id.el_offer_item)

        item?.let {
            Glide.with(context!!).load(item.imageUrl).into(ivOfferImage)
            tvOfferSubheader.visibility

            tvOfferItemTitle?.setText(it.name)
            tvOfferItemDesc?.setText(it.description)
            tvOfferItemDate?.setText(context!!.getString(R.string.valid_till, it.validTillDisplay))
            tvOfferItemTnC?.setText(it.termsNConditions)
            // The label is underlined by wrapping it in <u> and parsing it with Html.fromHtml.
            tvTncLabel?.setText(Html.fromHtml("<u>" + context.getString(R.string.terms_and_conditions) + "</u>"))

            if (it.isFavorite) {
                ivOfferItemFavourite?.setImageResource(R.drawable.offer_add_favourite_added)
            } else {
                ivOfferItemFavourite?.setImageResource(R.drawable.offer_add_favourite)
            }

            ivOfferItemShare?.tag = it
            ivOfferItemShare?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    var offer = v.tag as ApiResponseObject.OfferItem
                    var str = getString(R.string.offer_share_title) + "\n" + offer.name + " " + offer.description + " " + offer.shareUrl
                    shareText(str)
                }
            })

            ivOfferItemFavourite?.tag = it
            ivOfferItemFavourite?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    var offerItem = v.tag as ApiResponseObject.OfferItem
                    // Same flip-then-send pattern as the shop favourite, but this call passes
                    // shopOfferId as a string and false.
                    offerItem.isFavorite = !offerItem.isFavorite
                    if (offerItem.isFavorite) {
                        ivOfferItemFavourite.setImageResource(R.drawable.offer_add_favourite_added)
                    } else {
                        ivOfferItemFavourite.setImageResource(R.drawable.offer_add_favourite)
                    }

                    doUpdateFavourite(pb, "" + offerItem.shopOfferId, offerItem.isFavorite, false)
                }
            })

            llItemOffer?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (expandableLayout!!.isExpanded) {
                        expandableLayout?.collapse()
                    } else {
                        expandableLayout?.expand()

                        // Scroll to the expanded offer once the expand animation has had time to run
                        var top = itemView.top + (view(R.id.ll_shop_detail_offers) as LinearLayout?)!!.top
                        Handler().postDelayed(Runnable {
                            try {
                                svMain?.smoothScrollTo(0, top)
                            } catch (e: Exception) {

                            }
                        }, 200);
                    }
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        // Cancels any pending request before the view is torn down.
        getShopDetailTask?.cancel(true)
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a View.OnClickListener throws here; the exception is caught and the
        // callback stays null.
        try {
            activityClickCallback = context as View.OnClickListener
        } catch (e: Exception) {

        }
    }

    /**
     * A span that dials its own term. It draws in the default text colour with no underline, so
     * the numbers look like plain text.
     */
    inner class CustomURLSpan(term: String) : URLSpan(term) {
        var term: String = term
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.setColor(resources.getColor(R.color.default_textcolor))
        }

        override fun onClick(widget: View) {
            try {
                // ACTION_DIAL opens the dialer with the number filled in. A device with no dialer
                // throws ActivityNotFoundException, which is caught and logged.
                var intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + term))
                context!!.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        fun newInstance(shopID: String): ShopDetailFragment {
            var instance = ShopDetailFragment()
            var bundle = Bundle()
            // Stored under "bundle_shop_ID", the same key that getShopDetail reads.
            bundle.putString("bundle_shop_ID", shopID)
            instance.setArguments(bundle)
            return instance
        }
    }
}
