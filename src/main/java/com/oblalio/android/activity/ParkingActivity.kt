/*
 * Hosts the parking section: four tab buttons in a subheader swap fragments into fl_content, and
 * extras on the launch intent choose the starting tab. onClick handles other views by id. Those
 * clicks open offer details, start the QR scanner, or set whichMall and call checkLocation. A
 * single-shot location update is tracked in activeLocationCallback so that a newer request, or
 * onDestroy, can remove a pending one. Its result feeds handleDirection, which starts directions
 * for the chosen car park. Activity results are handed to whichever fragment is in fl_content.
 */
package com.oblalio.android.activity

import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.FirebaseAnalyticsHelper
import com.oblalio.android.R
import com.oblalio.android.base.BaseFragment
import com.oblalio.android.base.BaseLocationActivity
import com.oblalio.android.fragment.WebviewFragment
import com.oblalio.android.fragment.parking.ParkingCarVacancyFragment
import com.oblalio.android.fragment.parking.ParkingMyCarFragment
import com.oblalio.android.fragment.parking.ParkingOffersFragment

class ParkingActivity : BaseLocationActivity(), View.OnClickListener {
    var btnInfo: Button? = null
    var btnOffer: Button? = null
    var btnVacancy: Button? = null
    var btnMyCar: Button? = null
    var dialog: Dialog? = null
    /**
     * Car park number read by handleDirection: 1 and 2 select their own helpers, and any other
     * value selects the third.
     */
    var whichMall = 1
    /**
     * Holds the single-shot callback while it is registered, so it can be removed before a new
     * request or on destroy. It is null when nothing is pending.
     */
    private var activeLocationCallback: LocationCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(resources.getString(R.string.menu_parking))

        val view: View =
            LayoutInflater.from(this).inflate(R.layout.layout_activity_parking_subheader, null)
        flSubHeader?.addView(view)
        flSubHeader?.visibility = View.VISIBLE

        btnInfo = view.findViewById(R.id.btn_parking_info)
        btnOffer = view.findViewById(R.id.btn_parking_offers)
        btnVacancy = view.findViewById(R.id.btn_parking_vacancy)
        btnMyCar = view.findViewById(R.id.btn_parking_my_car)
        // Each tab ignores taps while it is already selected, so tapping the current tab neither
        // reloads its fragment nor logs the section again.
        btnInfo?.setOnClickListener { v ->
            if (!v.isSelected) {
                showParkingInfo()
            }
        }
        btnOffer?.setOnClickListener { v ->
            if (!v.isSelected) {
                showParkingOffer()
            }
        }
        btnVacancy?.setOnClickListener { v ->
            if (!v.isSelected) {
                showCarVacancy()
            }
        }
        btnMyCar?.setOnClickListener { v ->
            if (!v.isSelected) {
                showMyCar()
            }
        }
        // Extras are checked in order, so "parking" wins if both flags are true. With neither
        // flag, the info tab is shown.
        if (intent.getBooleanExtra("parking", false)) {
            showCarVacancy()
        } else if (intent.getBooleanExtra("parking_hour_reminder", false)) {
            showMyCar()
        } else {
            showParkingInfo()
        }
    }

    /**
     * The first delivered update calls handleDirection with that result's last location, on the
     * looper of the calling thread, and then the updates are removed.
     */
    override fun handleLocationPermissionGranted() {
        try {
            fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                // The last known location is not used here
            }
            val locationRequest = LocationRequest()
            // The callback removes itself after its first result, so these intervals only bound
            // how soon that single result may arrive.
            locationRequest.interval = 10.toLong()
            locationRequest.fastestInterval = 10.toLong()
            locationRequest.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            val locationCallback: LocationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult?) {
                    super.onLocationResult(locationResult)
                    // The update is removed and the field cleared before handleDirection runs, so
                    // updates stop after this one and onDestroy has nothing left to remove.
                    fusedLocationClient.removeLocationUpdates(this)
                    activeLocationCallback = null
                    handleDirection(locationResult!!.lastLocation)
                }
            }
            // Any earlier pending callback is removed first, so repeated taps leave at most one
            // registered.
            activeLocationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
            activeLocationCallback = locationCallback
            fusedLocationClient.requestLocationUpdates(
                locationRequest, locationCallback,
                Looper.myLooper()
            )
        } catch (e: SecurityException) {
            e.printStackTrace()
            handleNoLocationPermissionGranted()
        }
    }

    override fun handleNoLocationPermissionGranted() {
        handleDirection(null)
    }

    // Within 25 km of Hong Kong (or without a location) Google Maps is used, otherwise Baidu Map
    fun handleDirection(loc: Location?) {
        // Starts as true so that a null location takes the first branch. For example, a location
        // 30 km away gives a distanceTo of 30000 metres; that is over 25000, so the second set of
        // helpers gets its coordinates.
        var isWithinRange = true
        if (loc != null) {
            val mapCheck = Location("HK")
            mapCheck.latitude = AppConstants.locationHK[0]
            mapCheck.longitude = AppConstants.locationHK[1]
            val distance = mapCheck.distanceTo(loc)
            if (distance > 25000) {
                isWithinRange = false
            }
        }
        if (isWithinRange) {
            if (whichMall == 1) {
                Configure.startGoogleDirectionForParkingOC1(this)
            } else if (whichMall == 2) {
                Configure.startGoogleDirectionForParkingOC2(this)
            } else {
                Configure.startGoogleDirectionForParkingOC3(this)
            }
        } else {
            // Here loc is never null, because isWithinRange only becomes false inside the loc !=
            // null check.
            if (whichMall == 1) {
                Configure.startBaiduMapDirectionForParkingOC1(
                    this, loc?.latitude.toString(),
                    loc?.longitude?.toString()
                )
            } else if (whichMall == 2) {
                Configure.startBaiduMapDirectionForParkingOC2(
                    this, loc?.latitude.toString(),
                    loc?.longitude?.toString()
                )
            } else {
                Configure.startBaiduMapDirectionForParkingOC3(
                    this, loc?.latitude.toString(),
                    loc?.longitude?.toString()
                )
            }
        }
    }

    /**
     * Every show method calls this before selecting its own button, so one tab stays selected at a
     * time.
     */
    fun deSelectAll() {
        btnInfo?.isSelected = false
        btnVacancy?.isSelected = false
        btnOffer?.isSelected = false
        btnMyCar?.isSelected = false
    }

    /**
     * Each show method follows the same order: log the section, update the tab selection, then
     * replace the content fragment.
     */
    private fun showParkingInfo() {
        FirebaseAnalyticsHelper.getInstance()
            .logSectionSelected(FirebaseAnalyticsHelper.Companion.SECTION_Parking_Info)

        deSelectAll()
        btnInfo?.isSelected = true
        startParkingInfoFragment()
    }

    private fun showParkingOffer() {
        FirebaseAnalyticsHelper.getInstance()
            .logSectionSelected(FirebaseAnalyticsHelper.Companion.SECTION_Parking_Offers)

        deSelectAll()
        btnOffer?.isSelected = true
        startParkingOfferFragment()
    }

    private fun showCarVacancy() {
        FirebaseAnalyticsHelper.getInstance()
            .logSectionSelected(FirebaseAnalyticsHelper.Companion.SECTION_Car_Vacancy)

        deSelectAll()
        btnVacancy?.isSelected = true
        startCarVacancyFragment()
    }

    private fun showMyCar() {
        FirebaseAnalyticsHelper.getInstance()
            .logSectionSelected(FirebaseAnalyticsHelper.Companion.SECTION_MyCar)

        deSelectAll()
        btnMyCar?.isSelected = true
        startMyCarFragment()
    }

    private fun startParkingInfoFragment() {
        val bf = WebviewFragment.newInstance(Configure.getParkingInfoURL())
        // Replacing into fl_content drops the previous tab's fragment, and onActivityResult later
        // looks up whatever fragment is there.
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, bf).commit()
    }

    private fun startParkingOfferFragment() {
        val bf = ParkingOffersFragment.newInstance(null)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, bf).commit()
    }

    private fun startCarVacancyFragment() {
        val bf = ParkingCarVacancyFragment.newInstance(null)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, bf).commit()
    }

    private fun startMyCarFragment() {
        var bf = ParkingMyCarFragment.newInstance(null)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, bf).commit()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Offer items carry the offer ID as a String tag and a tracking name under
            // tag_tracking_name. Both are read with casts.
            R.id.ll_item_container -> {
                val b = Bundle()
                val offerID = v!!.tag as String
                b.putString("bundle_parking_offer_ID", offerID)
                val intent = Intent(this, ParkingOfferDetailActivity::class.java)
                intent.putExtras(b)
                startActivity(intent)

                FirebaseAnalyticsHelper.getInstance().logClickEvent(
                    FirebaseAnalyticsHelper.EVENT_Parking_Offers,
                    v.getTag(R.id.tag_tracking_name) as String
                )
            }
            R.id.ll_pin_type2, R.id.ll_pin_type1 -> {
                // These pins carry the car park number as an Int tag, and a click on a pin without
                // a tag is ignored.
                if (v?.tag != null) {
                    whichMall = v!!.tag as Int
                    checkLocation()
                }
            }

            R.id.ll_pin_carpark1 -> {
                // whichMall is set before checkLocation so that any later handleDirection call
                // targets this car park.
                whichMall = 1
                checkLocation()
            }
            R.id.ll_pin_carpark2 -> {
                whichMall = 2
                checkLocation()
            }
            R.id.ll_pin_carpark3 -> {
                whichMall = 3
                checkLocation()
            }
            R.id.btn_parking_scan_qrcode -> {

                FirebaseAnalyticsHelper.getInstance().logClickEvent(
                    FirebaseAnalyticsHelper.EVENT_Parking_My_Car,
                    FirebaseAnalyticsHelper.BUTTON_Car_ScanLocation
                )

                val intent = Intent(this@ParkingActivity, QRCodeScannerActivity::class.java)
                // The scan result returns through onActivityResult, which passes request code 311
                // on to the current fragment.
                startActivityForResult(intent, 311)
            }
            R.id.btn_parking_octopus_confirm -> {

                FirebaseAnalyticsHelper.getInstance().logClickEvent(
                    FirebaseAnalyticsHelper.EVENT_Parking_My_Car,
                    FirebaseAnalyticsHelper.BUTTON_Confirm
                )
            }
            R.id.btn_direction -> {
                // A direction button without a tag returns at once, and otherwise its tag is read
                // as a String.
                if (v?.tag == null) {
                    return
                }
                val lat = v!!.tag as String
            }
        }
    }

    override fun onDestroy() {
        // Removing a still-pending callback here stops a location result from being delivered
        // after the activity is destroyed.
        activeLocationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        activeLocationCallback = null
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result, whatever its request code, goes to the fragment in fl_content, and the
        // cast expects that fragment to be a BaseFragment.
        val bf = supportFragmentManager.findFragmentById(R.id.fl_content) as BaseFragment
        bf.onActivityResult(requestCode, resultCode, data)
    }
}
