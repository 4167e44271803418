/*
 * STAND-IN for com.google.android.gms.location.LocationServices
 * (com.google.android.gms:play-services-location).
 * Why: the real package is served, but without the Google Play services app (absent on the JVM
 * and under Robolectric) every call fails; this entry point hands out the project's own
 * FusedLocationProviderClient, which reads android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

public final class LocationServices {

  private LocationServices() {
  }

  public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
    return new FusedLocationProviderClient(activity);
  }

  public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
    return new FusedLocationProviderClient(context);
  }
}
