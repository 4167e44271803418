/*
 * Asks for fine location permission and reports the outcome through two open hooks that subclasses
 * override. checkLocation() calls the granted hook at once, or requests the permission, or, once
 * the user has refused, skips asking and calls the denied hook. onRequestPermissionsResult feeds
 * the user's answer back into the same two hooks.
 */
package com.oblalio.android.base

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

open class BaseLocationActivity : BaseActivity() {
    /**
     * Set in onCreate, so reading it earlier throws.
     */
    lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Held only in memory and never cleared here, so a recreated activity asks again.
     */
    var permissionRejected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    open fun handleLocationPermissionGranted() {

    }

    open fun handleNoLocationPermissionGranted() {

    }

    fun checkLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRejected)
                // 101 is the location permission request code
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 101)
            else
                handleNoLocationPermissionGranted()
        } else {
            handleLocationPermissionGranted()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode) {
            101 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleLocationPermissionGranted()
                } else {
                    permissionRejected = true
                    handleNoLocationPermissionGranted()
                }
                return
            }
        }
    }
}
