/*
 * Static helpers that query device services for network, GNSS, Wi-Fi and location state. Most
 * fetch their service through SystemServiceUtils and return a fixed answer, such as null, false or
 * a code, when the service is missing.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.bramerel.positioning.positioning.model.state.GpsState;

import java.util.List;

public class DeviceStateUtils {

    /**
     * Reads SDK_INT, and if that access throws, parses the string SDK field instead.
     */
    public static int getSdkVersion() {
        int sdkVersion;
        try {
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (Throwable e) {
            sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        }
        return sdkVersion;
    }

    /**
     * Null when the connectivity service cannot be obtained. Otherwise it returns what the manager
     * reports, which is null with no active network.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) SystemServiceUtils.getSystemService(context,Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        } else {
        return cm.getActiveNetworkInfo();
    }
    }

    /**
     * False for a null context or no active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            NetworkInfo networkInfo = getActiveNetworkInfo(context);
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }


    /**
     * Only on API 24 and later, it asks LocationManager for its GNSS hardware year through
     * reflection and treats any non-zero year as support. Any exception leaves the year at 0, so
     * the result is false, as on older versions.
     */
    public static boolean isGnssSupported(Context context){
        boolean isSupportGnss = false;
        if (Build.VERSION.SDK_INT  >=  Build.VERSION_CODES.N){
            LocationManager locationManager = (LocationManager) SystemServiceUtils.getSystemService(context,Context.LOCATION_SERVICE);
            int gnssYearOfHardware = 0;
            try {
                gnssYearOfHardware = ReflectionUtils.invokeIntMethod(locationManager,"getGnssYearOfHardware");
            } catch (Exception e) {

            }
            isSupportGnss = gnssYearOfHardware != 0;
            new StringBuilder().append("isSupportGnss: ").append(isSupportGnss).toString();
        }
        return isSupportGnss;
    }


    /**
     * Int codes: 2 when hasPermission is true for either Wi-Fi permission, 1 with no WifiManager,
     * 0 when scanning is possible or enabling Wi-Fi succeeds, and 3 otherwise.
     */
    public static int getWifiState(Context context) {
        if (hasPermission(context, android.Manifest.permission.ACCESS_WIFI_STATE)
                || hasPermission(context, android.Manifest.permission.CHANGE_WIFI_STATE)){
            return 2;
        }
        WifiManager wifiManager =
                (WifiManager) SystemServiceUtils.getSystemService(context,Context.WIFI_SERVICE);
        boolean canScan;
        if (wifiManager == null) {
            return 1;
        }
        canScan = wifiManager.isWifiEnabled();
        // With Wi-Fi off, API 18 and later can still scan in scan-always mode. That mode is
        // checked before setWifiEnabled is tried.
        if (!canScan && getSdkVersion() >= 18) {
            canScan = wifiManager.isScanAlwaysAvailable();
        }
        return canScan || wifiManager.setWifiEnabled(true) ? 0 : 3;
    }

    /**
     * Checks run in order: missing service or GPS provider, then the API 23+ permission test, then
     * provider state. A SecurityException anywhere maps to GPS_NO_GPS_PERMISSION.
     */
    public static GpsState getGpsState(Context context) {
        try{
            LocationManager locManager = (LocationManager)SystemServiceUtils.getSystemService(context,Context.LOCATION_SERVICE);
            if (locManager == null) {
                return GpsState.GPS_NO_GPS_PROVIDER;
            }
            List<String> providers = locManager.getAllProviders();
            if (providers.size() == 0 || !providers.contains(LocationManager.GPS_PROVIDER)) {
                return GpsState.GPS_NO_GPS_PROVIDER;
            }
            if (getSdkVersion() >= 23
                    && (hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    || hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION))) {
                return GpsState.GPS_NO_GPS_PERMISSION;
            }
            // Below API 19 only the GPS provider's enabled flag decides the state.
            if (getSdkVersion() < 19) {
                boolean gpsEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!gpsEnabled) {
                    return GpsState.GPS_OFF;
                } else {
                    return GpsState.GPS_HIGH_ACCURACY;
                }

            }
            // Defaults to off when the setting is absent. Any other unlisted mode, such as high
            // accuracy, maps to GPS_HIGH_ACCURACY.
            int locationMode =
                    Settings.Secure.getInt(
                            context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                return GpsState.GPS_OFF;
            } else if (locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
                return GpsState.GPS_MODE_SAVING;
            } else if (locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
                return GpsState.GPS_SENSORS_ONLY;
            } else {
                return GpsState.GPS_HIGH_ACCURACY;
            }
        } catch (SecurityException e) {
            return GpsState.GPS_NO_GPS_PERMISSION;
        }
    }

    /**
     * 检测权限
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_DENIED;
    }
}
