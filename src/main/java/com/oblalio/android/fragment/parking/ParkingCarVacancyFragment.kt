/*
 * Shows a car park map with one pin per car park site, each carrying its hourly rate and free
 * hourly slots. Loading runs in a fixed chain: onActivityCreated fetches vacancies,
 * setupCarVacancy stores them in mapVacancy and then fetches rates, and the rate callback calls
 * setupContent, which places the pins. Vacancies therefore always land before any pin is filled.
 * Pins come either from fixed views scaled as one block (pinHardCodedLocation) or from API
 * coordinates scaled to the loaded image (pinLocation). Both paths stamp a last-update time.
 */
package com.oblalio.android.fragment.parking

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.LocaleHelper
import com.oblalio.android.MallConfigure
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.Utility
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFragment
import com.oblalio.android.dp
import java.util.Date
import java.util.Locale
import kotlin.math.min

class ParkingCarVacancyFragment : BaseFragment() {

    /**
     * Holds the rate request so a new call or onDestroyView can cancel it; its callback hands the
     * result to setupContent.
     */
    var getParkingHourlyRateTask: ConnectionMgr.GeneralAsyncTask<ApiResponseObject.CarVacancyResponse>? = null
    var getCarVacancyTask: ConnectionMgr.GeneralAsyncTask<ApiResponseObject.CarparkVacancyResponse>? = null

    var pb: ProgressBar? = null
    var ivImage: ImageView? = null
    /**
     * Last rate response, read later by pinLocation and pinHardCodedLocation for coordinates and
     * rates.
     */
    var mapResult: ApiResponseObject.CarVacancyResponse? = null
    /**
     * Bound from the layout in connectViews, while viewPin2 is inflated at run time in
     * pinLocation.
     */
    var viewPin1: View? = null
    var viewPin2: View? = null
    var rlMapContainer: RelativeLayout? = null
    /**
     * Stays null when the host activity is not a View.OnClickListener, so the pins then get no
     * click handler.
     */
    var activityClickCallback: View.OnClickListener? = null

    /**
     * Maps a site id to its free hourly slot count as text; a repeated site id keeps the last
     * value, and entries are never cleared between loads.
     */
    var mapVacancy: HashMap<String?, String> = HashMap()

    companion object {
        fun newInstance(bundle: Bundle?): ParkingCarVacancyFragment {
            val fragment = ParkingCarVacancyFragment()
            fragment.arguments = bundle ?: Bundle()
            return fragment
        }
    }

    @LayoutRes
    override fun getLayoutID(): Int {
        return R.layout.fragment_car_vacancy
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getCarVacancySlotFromSino()
    }

    override fun connectViews() {
        pb = view(R.id.pb) as ProgressBar?
        ivImage = view(R.id.iv_car_vacancy_map) as ImageView?
        rlMapContainer = view(R.id.rl_car_vacancy_map_container) as RelativeLayout?
        viewPin1 = view(R.id.ll_pin_type1)
    }


    fun getParkingOffers() {
        getParkingHourlyRateTask?.cancel(true)

        val doType = AppConstants.getCurrAPILanguage()
        val doSubType = Configure.getCarParkHourlyRate(doType, PreferenceUtils.getUDID(context!!))
        val type = ApiResponseObject.CarVacancyResponse::class.java
        getParkingHourlyRateTask = ConnectionMgr.GeneralAsyncTask<ApiResponseObject.CarVacancyResponse>(doSubType, null, type, getHourlyRateCallback)
        getParkingHourlyRateTask?.setProgressBar(pb)
        getParkingHourlyRateTask?.execute()
    }
    /**
     * Starts the chain; any earlier vacancy request is cancelled first so only one is in flight.
     */
    fun getCarVacancySlotFromSino() {
        getCarVacancyTask?.cancel(true)

        val doType = AppConstants.getCurrAPILanguage()
        val doSubType = Configure.getParkingVacancyApi(doType, PreferenceUtils.getUDID(context!!))
        val type = ApiResponseObject.CarparkVacancyResponse::class.java
        getCarVacancyTask = ConnectionMgr.GeneralAsyncTask<ApiResponseObject.CarparkVacancyResponse>(doSubType, null, type, getVacancyCallback)
        getCarVacancyTask?.setProgressBar(pb)
        getCarVacancyTask?.execute()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener makes the cast throw; the catch leaves
        // activityClickCallback null.
        try {
            activityClickCallback = context as View.OnClickListener
        } catch (e: Exception) {
        }
    }

    /**
     * Keeps the response first because both pin methods read mapResult rather than taking it as a
     * parameter.
     */
    fun setupContent(result: ApiResponseObject.CarVacancyResponse) {
        mapResult = result
        if (MallConfigure.isHardCodedParkingImage) {
            Glide.with(context!!)
                .load(result.data.mapImage)
                    .into(ivImage!!)
            pinHardCodedLocation()
        } else {
            val target = object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // Glide may deliver after the fragment is detached, and getString in
                    // pinLocation would then throw, so late images are dropped.
                    if (!isAdded) return
                    ivImage?.setImageDrawable(resource)

                    // Fit the map into the container and centre it along the axis with spare room
                    var scale = Configure.SCREEN_WIDTH.toFloat() / resource.intrinsicWidth
                    // Falls back to screen height minus 205dp when the container is not bound.
                    val containerHeight = rlMapContainer?.height ?: (Configure.SCREEN_HEIGHT - dp(205))
                    var initYPos = 0f
                    var initXPos = 0f
                    // Example: screen 1080 wide, image 1080x600, container 1400 high gives scale
                    // 1, scaled height 600 < 1400, so initYPos = (1400-600)/2 = 400.
                    if ((scale * resource.intrinsicHeight).compareTo(containerHeight) < 0) {
                        val extraHeight = (resource.intrinsicHeight * scale)
                        initYPos = ((containerHeight - extraHeight) / 2)

                    } else {
                        // Example: image 540x800 gives width scale 2 and height 1600 ≥ 1400, so
                        // scale = 1400/800 = 1.75 and initXPos = (1080-945)/2 = 67.5.
                        scale = containerHeight.toFloat() / resource.intrinsicHeight
                        initXPos = ((Configure.SCREEN_WIDTH - resource.intrinsicWidth * scale) / 2)
                    }
                    pinLocation(initYPos, initXPos, scale)
                }
            }

            Glide.with(context!!).load(result.data.mapImage).into(target)
        }
    }

    /**
     * Maps API image coordinates to screen by multiplying by scale and adding the centring offsets
     * from setupContent. Tags 1 and 2 let the shared click listener tell the pins apart.
     */
    fun pinLocation(initYPos: Float, initXPos: Float, scale: Float) {
        viewPin1?.tag = 1
        viewPin1?.setOnClickListener(activityClickCallback)
        viewPin1?.visibility = View.VISIBLE
        var newHeight: Float = viewPin1!!.height.toFloat()

        viewPin1?.let {
            // Subtracting the pin height puts the pin's bottom edge on the map point, so the pin
            // sits above its location.
            it.y = ((mapResult?.data?.oc1CarParkYAxis!!) * scale) + initYPos - newHeight
        }
        viewPin1?.let {
            it.x = ((mapResult?.data?.oc1CarParkXAxis!!) * scale) - dp(35) + initXPos
        }

        viewPin1?.findViewById<TextView?>(R.id.tv_title)?.let {
            it.text = getString(R.string.parking_phase1)
        }
        viewPin1?.findViewById<TextView?>(R.id.tv_hourly_rate)?.let {
            it.text = "$" + mapResult?.data?.oc1HourlyRate.toString()
        }
        viewPin1?.findViewById<TextView?>(R.id.tv_available_slot)?.let {
            // A site missing from mapVacancy, or with empty text, shows "--"; this is the case
            // when the vacancy call failed.
            it.text = if (TextUtils.isEmpty(mapVacancy[MallConfigure.carParkSite1])) "--" else mapVacancy[MallConfigure.carParkSite1]
        }

        // Uniform auto-size between 13 and 28 in 1-step increments; unit 2 is
        // TypedValue.COMPLEX_UNIT_SP.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(viewPin1?.findViewById(R.id.tv_available_slot)!!, 13, 28, 1, 2)

        // The second pin is drawn only when the response has a non-empty second-site popup value.
        if (!(mapResult?.data?.oc2CarParkPopup.isNullOrEmpty()) && mapResult?.data?.oc2CarParkPopup!!.isNotEmpty()) {
            // Removes the previous second pin so that repeated calls do not stack copies in the
            // container.
            if (viewPin2 != null) {
                viewPin2?.let { rlMapContainer?.removeView(it) }
            }

            // Inflated with no parent, so it takes the container's default layout params when
            // added below.
            viewPin2 = LayoutInflater.from(context!!).inflate(R.layout.layout_car_vacancy_pin_type2, null)
            viewPin2?.findViewById<TextView?>(R.id.tv_title)?.let {
                it.text = getString(R.string.parking_phase2)
            }
            viewPin2?.let {
                // Unlike the first pin, no height is subtracted, so this pin's top edge sits on
                // the map point, and it is shifted 180dp left.
                it.y = ((mapResult?.data?.oc2CarParkYAxis!!) * scale) + initYPos
            }
            viewPin2?.let {
                it.x = ((mapResult?.data?.oc2CarParkXAxis!!) * scale) - dp(180) + initXPos
            }
            viewPin2?.findViewById<TextView?>(R.id.tv_hourly_rate)?.let {
                it.text = "$" + mapResult?.data?.oc2HourlyRate.toString()
            }
            rlMapContainer?.addView(viewPin2)
            viewPin2?.findViewById<TextView?>(R.id.tv_available_slot)?.let {
                it.text = if (TextUtils.isEmpty(mapVacancy[MallConfigure.carParkSite2])) "--" else mapVacancy[MallConfigure.carParkSite2]
            }

            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(viewPin2?.findViewById(R.id.tv_available_slot)!!, 13, 28, 1, 2)

            viewPin2?.tag = 2
            viewPin2?.setOnClickListener(activityClickCallback)
        }

        val currentDateTime = Date()
        val strFormat = getString(R.string.display_date_format) + " " + getString(R.string.time_format)
        // English formatting is used only when the API language matches LANG_EN ignoring case;
        // every other language formats in Chinese.
        val currentLocale = if (LocaleHelper.LANG_EN.equals(AppConstants.getCurrAPILanguage(), true)) Locale.ENGLISH else Locale.CHINESE
        val strDate = Utility.convertDateToString(currentDateTime, strFormat, currentLocale)
        view<View>(R.id.tv_last_update)?.let {
            (it as TextView?)?.text = getString(R.string.last_update_date_time, strDate)
        }
    }

    /**
     * Uses fixed pin views laid out inside rl_view_container and scales that whole block uniformly
     * to fit the map container. Needs both containers already measured, because a zero width or
     * height yields an infinite or NaN scale.
     */
    fun pinHardCodedLocation(){
        var rlViewContainer = view?.findViewById<RelativeLayout?>(R.id.rl_view_container)
        var containerWidth = rlMapContainer!!.width.toFloat()
        var containerHeight = rlMapContainer!!.height.toFloat()
        // Example: a 1000x800 map container around a 500x500 view container gives min(2, 1.6) =
        // 1.6, so the block keeps its aspect ratio.
        val scale = min(containerWidth / rlViewContainer!!.width, containerHeight / rlViewContainer!!.height)

        // Scaling uses the view's pivot, by default its centre, so the block grows about its
        // centre.
        rlViewContainer!!.scaleX = scale
        rlViewContainer!!.scaleY = scale
        rlViewContainer!!.visibility = View.VISIBLE

        var ivCarpark1 = view?.findViewById<RelativeLayout?>(R.id.ll_pin_carpark1)
        ivCarpark1?.findViewById<TextView?>(R.id.tv_title)?.let {
            it.text = getString(R.string.parking_phase1)
        }
        ivCarpark1?.findViewById<TextView?>(R.id.tv_hourly_rate)?.let {
            it.text = "$" + mapResult?.data?.hourlyRate1.toString()
        }
        ivCarpark1?.findViewById<TextView?>(R.id.tv_available_slot)?.let {
            it.text = if (TextUtils.isEmpty(mapVacancy[MallConfigure.carParkSite1])) "--" else mapVacancy[MallConfigure.carParkSite1]
        }
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(ivCarpark1?.findViewById(R.id.tv_available_slot)!!, 13, 28, 1, 2)
        ivCarpark1?.setOnClickListener (activityClickCallback)

        // MallConfigure.carParkNum decides how many fixed pins get filled; the first is always
        // filled, the second from 2 sites and the third from 3.
        if (MallConfigure.carParkNum >= 2) {
            var ivCarpark2 = view?.findViewById<RelativeLayout?>(R.id.ll_pin_carpark2)
            ivCarpark2?.findViewById<TextView?>(R.id.tv_title)?.let {
                it.text = getString(R.string.parking_phase2)
            }
            ivCarpark2?.findViewById<TextView?>(R.id.tv_hourly_rate)?.let {
                it.text = "$" + mapResult?.data?.hourlyRate2.toString()
            }
            ivCarpark2?.findViewById<TextView?>(R.id.tv_available_slot)?.let {
                it.text = if (TextUtils.isEmpty(mapVacancy[MallConfigure.carParkSite2])) "--" else mapVacancy[MallConfigure.carParkSite2]
            }
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(ivCarpark2?.findViewById(R.id.tv_available_slot)!!, 13, 28, 1, 2)
            ivCarpark2?.setOnClickListener(activityClickCallback)
        }

        if(MallConfigure.carParkNum >= 3) {
            var ivCarpark3 = view?.findViewById<RelativeLayout?>(R.id.ll_pin_carpark3)
            ivCarpark3?.findViewById<TextView?>(R.id.tv_title)?.let {
                it.text = getString(R.string.parking_phase3)
            }
            ivCarpark3?.findViewById<TextView?>(R.id.tv_hourly_rate)?.let {
                it.text = "$" + mapResult?.data?.hourlyRate3.toString()
            }
            ivCarpark3?.findViewById<TextView?>(R.id.tv_available_slot)?.let {
                it.text = if (TextUtils.isEmpty(mapVacancy[MallConfigure.carParkSite3])) "--" else mapVacancy[MallConfigure.carParkSite3]
            }
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(ivCarpark3?.findViewById(R.id.tv_available_slot)!!, 13, 28, 1, 2)
            ivCarpark3?.setOnClickListener(activityClickCallback)
        }


        val currentDateTime = Date()
        val strFormat = getString(R.string.display_date_format) + " " + getString(R.string.time_format)
        val currentLocale = if (LocaleHelper.LANG_EN.equals(AppConstants.getCurrAPILanguage(), true)) Locale.ENGLISH else Locale.CHINESE
        val strDate = Utility.convertDateToString(currentDateTime, strFormat, currentLocale)
        view<View>(R.id.tv_last_update)?.let {
            (it as TextView?)?.text = getString(R.string.last_update_date_time, strDate)
        }
    }

    /**
     * Stores each slot's count under its site id, then requests rates, so the pins are built only
     * after the vacancy data is in place.
     */
    fun setupCarVacancy(result: ArrayList<ApiResponseObject.CarparkVacancySlot>) {
        for (item in result){
            mapVacancy.put(item.siteId, item.numberOfHourlyVehicles)
        }

        getParkingOffers()
    }

    var getHourlyRateCallback: ConnectionMgr.OnGettingDataDone<ApiResponseObject.CarVacancyResponse> = object : ConnectionMgr.OnGettingDataDone<ApiResponseObject.CarVacancyResponse> {
        override fun onSuccess(result: ApiResponseObject.CarVacancyResponse?) {
            // A failed status with an empty or null error message shows nothing, and no pins are
            // placed.
            if (result != null && result.isStatusOK()) {
                this@ParkingCarVacancyFragment.setupContent(result)
            } else if (null != result?.errorMsg && result.errorMsg.length > 0) {
                AlertDialog.Builder(context)
                        .setMessage(result.errorMsg)
                        .setPositiveButton(getString(R.string.button_ok)) { dialog, _ -> dialog.dismiss() }
                        .setCancelable(true)
                        .show()
            }
        }
    }
    var getVacancyCallback: ConnectionMgr.OnGettingDataDone<ApiResponseObject.CarparkVacancyResponse> = object : ConnectionMgr.OnGettingDataDone<ApiResponseObject.CarparkVacancyResponse> {
        override fun onSuccess(result: ApiResponseObject.CarparkVacancyResponse?) {
            // Any failed, empty or null vacancy response still moves on with an empty list, so
            // rates and pins load and every slot count reads "--".
            if (result != null && result.isStatusOK() && result?.data?.vacancyList != null && result.data?.vacancyList!!.size > 0) {
                setupCarVacancy(result.data?.vacancyList!!)
            } else {
                setupCarVacancy(ArrayList())
            }
        }
    }

    /**
     * Requests cancellation of both pending requests, so their callbacks are not meant to run
     * against a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        getParkingHourlyRateTask?.cancel(true)
        getCarVacancyTask?.cancel(true)
    }
}
