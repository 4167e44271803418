/*
 * Shows an indoor map of one mall and lets the user look up shops, pick a start and an end, and
 * see a walking route, with a second mode that shows and polls toilet vacancy instead of floor
 * buttons. onActivityCreated builds the map view and its indoor layer, which arrive in separate
 * callbacks; onBuildingChange then runs a one-time setup when the mall building is first reported,
 * setting `landed`. POIs from the search screen, map taps or the landing id all go through
 * tapOnPoi, which fills the start or end field according to `searchMode` and, once both ends are
 * known, asks route planning for a walk. onGetRoutePlanningResult draws the route and shows the
 * details button. onActivityCreated relies on connectViews having already found `mapView`.
 */
package com.oblalio.android.fragment.indoormap

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.util.Pair

import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.plugins.markerview.MarkerViewManager
import com.bramerel.map.mapxusmap.api.map.MapViewProvider
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.BramerelMapOptions
import com.bramerel.map.mapxusmap.api.map.model.BramerelMarkerOptions
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelMarker
import com.bramerel.map.mapxusmap.api.services.BuildingSearch
import com.bramerel.map.mapxusmap.api.services.PoiSearch
import com.bramerel.map.mapxusmap.api.services.RoutePlanning
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingDetailResult
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingResult
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningRequest
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiDetailResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiOrientationResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiResult
import com.bramerel.map.mapxusmap.impl.MapboxMapViewProvider
import com.bramerel.map.mapxusmap.overlay.route.WalkRouteOverlay
import com.bramerel.map.mapxusmap.positioning.ErrorInfo
import com.bramerel.map.mapxusmap.positioning.IndoorLocation
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProviderListener
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.LocaleHelper
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.activity.NavRouteDetailsActivity
import com.oblalio.android.activity.SearchPoiInput
import com.oblalio.android.activity.SelectPoi
import com.oblalio.android.activity.ShopDetailActivity
import com.oblalio.android.api.ApiRequestObject
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFragment
import com.oblalio.android.mallNavi.BramerelPositioningProvider

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * showToiletVacancy picks the mode for the whole lifetime: toilet buttons and polling with POI
 * taps ignored, or floor buttons with POI taps opening details. landingPoi is a POI id that is
 * searched once when the indoor map is ready and then set to null. The fragment registers itself
 * as the listener for building and floor changes, route results, POI and building searches, and
 * positioning updates.
 */
class IndoorMapFragment(private var showToiletVacancy:Boolean, var landingPoi:String?):BaseFragment(), BramerelMap.OnBuildingChangeListener, BramerelMap.OnFloorChangeListener, RoutePlanning.RoutePlanningResultListener, PoiSearch.PoiSearchResultListener, BuildingSearch.BuildingSearchResultListener, IndoorLocationProviderListener {
    var mapView:MapView? = null
    var mapboxMap:MapboxMap? = null
    var mapViewProvider:MapViewProvider? = null
    var bramerelMap: BramerelMap? = null
    var markerViewManager:MarkerViewManager? = null
    val routePlanning: RoutePlanning = RoutePlanning.newInstance()
    /**
     * Decides which field the next picked POI fills. A route request sets it to none, so later
     * detail results are ignored until a start/end tap or handleBack sets it again.
     */
    var searchMode:SearchMode = SearchMode.end
    private val poiSearch:PoiSearch = PoiSearch.newInstance()
    private val buildingSearch:BuildingSearch = BuildingSearch.newInstance()
    /**
     * The async tasks are kept so that starting a new request of the same kind cancels the pending
     * one, and so that onDestroy can cancel them all.
     */
    private var updateToiletApiTokenTask: ConnectionMgr.GeneralAsyncTask<ApiResponseObject.ToiletLoginResult>? = null
    private var toiletApiTask:ConnectionMgr.GeneralAsyncTask<ApiResponseObject.ToiletResult>? = null
    /**
     * nextUpdateToilet replaces both the task and its Timer on each polling round; onDestroy
     * cancels them.
     */
    var updateToiletTimer:TimerTask? = null
    private var toiletTimer:Timer? = null
    /**
     * Stays null until the first toilet poll that does not need a new token, which selects the 1F
     * toilet; after that the user's choice is kept across polls.
     */
    var selectedToilet:String? = null
    /**
     * Set to true once, the first time the mall building is reported; it gates the one-time setup
     * in onBuildingChange and the camera moves in zoomPoi.
     */
    private var landed = false

    var ivToiletFloor1F:ImageView? = null
    var ivToiletFloor2F:ImageView? = null
    var ivToiletFloor3FW:ImageView? = null
    var ivToiletFloor3FE:ImageView? = null
    var tvToiletFloor1F:TextView? = null
    var tvToiletFloor2F:TextView? = null
    var tvToiletFloor3FWBottom:TextView? = null
    var tvToiletFloor3FETop:TextView? = null
    var tvToiletFloor3FWTop:TextView? = null
    var tvToiletFloor3FEBottom:TextView? = null
    /**
     * Null until addToiletMarkers creates the four markers; while it is null, status updates and
     * floor refreshes do nothing.
     */
    var toiletMarkerList:List<ToiletMarker>? = null
    var llStartEnd:View? = null
    var tvStart:TextView? = null
    var tvEnd:TextView? = null
    var llDirection:View? = null
    var tvPoiName:TextView? = null
    var tvPoiFloor:TextView? = null
    var bnDirection:ImageView? = null
    var bnRouteDetails:Button? = null
    var llFloorButtons:LinearLayout? = null
    /**
     * The single pin for the POI being shown. It is replaced by pinPoi, removed on each new pick
     * and when a route is drawn, and cleared by handleBack.
     */
    var endMarker:BramerelMarker? = null
    var walkRouteOverlay:WalkRouteOverlay? = null
    /**
     * The last position from the positioning provider, possibly null. The direction button uses it
     * as the route start when the user is inside the mall building on a known floor.
     */
    var currentLocation:IndoorLocation? = null
    /**
     * A null startPoi means the route starts from the user's location; endPoi is the destination
     * and also the shop opened from the POI name.
     */
    var startPoi:PoiInfo? = null
    var endPoi:PoiInfo? = null
    /**
     * The points of the last route request, which WalkRouteOverlay receives when the result
     * arrives.
     */
    var origin:RoutePlanningPoint? = null
    var destination:RoutePlanningPoint? = null
    /**
     * Returns without any change unless both map objects exist. It puts all four buttons and their
     * labels in the unselected look, then highlights only the one whose id matches, switches to
     * the mall building and that toilet's floor, and moves the camera to its preset target at zoom
     * 20. The east and west 3F toilets share floor "3F" and differ only in camera target, and each
     * has two labels. An id that matches none leaves every button unselected and the camera
     * unmoved.
     */
    private fun selectToilet(toilet:String)
    {
        if (bramerelMap == null || mapboxMap == null)
        {
            return
        }
        selectedToilet = toilet

        // Resetting every button first is what keeps a single button looking selected after a
        // switch.
        ivToiletFloor1F?.setImageResource(R.drawable.button1_left_off)
        ivToiletFloor2F?.setImageResource(R.drawable.button2_off)
        ivToiletFloor3FW?.setImageResource(R.drawable.button2_off)
        ivToiletFloor3FE?.setImageResource(R.drawable.button1_off)
        tvToiletFloor1F?.setTextColor(this.resources.getColor(R.color.colorPrimary))
        tvToiletFloor2F?.setTextColor(this.resources.getColor(R.color.colorPrimary))
        tvToiletFloor3FWTop?.setTextColor(this.resources.getColor(R.color.colorPrimary))
        tvToiletFloor3FWBottom?.setTextColor(this.resources.getColor(R.color.colorPrimary))
        tvToiletFloor3FETop?.setTextColor(this.resources.getColor(R.color.colorPrimary))
        tvToiletFloor3FEBottom?.setTextColor(this.resources.getColor(R.color.colorPrimary))
        if (toilet == MallConstraint.toilet1F)
        {
            ivToiletFloor1F?.setImageResource(R.drawable.button1_left_on)
            tvToiletFloor1F?.setTextColor(this.resources.getColor(R.color.white))
            bramerelMap!!.switchBuilding(MallConstraint.building)
            bramerelMap!!.switchFloor("1F")
            val position = CameraPosition.Builder()
                .target(MallConstraint.toilet1FCamera)
                .zoom(20.0)
                .build()
            mapboxMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(position))
        }
        else if (toilet == MallConstraint.toilet2F)
        {
            ivToiletFloor2F?.setImageResource(R.drawable.button2_on)
            tvToiletFloor2F?.setTextColor(this.resources.getColor(R.color.white))
            bramerelMap!!.switchBuilding(MallConstraint.building)
            bramerelMap!!.switchFloor("2F")
            val position = CameraPosition.Builder()
                .target(MallConstraint.toilet2FCamera)
                .zoom(20.0)
                .build()
            mapboxMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(position))
        }
        else if (toilet == MallConstraint.toilet3FE)
        {
            ivToiletFloor3FE?.setImageResource(R.drawable.button1_on)
            tvToiletFloor3FETop?.setTextColor(this.resources.getColor(R.color.white))
            tvToiletFloor3FEBottom?.setTextColor(this.resources.getColor(R.color.white))
            bramerelMap!!.switchBuilding(MallConstraint.building)
            bramerelMap!!.switchFloor("3F")
            val position = CameraPosition.Builder()
                .target(MallConstraint.toilet3FECamera)
                .zoom(20.0)
                .build()
            mapboxMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(position))
        }
        else if (toilet == MallConstraint.toilet3FW)
        {
            ivToiletFloor3FW?.setImageResource(R.drawable.button2_on)
            tvToiletFloor3FWTop?.setTextColor(this.resources.getColor(R.color.white))
            tvToiletFloor3FWBottom?.setTextColor(this.resources.getColor(R.color.white))
            bramerelMap!!.switchBuilding(MallConstraint.building)
            bramerelMap!!.switchFloor("3F")
            val position = CameraPosition.Builder()
                .target(MallConstraint.toilet3FWCamera)
                .zoom(20.0)
                .build()
            mapboxMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(position))
        }

    }
    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is created. A null result, as when the picker is closed
     * without a choice, is ignored; otherwise the POI is handled under the current searchMode.
     */
    private val getPoi: ActivityResultLauncher<SearchPoiInput> = registerForActivityResult(SelectPoi(SelectPoi.Step.one)) { info ->
        if (info != null)
        {
            tapOnPoi(info)
        }
    }

    /**
     * Created at the end of onActivityCreated, but it is only attached to the map and given this
     * fragment as a listener after landing.
     */
    private var bramerelPositioningProvider: BramerelPositioningProvider? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        poiSearch.setPoiSearchResultListener(this)
        buildingSearch.setBuildingSearchResultListener(this)
        mapView!!.onCreate(savedInstanceState)
        val bramerelMapOptions = BramerelMapOptions()

        // The map opens on the mall building unless the fragment is in toilet mode and has a
        // landing POI.
        if (landingPoi == null || !showToiletVacancy)
        {
            bramerelMapOptions.buildingId = MallConstraint.building
        }
        bramerelMapOptions.language = LocaleHelper.getMapLangCode(requireContext())

        mapViewProvider = MapboxMapViewProvider(context, mapView, bramerelMapOptions)
        // Everything that needs bramerelMap happens in this callback, because bramerelMap is null
        // until it runs; initListener uses it with `!!`.
        mapViewProvider!!.getBramerelMapAsync { map ->
            bramerelMap = map
            val bramerelUiSettings = map.bramerelUiSettings
            // With the built-in selectors off, floors change only through this fragment's buttons
            // and its switchFloor calls.
            bramerelUiSettings.isSelectorEnabled = false
            bramerelUiSettings.isBuildingSelectorEnabled = false

            initListener()
            // Open the POI the fragment was started with, only once
            if (landingPoi != null)
            {
                val option: DetailSearchOption = DetailSearchOption()
                option.id = landingPoi
                poiSearch.searchPoiDetail(option)
                landingPoi = null
            }

        }

        // mapboxMap and bramerelMap arrive in separate callbacks in either order. Code that needs
        // both checks each for null.
        mapView!!.getMapAsync { mapboxMap ->
            this.mapboxMap = mapboxMap
            // refrestToiletMarkers uses markerViewManager with `!!`, so toilet markers depend on
            // this callback having run.
            markerViewManager = MarkerViewManager(mapView, mapboxMap)
        }

        routePlanning.setRoutePlanningListener(this)

        // Asks for the mall building's details; onGetBuildingDetailResult builds the floor buttons
        // from the reply.
        val option: DetailSearchOption = DetailSearchOption()
        option.id = MallConstraint.building
        buildingSearch.searchBuildingDetail(option)
        bramerelPositioningProvider = BramerelPositioningProvider(this, requireContext())
    }
    /**
     * The follow mode is set with the value the SDK expects here; onGetRoutePlanningResult later
     * switches it when the route starts from the user.
     */
    private fun setLocation()
    {
        bramerelMap?.setLocationProvider(bramerelPositioningProvider)
        bramerelMap?.setFollowUserMode(0)
    }

    /**
     * Schedules a single updateToilet call 5000 ms from now, after cancelling any pending one so
     * that only one poll is waiting. With updateToilet calling this on each answer that does not
     * need a new token, polling repeats about every five seconds until onDestroy cancels the
     * timer. run executes on the Timer's own thread.
     */
    private fun nextUpdateToilet()
    {
        updateToiletTimer?.cancel()
        toiletTimer?.cancel()
        // A cancelled java.util.Timer cannot schedule again, so each round creates a new
        // non-daemon Timer.
        val timer = Timer("updateToiletTimer", false)
        toiletTimer = timer

        updateToiletTimer = object : TimerTask() {
            override fun run() {
                updateToilet()
            }
        }
        timer.schedule(updateToiletTimer, 5000L)
    }
    /**
     * Logs in to the toilet API. A non-empty access_token is saved to preferences and updateToilet
     * is retried, which reads the new token. A null result or an empty token saves nothing, so no
     * further poll is scheduled from this path.
     */
    private fun updateToiletApiToken()
    {
        updateToiletApiTokenTask?.cancel(true)
        val urlString = Configure.getToiletApiLogin()
        val params = ApiRequestObject.ToiletApiLoginParams()
        val ref = ApiResponseObject.ToiletLoginResult::class.java
        val callback = object : ConnectionMgr.OnGettingDataDone<ApiResponseObject.ToiletLoginResult> {
            override fun onSuccess(result: ApiResponseObject.ToiletLoginResult?) {
                if (result != null && result.data?.access_token != null && result.data.access_token.length > 0)
                {
                    PreferenceUtils.setToiletApiToken(requireContext(), result.data.access_token)
                    updateToilet()
                }
            }
        }
        updateToiletApiTokenTask = ConnectionMgr.GeneralAsyncTask(urlString, params, ref, callback)
        updateToiletApiTokenTask?.execute()
    }

    /**
     * Requests toilet status with the saved token as a Bearer header. A 401 or 403 code fetches a
     * new token first, and the token step then calls this again. Any other reply, including a null
     * one, creates the markers if needed, applies the data when present, schedules the next poll,
     * and selects the 1F toilet the first time.
     */
    private fun updateToilet() {
        toiletApiTask?.cancel(true)
        val urlString = Configure.getToiletApiToilets()
        val ref = ApiResponseObject.ToiletResult::class.java
        val callback = object: ConnectionMgr.OnGettingDataDone<ApiResponseObject.ToiletResult> {
            override fun onSuccess(result: ApiResponseObject.ToiletResult?) {
                if (result?.code == 401 || result?.code == 403)
                {
                    updateToiletApiToken()
                }
                else
                {
                    addToiletMarkers()
                    result?.data?.let { updateToiletMarkers(it) }
                    nextUpdateToilet()
                    if (selectedToilet == null)
                    {
                        selectToilet(MallConstraint.toilet1F)
                    }
                }
            }
        }
        toiletApiTask = ConnectionMgr.GeneralAsyncTask(urlString, null, ref, callback)
        // The token is read on every call, so the retry after updateToiletApiToken sends the token
        // that was just saved.
        val token = PreferenceUtils.getToiletApiToken(requireContext())
        toiletApiTask?.header = arrayListOf(Pair("Authorization", "Bearer $token"))
        toiletApiTask?.execute()
    }

    /**
     * Creates the four toilet markers only on the first call, then draws the ones that belong to
     * the current floor.
     */
    private fun addToiletMarkers()
    {
        if (toiletMarkerList != null)
        {
            return
        }
        toiletMarkerList = listOf(
            ToiletMarker(MallConstraint.toilet1F),
            ToiletMarker(MallConstraint.toilet2F),
            ToiletMarker(MallConstraint.toilet3FE),
            ToiletMarker(MallConstraint.toilet3FW),
        )
        refrestToiletMarkers()
    }

    /**
     * Passes the whole status list to every marker; with no markers yet, the data is dropped and
     * waits for the next poll.
     */
    private fun updateToiletMarkers(toiletInfoList:ArrayList<ApiResponseObject.ToiletInfo>)
    {
        toiletMarkerList?.let{
            for (toiletMarker in it)
            {
                toiletMarker.updateStatus(toiletInfoList)
            }
        }

    }

    /**
     * Does nothing until the indoor map reports a current floor. Otherwise each marker is asked to
     * add or remove itself for that floor. It runs when the markers are created and on every floor
     * change.
     */
    private fun refrestToiletMarkers()
    {
        if (bramerelMap?.currentFloor == null)
        {
            return
        }
        toiletMarkerList?.let{
            for (toiletMarker in it)
            {
                toiletMarker.addOrRemoveFromMap(requireContext(), markerViewManager!!, bramerelMap!!.currentFloor)
            }
        }

    }

    /**
     * Needs bramerelMap to be set. POI taps are ignored in toilet mode; otherwise a tap starts a
     * detail search, and onGetPoiDetailResult passes the result to tapOnPoi.
     */
    private fun initListener() {

        bramerelMap!!.addOnFloorChangeListener(this)
        bramerelMap!!.addOnBuildingChangeListener(this)
        bramerelMap!!.addOnIndoorPoiClickListener{poi ->
            if (!showToiletVacancy)
            {
                val option: DetailSearchOption = DetailSearchOption()
                option.id = poi.id
                poiSearch.searchPoiDetail(option)
            }
        }

    }

    /**
     * MapView has to receive the host's lifecycle calls, so each one here is forwarded to it.
     * These calls require mapView to have been found by connectViews.
     */
    override fun onResume() {
        super.onResume()
        mapView!!.onResume()
    }
    override fun onStart() {
        super.onStart()
        mapView!!.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView!!.onStop()
    }
    override fun onPause() {
        super.onPause()
        mapView!!.onPause()
    }

    /**
     * Stops toilet polling and cancels every pending request, so that no callback runs against a
     * destroyed fragment and starts work such as another poll.
     */
    override fun onDestroy() {
        super.onDestroy()
        markerViewManager?.onDestroy()
        mapView?.onDestroy()
        updateToiletTimer?.cancel()
        toiletTimer?.cancel()
        routePlanning.destroy()
        mapViewProvider?.onDestroy()
        poiSearch.destroy()
        buildingSearch.destroy()
        getShopDetailTask?.cancel(true)
        toiletApiTask?.cancel(true)
        updateToiletApiTokenTask?.cancel(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView!!.onSaveInstanceState(outState)
    }

    /**
     * Looks up every view from the inflated layout and attaches the click handlers. Each toilet
     * button calls selectToilet with its own toilet id.
     */
    override fun connectViews() {
        mapView = view?.findViewById(R.id.mapView)

        ivToiletFloor1F = view?.findViewById(R.id.iv_toilet_floor_1f)
        ivToiletFloor2F = view?.findViewById(R.id.iv_toilet_floor_2f)
        ivToiletFloor3FE = view?.findViewById(R.id.iv_toilet_floor_3fe)
        ivToiletFloor3FW = view?.findViewById(R.id.iv_toilet_floor_3fw)
        tvToiletFloor1F = view?.findViewById(R.id.tv_toilet_floor_1f)
        tvToiletFloor2F = view?.findViewById(R.id.tv_toilet_floor_2f)
        tvToiletFloor3FWTop = view?.findViewById(R.id.tv_toilet_floor_3fw_top)
        tvToiletFloor3FWBottom = view?.findViewById(R.id.tv_toilet_floor_3fw_bottom)
        tvToiletFloor3FETop = view?.findViewById(R.id.tv_toilet_floor_3fe_top)
        tvToiletFloor3FEBottom = view?.findViewById(R.id.tv_toilet_floor_3fe_bottom)
        llStartEnd = view?.findViewById(R.id.ll_start_end)
        tvStart = view?.findViewById(R.id.tv_start)
        tvEnd = view?.findViewById(R.id.tv_end)
        llDirection = view?.findViewById(R.id.ll_direction)
        tvPoiName = view?.findViewById(R.id.poi_name)
        tvPoiFloor = view?.findViewById(R.id.poi_floor)
        bnDirection = view?.findViewById(R.id.bn_direction)
        bnRouteDetails = view?.findViewById(R.id.bn_route_details)
        llFloorButtons = view?.findViewById(R.id.ll_floor_buttons)

        ivToiletFloor1F?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                selectToilet(MallConstraint.toilet1F)
            }

        })
        ivToiletFloor2F?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                selectToilet(MallConstraint.toilet2F)
            }

        })
        ivToiletFloor3FW?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                selectToilet(MallConstraint.toilet3FW)
            }

        })
        ivToiletFloor3FE?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                selectToilet(MallConstraint.toilet3FE)
            }

        })
        // The toilet button bar is shown only in toilet mode.
        if (showToiletVacancy)
        {
            view?.findViewById<View>(R.id.toilet_floor_buttons)?.visibility = View.VISIBLE
        }
        else
        {
            view?.findViewById<View>(R.id.toilet_floor_buttons)?.visibility = View.GONE
        }
        // Opens the start/end bar. When the user is located in the mall building on a known floor
        // and a destination is set, it routes straight from that location. Otherwise the start
        // field shows a grey prompt asking the user to pick a store.
        bnDirection?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                llStartEnd?.visibility = View.VISIBLE
                if (currentLocation != null && currentLocation!!.building == MallConstraint.building && currentLocation!!.floor != null && endPoi != null)
                {
                    tvStart?.text = getString(R.string.your_location)
                    tvStart?.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                    searchPath(currentLocation!!, endPoi!!)
                }
                else
                {
                    tvStart?.text = getString(R.string.find_a_store)
                    tvStart?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_grey))
                }
            }

        })
        // searchMode is set before launching, so the POI that comes back fills the field that was
        // tapped.
        tvStart?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                searchMode = SearchMode.start
                val input = SearchPoiInput()
                input.hideTapOnMap = false
                getPoi.launch(input)
            }

        })
        tvEnd?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                searchMode = SearchMode.end
                val input = SearchPoiInput()
                input.hideTapOnMap = false
                getPoi.launch(input)
            }

        })
        // Builds one line per step: a "from" line (the start POI name, or your location), then
        // each route instruction as "text, distance" (for example "Turn left" with 12 becomes
        // "Turn left, 12m"), then a "to" line. It relies on a drawn route and on endPoi; this
        // button only becomes visible after onGetRoutePlanningResult draws a route.
        bnRouteDetails?.setOnClickListener(object: View.OnClickListener{

            override fun onClick(p0: View?) {
                val list = arrayListOf<String>()
                if (startPoi != null)
                {
                    list.add(getString(R.string.from)+""+displayName(startPoi!!))
                }
                else
                {
                    list.add(getString(R.string.from)+getString(R.string.your_location))
                }
                val routeResponseDto = walkRouteOverlay!!.routeResponseDto!!
                for (path in routeResponseDto.paths)
                {
                    for (instruct in path.instructions)
                    {
                        list.add(instruct.text+", "+instruct.distance+"m")
                    }
                }

                list.add(getString(R.string.to)+""+displayName(endPoi!!))

                val routes = list.toTypedArray()
                val intent = Intent(requireContext(), NavRouteDetailsActivity::class.java)
                intent.putExtra("routes", routes)
                startActivity(intent)
            }

        })
        // Opens the shop page for the current destination; nothing happens before one is chosen.
        tvPoiName?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                if (endPoi != null)
                {
                    val poiId = endPoi!!.id
                    getShopDetail(poiId)
                }
            }

        })
    }

    /**
     * Acts only on the first report of the mall building; later reports are ignored because landed
     * stays true. It starts toilet polling in toilet mode, stops the map from switching buildings
     * by itself or by gesture, attaches positioning, and limits the camera to the mall bounds at
     * zoom 16 to 20.
     */
    override fun onBuildingChange(indoorBuilding: IndoorBuilding?) {
        if (indoorBuilding?.buildingId != null && indoorBuilding.buildingId == MallConstraint.building && !landed)
        {
            landed = true
            if (showToiletVacancy)
            {
                updateToilet()
            }
            mapViewProvider!!.setBuildingGestureSwitch(false)
            mapViewProvider!!.setBuildingAutoSwitch(false)
            bramerelPositioningProvider?.addListener(this)
            setLocation()
            mapboxMap?.setLatLngBoundsForCameraTarget(MallConstraint.RESTRICTED_BOUNDS_AREA)
            val maxZoom = 20.0
            val minZoom = 16.0
            mapboxMap?.setMinZoomPreference(minZoom)
            mapboxMap?.setMaxZoomPreference(maxZoom)
        }
    }

    /**
     * Keeps the floor button highlight and the visible toilet markers in step with the floor now
     * shown.
     */
    override fun onFloorChange(indoorBuilding: IndoorBuilding?, floor: String?) {
        updateFloorButtons()
        refrestToiletMarkers()
    }

    /**
     * Example: with searchMode end and no start, the POI becomes endPoi, the info panel shows its
     * name and floor, and it is pinned. Picking a start afterwards fills startPoi, and because
     * both ends are then known, a route is requested and searchMode becomes none. Under none, only
     * an existing start and end pair leads anywhere, by requesting the route again.
     */
    private fun tapOnPoi(poi:PoiInfo)
    {
        if (endMarker != null)
        {
            bramerelMap?.removeMarker(endMarker!!)
            endMarker = null
        }
        if (searchMode == SearchMode.start)
        {
            tvStart?.text = displayName(poi)
            tvStart?.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            startPoi = poi
        }
        else if (searchMode == SearchMode.end)
        {
            tvEnd?.text = displayName(poi)
            endPoi = poi
        }

        if (startPoi != null && endPoi != null)
        {
            searchPath(startPoi!!, endPoi!!)
        }
        else if (searchMode != SearchMode.none)
        {
            llDirection?.visibility = View.VISIBLE
            tvPoiName?.text = displayName(poi)
            tvPoiFloor?.text = poi.floor
            pinPoi(poi)
        }
    }
    /**
     * Picks the name for the app's saved language. Simplified Chinese tries "cn" and then
     * "zh-Hans", Traditional Chinese tries "zh" and then "zh-Hant", and any other language uses
     * "default". The result is null when none of the tried keys exists.
     */
    private fun displayName(poi:PoiInfo):String?
    {
        val lang = LocaleHelper.getPersistedLanguage(requireContext(), null)
        return if (lang == LocaleHelper.LANG_EN)
        {
            poi.name["en"]
        }
        else if (lang == LocaleHelper.LANG_SC)
        {
            var name = poi.name["cn"]
            if (name == null)
            {
                name = poi.name["zh-Hans"]
            }
            name
        }
        else if (lang == LocaleHelper.LANG_TC)
        {
            var name = poi.name["zh"]
            if (name == null)
            {
                name = poi.name["zh-Hant"]
            }
            name
        }
        else
        {
            poi.name["default"]
        }
    }

    /**
     * Replaces the pin with a new one at the POI's position, building and floor, then moves the
     * camera to it.
     */
    private fun pinPoi(poi:PoiInfo)
    {
        if (endMarker != null)
        {
            bramerelMap?.removeMarker(endMarker!!)
        }

        val markerOptions = BramerelMarkerOptions()
        markerOptions.setPosition(
            com.bramerel.map.mapxusmap.api.map.model.LatLng(
                poi.location.lat,
                poi.location.lon)
        )
        markerOptions.setBuildingId(poi.buildingId)
        markerOptions.setFloor(poi.floor)
        endMarker = bramerelMap?.addMarker(markerOptions)

        zoomPoi(poi)
    }

    /**
     * Once landed, it moves the camera to the POI at zoom 20 (when mapboxMap is ready) and
     * switches to the POI's floor. Before landing it posts itself again after 100 ms, on the
     * looper of the calling thread, and keeps doing so until landed is true.
     */
    private fun zoomPoi(poi:PoiInfo)
    {
        if (landed)
        {
            if (mapboxMap != null)
            {
                val moveLatLngZoom = CameraUpdateFactory
                    .newLatLngZoom(com.mapbox.mapboxsdk.geometry.LatLng(poi.location.lat, poi.location.lon), 20.0)
                mapboxMap!!.moveCamera(moveLatLngZoom)
            }

            bramerelMap?.switchFloor(poi.floor)
        }
        else
        {
            // Retry until the mall building has been loaded
            Handler().postDelayed(object: Runnable{
                override fun run() {
                    zoomPoi(poi)
                }

            }, 100)
        }

    }

    /**
     * Returns with nothing changed when the location is outside the mall building or has no floor.
     * Otherwise it sets searchMode to none, stores origin and destination for the overlay, and
     * asks for a foot route, not to the door, in the map language.
     */
    private fun searchPath(from:IndoorLocation, to:PoiInfo)
    {
        if (from.building != MallConstraint.building || from.floor == null)
        {
            return
        }
        searchMode = SearchMode.none
        val origin = RoutePlanningPoint()
        origin.buildingId = from.building
        origin.floor = from.floor
        origin.lat = from.latitude
        origin.lon = from.longitude
        this.origin = origin

        val destination = RoutePlanningPoint()
        destination.buildingId = to.buildingId
        destination.floor = to.floor
        destination.lat = to.location.lat
        destination.lon = to.location.lon
        this.destination = destination

        val request = RoutePlanningRequest(origin, destination)
        request.setVehicle("foot")
        request.setToDoor(false)
        request.setLocale(LocaleHelper.getMapLangCode(requireContext()))
        routePlanning.route(request)

    }
    /**
     * Same request as the location version, but with no building check: both points come straight
     * from the POIs.
     */
    private fun searchPath(from:PoiInfo, to:PoiInfo)
    {
        searchMode = SearchMode.none
        val origin = RoutePlanningPoint()
        origin.buildingId = from.buildingId
        origin.floor = from.floor
        origin.lat = from.location.lat
        origin.lon = from.location.lon
        this.origin = origin

        val destination = RoutePlanningPoint()
        destination.buildingId = to.buildingId
        destination.floor = to.floor
        destination.lat = to.location.lat
        destination.lon = to.location.lon
        this.destination = destination

        val request = RoutePlanningRequest(origin, destination)
        request.setVehicle("foot")
        request.setToDoor(false)
        request.setLocale(LocaleHelper.getMapLangCode(requireContext()))
        routePlanning.route(request)

    }

    /**
     * Called by the host. It leaves searchMode as it is, so the picked POI fills the field of the
     * current mode, which is end unless the user has tapped start.
     */
    fun goSearch()
    {
        val input = SearchPoiInput()
        input.hideTapOnMap = true
        getPoi.launch(input)
    }

    /**
     * Returns false when no destination is set. Otherwise it hides the panels, removes the pin and
     * route, clears both ends and resets searchMode to end so the next pick becomes a new
     * destination, then returns true.
     */
    fun handleBack(): Boolean
    {
        if (endPoi != null)
        {
            llDirection?.visibility = View.INVISIBLE
            llStartEnd?.visibility = View.INVISIBLE
            bnRouteDetails?.visibility = View.INVISIBLE
            if (endMarker != null)
            {
                bramerelMap?.removeMarker(endMarker!!)
            }
            walkRouteOverlay?.removeFromMap()
            searchMode = SearchMode.end
            startPoi = null
            endPoi = null
            endMarker = null
            origin = null
            destination = null
            walkRouteOverlay = null
            return true
        }
        return false
    }

    /**
     * Ignores any result whose status is not 0 or that has no route data. It removes the pin, then
     * frames the start POI, or switches follow mode when the route starts from the user inside the
     * mall. It draws the route with the stored points, hides the POI panel and shows the details
     * button.
     */
    override fun onGetRoutePlanningResult(routePlanningResult: RoutePlanningResult?) {
        if (routePlanningResult?.status != 0 || routePlanningResult?.routeResponseDto == null)
        {
            return
        }
        if (endMarker != null)
        {
            bramerelMap?.removeMarker(endMarker!!)
            endMarker = null
        }

        if (startPoi != null)
        {
            zoomPoi(startPoi!!)
        }
        else if (currentLocation != null && currentLocation!!.building == MallConstraint.building)
        {
            bramerelMap!!.setFollowUserMode(2)
        }

        walkRouteOverlay = WalkRouteOverlay(requireContext(), mapboxMap, bramerelMap, routePlanningResult?.routeResponseDto, origin, destination, false)
        walkRouteOverlay!!.addToMap()
        llDirection?.visibility = View.INVISIBLE
        bnRouteDetails?.visibility = View.VISIBLE
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_indoor_map
    }

    /**
     * start and end choose the field a picked POI fills; none means a route was requested and
     * picks no longer fill fields.
     */
    enum class SearchMode
    {
        start,
        end,
        none
    }

    override fun onGetBuildingResult(buildingResult: BuildingResult?) {
    }

    /**
     * Floor buttons exist only outside toilet mode. The floors are added in reverse order, so a
     * list B1, 1F, 2F gives buttons 2F, 1F, B1 in that order. Each button switches to its floor
     * code and is kept in floorButtons so that it can be highlighted.
     */
    override fun onGetBuildingDetailResult(buildingDetailResult: BuildingDetailResult?) {
        if (showToiletVacancy)
        {
            return
        }
        val floors = buildingDetailResult?.indoorBuildingInfo?.floors
        if (floors != null)
        {
            for (floor in floors.reversed())
            {
                val button = LayoutInflater.from(context).inflate(R.layout.button_floor, null) as Button
                button.text = floor.code
                button.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(p0: View?) {
                        bramerelMap!!.switchFloor(floor.code)
                    }

                })
                llFloorButtons?.addView(button)
                floorButtons.add(button)
            }
            updateFloorButtons()
        }
    }

    /**
     * Detail results, from a map tap or the landing POI, are used only while searchMode is start
     * or end.
     */
    override fun onGetPoiDetailResult(poiDetailResult: PoiDetailResult?) {

        if (poiDetailResult != null && searchMode != SearchMode.none ) {
            val poi = poiDetailResult.poiInfo
            tapOnPoi(poi)
        }

    }

    override fun onGetPoiResult(poiResult: PoiResult?) {
    }

    override fun onGetPoiByOrientationResult(poiOrientationResult: PoiOrientationResult?) {
    }

    override fun onPoiCategoriesResult(poiCategoryResult: PoiCategoryResult?) {
    }

    /**
     * Any pending shop request is cancelled before a new one starts and in onDestroy.
     */
    var getShopDetailTask: ConnectionMgr.GeneralAsyncTask<ApiResponseObject.ShopDetailResponse>? = null
    private fun getShopDetail(poiId:String){
        getShopDetailTask?.cancel(true)

        // The request URL is built from the API language, the device id from preferences and the
        // POI id.
        val urlString = Configure.getShopDetailApiWithPoi(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(requireContext()), poiId)
        val class_reference = ApiResponseObject.ShopDetailResponse::class.java
        getShopDetailTask = ConnectionMgr.GeneralAsyncTask(urlString, null, class_reference, getShopDetailCallback)
        getShopDetailTask?.execute()
    }


    /**
     * A status-OK reply opens the shop page with the returned shop id. A failed reply shows its
     * error message as a toast when the message is not empty. A null reply shows nothing.
     */
    var getShopDetailCallback: ConnectionMgr.OnGettingDataDone<ApiResponseObject.ShopDetailResponse> = object : ConnectionMgr.OnGettingDataDone<ApiResponseObject.ShopDetailResponse> {
        override fun onSuccess(result: ApiResponseObject.ShopDetailResponse?) {
            if (result != null && result.isStatusOK) {
                val shopDetailIntent = Intent(requireContext(), ShopDetailActivity::class.java)
                shopDetailIntent.putExtra("bundle_shop_ID", result.data.shopId)
                startActivity(shopDetailIntent)
            }
            else
            {
                if (result?.errorMsg != null && result.errorMsg.length > 0)
                {
                    Toast.makeText(requireContext(), result.errorMsg, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Filled only by onGetBuildingDetailResult, and read by updateFloorButtons to set the
     * highlight.
     */
    var floorButtons: MutableList<Button> = arrayListOf<Button>()

    /**
     * Marks as selected only the button whose text equals the current floor code; for example, a
     * current floor of "2F" selects just the "2F" button.
     */
    private fun updateFloorButtons()
    {
        if (bramerelMap != null)
        {
            val s = bramerelMap!!.currentFloor
            for (button in floorButtons)
            {
                button.isSelected = button.text == s
            }
        }
    }
    /**
     * Stores the latest location, which may be null. The direction button and
     * onGetRoutePlanningResult read it to decide whether a route can start from the user.
     */
    override fun onIndoorLocationChange(location: IndoorLocation?) {
        currentLocation = location
    }

    /**
     * Provider start, stop, error and compass events are accepted but not used.
     */
    override fun onProviderStarted() {
    }

    override fun onProviderStopped() {
    }

    override fun onProviderError(errorInfo: ErrorInfo?) {
    }

    override fun onCompassChanged(angle: Float, sensorAccuracy: Int) {
    }
}
