/*
 * Shows a transport screen: a row of section buttons sits above a content area, and each button
 * swaps its own fragment into fl_content. Taps go through the show methods, which log the section
 * to analytics, clear every button's selection, select one button and replace the fragment; the
 * bus section is shown first. The activity is also the click listener for views that pass it in,
 * including the call-taxi dialog, and it dispatches those clicks by view id. The direction button
 * asks for one location fix through the inherited location client, and handleDirection picks
 * between two direction launchers by distance from a fixed point.
 */
package com.oblalio.android.activity

import android.app.Dialog
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.FirebaseAnalyticsHelper
import com.oblalio.android.MallConfigure
import com.oblalio.android.R
import com.oblalio.android.Utility
import com.oblalio.android.base.BaseLocationActivity
import com.oblalio.android.fragment.WebviewFragment
import com.oblalio.android.fragment.transportation.CrossBorderFragment
import com.oblalio.android.fragment.transportation.MTRFragment
import com.oblalio.android.fragment.transportation.TaxiFragment

class TransportationActivity : BaseLocationActivity(), View.OnClickListener {

    /**
     * Set in onCreate from the sub header; every later access uses safe calls, so a missing view
     * id only disables that button.
     */
    var btnMTR: Button? = null

    var btnBus: Button? = null

    var btnMiniBus: Button? = null

    var btnTaxi: Button? = null

    var btnCrossBorder: Button? = null

    /**
     * The call-taxi dialog last shown, if any; showCallTaxiDialog dismisses it before building a
     * new one, so at most one stays open.
     */
    var dialog: Dialog? = null

    /**
     * The outstanding one-shot location callback, kept so it can be removed when a new request
     * starts or the activity is destroyed; null when no request is pending.
     */
    private var locationCallback: LocationCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val titleString = resources.getString(R.string.menu_transport)
        setTitle(titleString)

        // Sub header holding the transport section buttons
        val inflater = LayoutInflater.from(this)
        // Inflated without a parent and added by hand; if flSubHeader from the base activity is
        // null, the buttons still bind but are never displayed.
        val layoutView = inflater.inflate(R.layout.layout_activity_transportation_subheader, null)
        flSubHeader?.addView(layoutView)
        flSubHeader?.visibility = View.VISIBLE

        // Bind Button
        btnMTR = layoutView.findViewById(R.id.btn_transport_mtr)

        btnBus = layoutView.findViewById(R.id.btn_transport_bus)

        btnMiniBus = layoutView.findViewById(R.id.btn_transport_minibus)

        btnTaxi = layoutView.findViewById(R.id.btn_transport_taxi)

        btnCrossBorder = layoutView.findViewById(R.id.btn_transport_cross_border)

        // Configuration flags hide these two sections; their click listeners are still set, but a
        // GONE view cannot be tapped.
        if (!MallConfigure.Layout_Transport_taxiCam) {
            btnTaxi?.visibility = View.GONE
        }
        if (!MallConfigure.Layout_Transport_CrossBorderBus) {
            btnCrossBorder?.visibility = View.GONE
        }
        // Landing
        showBus()


        // Each handler ignores taps on the button that is already selected, so reselecting a
        // section neither rebuilds its fragment nor logs it again.
        btnMTR?.setOnClickListener { v ->
            if (!v.isSelected) {
                showMTR()
            }
        }

        btnBus?.setOnClickListener { v ->
            if (!v.isSelected) {
                showBus()
            }
        }

        btnMiniBus?.setOnClickListener { v ->
            if (!v.isSelected) {
                showMiniBus()
            }
        }

        btnTaxi?.setOnClickListener { v ->
            if (!v.isSelected) {
                showTaxi()
            }
        }

        btnCrossBorder?.setOnClickListener { v ->
            if (!v.isSelected) {
                showCrossborder()
            }
        }
    }

    /**
     * Any view that registers this activity as its listener ends up here; a null view or an
     * unknown id matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_call_taxi ->
                showCallTaxiDialog()
            // Each taxi button passes a different package id to the same Utility call; the dialog
            // stays open afterwards.
            R.id.btn_taxi_1 ->
                Utility.launchAppOrDownloadAppWithId("br.com.easytaxi", this)
            R.id.btn_taxi_2 ->
                Utility.launchAppOrDownloadAppWithId("com.cornermation.calltaxi", this)
            R.id.btn_taxi_3 ->
                Utility.launchAppOrDownloadAppWithId("com.sdu.didi.psnger", this)
            // checkLocation is inherited; the permission hooks below are where the result
            // continues.
            R.id.btn_direction ->
                checkLocation()
            R.id.btn_direction_cb ->
                try {
                    val ss = arrayOf("FA_OC1_ID7_1", "CB_OC1_G_1")
                } catch (e: Exception) {
                }
        }
    }

    override fun handleLocationPermissionGranted() {
        try {
            fusedLocationClient.lastLocation.addOnSuccessListener { }

            // Interval values are in milliseconds. The first update stops further updates and
            // calls handleDirection, which opens a directions screen.
            val request = LocationRequest()
            request.interval = 10
            request.fastestInterval = 10
            request.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            // Removing any earlier request first means repeated direction taps leave at most one
            // callback registered.
            locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
            val callback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult?) {
                    super.onLocationResult(locationResult)
                    // Unregistering on the first result makes the request one-shot.
                    fusedLocationClient.removeLocationUpdates(this)
                    // The field is cleared only while it still points at this callback, so a newer
                    // request started in the meantime keeps its reference for later removal.
                    if (locationCallback === this) {
                        locationCallback = null
                    }
                    handleDirection(locationResult!!.lastLocation)
                }
            }
            locationCallback = callback
            // Looper.myLooper() delivers results on the looper of the thread making this call.
            fusedLocationClient.requestLocationUpdates(request,
                    callback,
                    Looper.myLooper())
        } catch (e: SecurityException) {
            // Missing permission at request time falls back to the no-location path, so a
            // directions screen still opens.
            e.printStackTrace()
            handleNoLocationPermissionGranted()
        }

    }

    override fun handleNoLocationPermissionGranted() {
        // A null location always sends handleDirection to the launcher that takes no coordinates.
        handleDirection(null)
    }

    override fun onDestroy() {
        // Pending updates are removed here so a late result cannot open a directions screen from a
        // destroyed activity.
        locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        locationCallback = null
        super.onDestroy()
    }

    /**
     * Reference point is AppConstants.locationHK, with latitude at index 0 and longitude at index
     * 1. For example, a fix 30000 m away passes the 25000 check and opens the first launcher with
     * the device coordinates as strings, while a fix 5000 m away, or no fix, opens the second
     * launcher without coordinates.
     */
    fun handleDirection(loc: Location?) {
        if (loc != null) {
            val locHK = Location("HK")
            locHK.latitude = AppConstants.locationHK[0]
            locHK.longitude = AppConstants.locationHK[1]
            // distanceTo returns meters, which matches the 25000 threshold below.
            var distance = locHK.distanceTo(loc)
            // more than 25 km from Hong Kong: use Baidu Maps
            if (distance > 25000) {
                Configure.startBaiduMapDirectionForParkingOC1(this, loc.latitude.toString(), loc.longitude.toString())
                return
            }
            else {
                Configure.startGoogleDirectionForParkingOC1(this)
                return
            }
        }
        else {
            Configure.startGoogleDirectionForParkingOC1(this)
            return
        }
    }

    private fun showCallTaxiDialog() {
        dialog?.dismiss()
        dialog = Dialog(this)
        val inflater = LayoutInflater.from(this)
        val rootView = inflater.inflate(R.layout.dialog_call_taxi, null)

        // Only close dismisses the dialog; the three taxi buttons route to onClick on this
        // activity.
        rootView.findViewById<ImageView>(R.id.iv_dialog_close)?.setOnClickListener { dialog?.dismiss() }
        rootView.findViewById<ImageView>(R.id.btn_taxi_1)?.setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.btn_taxi_2)?.setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.btn_taxi_3)?.setOnClickListener(this)

        dialog?.setContentView(rootView)
        dialog?.show()
    }

    /**
     * All five buttons are cleared, hidden ones too, so exactly one is selected after each show
     * call.
     */
    fun deSelectAll() {
        btnMTR?.isSelected = false
        btnBus?.isSelected = false
        btnMiniBus?.isSelected = false
        btnTaxi?.isSelected = false
        btnCrossBorder?.isSelected = false
    }

    fun showMTR() {
        FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_MTR)
        deSelectAll()
        btnMTR?.isSelected = true
        startMTRFragment()
    }

    /**
     * The landing section; onCreate calls it before any button listener is attached.
     */
    private fun showBus() {
        FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Bus)
        deSelectAll()
        btnBus?.isSelected = true
        startBusFragment()
    }

    private fun showMiniBus() {
        FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Minibus)
        deSelectAll()
        btnMiniBus?.isSelected = true
        startMiniBusFragment()
    }

    private fun showTaxi() {
        FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Taxi)
        deSelectAll()
        btnTaxi?.isSelected = true
        startTaxiFragment()
    }

    private fun showCrossborder() {
        FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_CrossBorderBus)
        deSelectAll()
        btnCrossBorder?.isSelected = true
        startCrossBorderFragment()
    }

    /**
     * Start Fragments
     */

    private fun startMTRFragment() {
        val mtr = MTRFragment.newInstance(null)
        // replace discards whatever is in fl_content, and nothing is added to the back stack, so
        // Back leaves the activity instead of returning to the previous section.
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, mtr).commit()
    }

    private fun startBusFragment() {
        val bus = WebviewFragment.newInstance(Configure.getTransportBus())
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, bus).commit()
    }

    private fun startMiniBusFragment() {
        val minibus = WebviewFragment.newInstance(Configure.getTransportMiniBus())
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, minibus).commit()
    }

    private fun startTaxiFragment() {
        val taxi = TaxiFragment.newInstance(null)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, taxi).commit()
    }

    private fun startCrossBorderFragment() {
        // Only the OC mall gets the native cross-border fragment; every other mall loads
        // Configure.getCrossBorderBus in a web view fragment.
        if (MallConfigure.mallName == Configure.Mall.OC) {
            val crossBorder = CrossBorderFragment.newInstance(null)
            supportFragmentManager.beginTransaction().replace(R.id.fl_content, crossBorder).commit()
        }else{
            val crossBorder = WebviewFragment.newInstance(Configure.getCrossBorderBus())
            supportFragmentManager.beginTransaction().replace(R.id.fl_content, crossBorder).commit()
        }

    }

}
