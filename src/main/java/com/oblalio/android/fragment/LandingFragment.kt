/*
 * Builds the landing screen: once the activity is created it starts three background requests, for
 * landing info, the movie list and carpark vacancy, and each request's callback fills in its own
 * part of the layout. All three tasks share one progress bar and are kept in fields, so a new
 * request cancels its earlier one and onDestroyView cancels all three. Taps on most tiles are
 * passed to the host activity, which onAttach stores as a View.OnClickListener. That store has to
 * happen before the views are wired up, or those tiles get a null listener.
 */
package com.oblalio.android.fragment

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.MallConfigure
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.activity.InAppBrowserActivity
import com.oblalio.android.adapter.recyclerview.LandingHotShopAdapter
import com.oblalio.android.adapter.recyclerview.LandingMovieListAdapter
import com.oblalio.android.adapter.viewpager.LandingPromotionAdapter
import com.oblalio.android.api.ApiResponseObject.CarparkVacancyResponse
import com.oblalio.android.api.ApiResponseObject.CarparkVacancySlot
import com.oblalio.android.api.ApiResponseObject.GetMovieResponse
import com.oblalio.android.api.ApiResponseObject.LandingInfoData
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFragment
import com.oblalio.android.viewpager.IconIndicator

class LandingFragment : BaseFragment() {

    /**
     * Set in onAttach only when the host context implements View.OnClickListener. Otherwise the
     * cast throws, the exception is swallowed and this stays null, so every
     * setOnClickListener(activityClickCallback) call clears the click instead of forwarding it.
     */
    var activityClickCallback: View.OnClickListener? = null

    var vpPromotion: ViewPager? = null
    var iconIndicator: IconIndicator? = null

    var rvHot: RecyclerView? = null

    var rvMovie: RecyclerView? = null
    var tvCarVacancy1: TextView? = null
    var tvCarVacancy2: TextView? = null
    var tvCarVacancy3: TextView? = null
    var tvCarVacancyYM2: TextView? = null
    var llCarVacancy3: LinearLayout? = null
    var ivOCLab: ImageView? = null
    var ivKids: ImageView? = null
    var ivCampaignBanner: ImageView? = null
    var ivBeauty: ImageView? = null
    var llOCPlus: LinearLayout? = null
    var tvOCPlusLabel: TextView? = null

    var pb: ProgressBar? = null

    /**
     * Handles to the running requests. The fetch methods cancel the previous handle before
     * replacing it, so each kind has at most one tracked task.
     */
    var getLandingTask: ConnectionMgr.GeneralAsyncTask<LandingInfoData>? = null
    var getCarVacancyTask: ConnectionMgr.GeneralAsyncTask<CarparkVacancyResponse>? = null
    var getMovieListTask: ConnectionMgr.GeneralAsyncTask<GetMovieResponse>? = null

    override fun getLayoutID(): Int {
        return R.layout.fragment_landing
    }

    override fun connectViews() {
        vpPromotion = view?.findViewById(R.id.vp_landing)
        iconIndicator = view?.findViewById(R.id.icon_indicator)
        rvHot = view?.findViewById(R.id.recyclerview_hot)
        rvMovie = view?.findViewById(R.id.recyclerview_movie)
        ivOCLab = view?.findViewById(R.id.iv_oclab)
        ivKids = view?.findViewById(R.id.iv_ockids)

        tvCarVacancy1 = view?.findViewById(R.id.tv_parking_oc1_quota)
        tvCarVacancy2 = view?.findViewById(R.id.tv_parking_oc2_quota)
        tvCarVacancy3 = view?.findViewById(R.id.tv_parking_oc3_quota)
        llCarVacancy3 = view?.findViewById(R.id.ll_landing_parking_section3)

        tvCarVacancyYM2 = view?.findViewById(R.id.tv_carpark_vacancy_ym2)
        // The third carpark row is shown only for malls with three carparks that are not TMTP. In
        // every other case it keeps whatever visibility the layout gives it.
        if (MallConfigure.carParkNum == 3 && MallConfigure.mallName != Configure.Mall.TMTP) {
            llCarVacancy3?.visibility = View.VISIBLE
        }

        ivCampaignBanner = view?.findViewById(R.id.iv_landing_banner)
        ivCampaignBanner?.visibility = View.GONE

        pb = view?.findViewById(R.id.pb)
        llOCPlus = view?.findViewById(R.id.ll_landing_ocplus)

        ivBeauty = view?.findViewById(R.id.iv_landing_beauty_banner)
        tvOCPlusLabel = view?.findViewById(R.id.tv_landing_ocplus_label)

        // The pager height follows the screen width at a fixed ratio. For example, 1080 px wide
        // gives 1080 × 0.752 = 812.16, which truncates to 812 px.
        vpPromotion?.layoutParams?.height = (Configure.SCREEN_WIDTH * PROMOTION_IMG_RATIO).toInt()
        view<TextView>(R.id.tv_oc1_parking_label)?.text = resources.getString(R.string.parking_phase1)
        view<TextView>(R.id.tv_oc2_parking_label)?.text = resources.getString(R.string.parking_phase2)
        view<TextView>(R.id.tv_oc3_parking_label)?.text = resources.getString(R.string.parking_phase3)
        // For TMTP the second label reads as phase 3. setupCarVacancy matches this by putting site
        // 3's count into tvCarVacancy2 for TMTP.
        if (MallConfigure.mallName == Configure.Mall.TMTP) {
            view<TextView>(R.id.tv_oc2_parking_label)?.text = resources.getString(R.string.parking_phase3)
        }

        view<LinearLayout>(R.id.ll_landing_parking)?.setOnClickListener(activityClickCallback)

        // The parking section is kept hidden on the landing page
        view<LinearLayout>(R.id.ll_landing_parking)?.visibility = View.GONE
        view<TextView>(R.id.landing_car_park_vacancy)?.visibility = View.GONE

        // Each of these tiles hands its click, with the tapped view, to the host listener, not to
        // code in this fragment.
        view?.findViewById<ImageView>(R.id.iv_landing_transport)?.setOnClickListener(activityClickCallback)
        view?.findViewById<ImageView>(R.id.iv_landing_ym2)?.setOnClickListener(activityClickCallback)
        view?.findViewById<ImageView>(R.id.iv_landing_ymhb)?.setOnClickListener(activityClickCallback)
        view?.findViewById<ImageView>(R.id.iv_landing_carpark_ym2)?.setOnClickListener(activityClickCallback)
        view?.findViewById<ImageView>(R.id.iv_landing_toilet)?.setOnClickListener(activityClickCallback)
        ivBeauty?.setOnClickListener(activityClickCallback)
    }

    /**
     * The three requests run at the same time and can finish in any order; each callback touches
     * only its own views. The OC Lab and Kids listeners are attached here, so ivOCLab and ivKids
     * must already be looked up.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getLandingInfo()
        getMovieData()
        getCarVacancySlot()
        ivOCLab?.setOnClickListener(activityClickCallback)
        ivKids?.setOnClickListener(activityClickCallback)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            activityClickCallback = context as View.OnClickListener
        } catch (e: Exception) {
        }

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Cancels pending requests once the views they would fill are being torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        getLandingTask?.cancel(true)
        getCarVacancyTask?.cancel(true)
        getMovieListTask?.cancel(true)
    }

    fun getLandingInfo() {
        // Cancel first so an older landing request is not left running alongside the new one.
        // context!! throws if the fragment is not attached.
        getLandingTask?.cancel(true)

        // The URL is built from the current API language and the device UDID. The same pattern is
        // used for the vacancy and movie requests below.
        getLandingTask = ConnectionMgr.GeneralAsyncTask(Configure.getLandingInfoApi(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(context!!)),
                null, LandingInfoData::class.java, landingTaskCallback)
        getLandingTask?.setProgressBar(pb)
        getLandingTask?.execute()
    }

    fun getCarVacancySlot() {
        getCarVacancyTask?.cancel(true)

        getCarVacancyTask = ConnectionMgr.GeneralAsyncTask(Configure.getParkingVacancyApi(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(context!!)),
                null, CarparkVacancyResponse::class.java, getVacancyCallback)
        getCarVacancyTask?.setProgressBar(pb)
        getCarVacancyTask?.execute()
    }

    private fun getMovieData() {
        getMovieListTask?.cancel(true)

        getMovieListTask = ConnectionMgr.GeneralAsyncTask(Configure.getMovieListApi(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(context!!)),
                null, GetMovieResponse::class.java, getMovieListCallback)
        getMovieListTask?.setProgressBar(pb)
        getMovieListTask?.execute()
    }

    /**
     * A null result, a non-OK status, or a missing or empty vacancy list all go to the empty-list
     * path, so every carpark label shows "--".
     */
    var getVacancyCallback: ConnectionMgr.OnGettingDataDone<CarparkVacancyResponse> = object : ConnectionMgr.OnGettingDataDone<CarparkVacancyResponse> {
        override fun onSuccess(result: CarparkVacancyResponse?) {
            if (result != null && result.isStatusOK && result.data?.vacancyList != null && result.data.vacancyList.size > 0) {
                setupCarVacancy(result.data.vacancyList)
            } else {
                setupCarVacancy(ArrayList<CarparkVacancySlot>())
            }
        }
    }

    /**
     * Builds a map from siteId to numberOfHourlyVehicles; if a siteId repeats, the later slot
     * wins. Each label then looks up its configured site and shows "--" when the value is absent
     * or empty. For example, a single slot for carParkSite1 with "25" gives 25 for the first label
     * and "--" for the second and third.
     */
    fun setupCarVacancy(result: ArrayList<CarparkVacancySlot>) {
        val map = HashMap<Any, Any>()
        for (carParkSlot in result)
            map[carParkSlot.siteId] = carParkSlot.numberOfHourlyVehicles
        // The YM2 label repeats site 1's value, so it always matches tvCarVacancy1.
        tvCarVacancy1?.text = if (TextUtils.isEmpty(map[Configure.carParkSite1] as String?)) "--" else map[Configure.carParkSite1] as String?
        tvCarVacancy2?.text = if (TextUtils.isEmpty(map[Configure.carParkSite2] as String?)) "--" else map[Configure.carParkSite2] as String?
        tvCarVacancy3?.text = if (TextUtils.isEmpty(map[Configure.carParkSite3] as String?)) "--" else map[Configure.carParkSite3] as String?

        tvCarVacancyYM2?.text = if (TextUtils.isEmpty(map[Configure.carParkSite1] as String?)) "--" else map[Configure.carParkSite1] as String?

        if (MallConfigure.mallName == Configure.Mall.TMTP) {
            // For TMTP, the value shown for site 2 is replaced with site 3's count.
            tvCarVacancy2?.text = if (TextUtils.isEmpty(map[Configure.carParkSite3] as String?)) "--" else map[Configure.carParkSite3] as String?
        }
    }

    /**
     * An OK status binds the movie list. Otherwise a dialog appears only when the response has a
     * non-empty errorMsg, so a null result is silently dropped.
     */
    var getMovieListCallback: ConnectionMgr.OnGettingDataDone<GetMovieResponse> = object : ConnectionMgr.OnGettingDataDone<GetMovieResponse> {
        override fun onSuccess(result: GetMovieResponse?) {
            if (result != null && result.isStatusOK) {
                setupContent(result)
            } else {
                if (result?.errorMsg != null && result.errorMsg!!.isNotEmpty()) {
                    AlertDialog.Builder(getContext())
                            .setMessage(result.errorMsg)
                            .setPositiveButton(getString(R.string.button_ok), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                            .setCancelable(true).show()
                }
            }
        }
    }

    /**
     * Same success and error handling as the movie callback, but a success builds the promotion,
     * OC Plus/beauty, what's-hot and banner sections.
     */
    private val landingTaskCallback: ConnectionMgr.OnGettingDataDone<LandingInfoData> = object : ConnectionMgr.OnGettingDataDone<LandingInfoData> {
        override fun onSuccess(result: LandingInfoData?) {
            if (result != null && result.isStatusOK) {
                getLandingInfoSuccess(result)
            } else {
                if (result?.errorMsg != null && result.errorMsg!!.isNotEmpty())
                    AlertDialog.Builder(getContext())
                            .setMessage(result.errorMsg)
                            .setPositiveButton(getString(R.string.button_ok), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                            .setCancelable(true).show()
            }
        }
    }

    /**
     * The adapter receives result.data?.movieList as-is, which may be null when data is absent.
     */
    fun setupContent(result: GetMovieResponse) {
        val movieAdapter = LandingMovieListAdapter(context!!, result.data?.movieList, activityClickCallback)
        if (rvMovie != null) {
            // A horizontal layout manager lays the movie cards out in a single scrolling row.
            rvMovie?.layoutManager = LinearLayoutManager(context!!, RecyclerView.HORIZONTAL, false)
        }
        if (rvMovie != null)
            rvMovie?.adapter = movieAdapter

        movieAdapter.notifyDataSetChanged()
    }

    /**
     * Binds the sections in this order: promotions, movie visibility, the OC Plus/beauty area,
     * what's hot, and the campaign banner. Each later step reads result.data directly.
     */
    fun getLandingInfoSuccess(result: LandingInfoData) {

        // Any exception while binding promotions is caught and logged, so the remaining sections
        // below still get set up.
        try {
            val landingAdapter = LandingPromotionAdapter(context!!)
            landingAdapter.setValueList(result.data.alPromotions)
            landingAdapter.setOnClickListener(activityClickCallback)

            vpPromotion?.adapter = landingAdapter
            iconIndicator?.setViewPager(vpPromotion)
            iconIndicator?.notifyDataSetChanged()
            // The indicator is shown only when there is more than one promotion. One promotion
            // hides it; three show it.
            iconIndicator?.visibility = if (result.data.alPromotions.size > 1) View.VISIBLE else View.GONE
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // The showMovie flag only hides the list and its label. The movie request from
        // onActivityCreated still runs and binds data.
        if (!Configure.showMovie) {
            rvMovie?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.recyclerview_movie_label)?.visibility = View.GONE
        }

        // There are three outcomes. With both flags off, the row and label are hidden. With
        // showLandingOCPlus on, whatever the beauty flag, the label reads OC Plus, both thumbnails
        // load and the beauty banner is hidden. With only showMenuBeauty on, the beauty banner
        // shows in place of the OC Plus row.
        if (!Configure.showMenuBeauty && !Configure.showLandingOCPlus) {
            llOCPlus?.visibility = View.GONE
            tvOCPlusLabel?.visibility = View.GONE
        } else {

            if (Configure.showLandingOCPlus) {
                tvOCPlusLabel?.text = getString(R.string.oc_plus)
                if (ivOCLab != null)
                    Glide.with(context!!).load(result.data.stemLabThumbnail).into(ivOCLab!!)
                if (ivKids != null)
                    Glide.with(context!!).load(result.data.olympianKidsThumbnail).into(ivKids!!)
                ivBeauty?.visibility = View.GONE
            } else {
                ivBeauty?.visibility = View.VISIBLE
                llOCPlus?.visibility = View.GONE
                tvOCPlusLabel?.text = getString(R.string.menu_beauty)
            }
        }

        // The server's hideWhatsHotShop flag controls whether the what's-hot list and its label
        // appear.
        if (!result.data.hideWhatsHotShop) {
            rvHot?.visibility = View.VISIBLE
            view<TextView>(R.id.tv_whathot_label)?.visibility = View.VISIBLE

            // Exceptions while building the hot-shop list are caught, so the campaign banner step
            // below still runs.
            try {
                val hotShopAdapter = LandingHotShopAdapter(context!!, result.data.alWhatsHotShops, activityClickCallback)

                rvHot?.adapter = hotShopAdapter
                rvHot?.layoutManager = LinearLayoutManager(context!!, RecyclerView.HORIZONTAL, false)

                hotShopAdapter.notifyDataSetChanged()
            } catch (ex: Exception) {
            }

        } else {
            rvHot?.visibility = View.GONE
            view<TextView>(R.id.tv_whathot_label)?.visibility = View.GONE
        }

        try {
            // Only the first campaign banner is used. It stays hidden, as connectViews left it,
            // unless the list has at least one entry.
            if (result.data?.campaignBanner != null && result.data.campaignBanner.size > 0) {
                ivCampaignBanner!!.visibility = View.VISIBLE
                Glide.with(context!!).load(result.data.campaignBanner[0].imageUrl).into(ivCampaignBanner!!)

                // With no action URL the image is shown but gets no click listener.
                if (!TextUtils.isEmpty(result.data.campaignBanner[0].actionUrl)) {
                    // The action URL is also kept on the view as a tag under R.id.tag_string.
                    ivCampaignBanner!!.setTag(R.id.tag_string, result.data.campaignBanner[0].actionUrl)
                    ivCampaignBanner!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The click reads the result captured at binding time and opens the
                            // in-app browser with that URL under the "bundle_web_url" extra.
                            val intent = Intent(context!!, InAppBrowserActivity::class.java)
                            intent.putExtra("bundle_web_url", result.data.campaignBanner[0].actionUrl)
                            startActivity(intent)
                        }
                    })
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun setupAppBanner(){

    }

    companion object {

        /**
         * Publicly readable, but it can be set only inside this class.
         */
        var PROMOTION_IMG_RATIO = 0.752
            private set

        /**
         * The new fragment always has a non-null arguments Bundle; a null bundle is replaced with
         * an empty one.
         */
        fun newInstance(bundle: Bundle?): LandingFragment {
            var fragment = LandingFragment()
            if (bundle != null)
                fragment.arguments = bundle
            else
                fragment.arguments = Bundle()

            return fragment
        }
    }
}
