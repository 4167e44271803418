/*
 * STAND-IN for com.google.android.gms.location.LocationCallback
 * (com.google.android.gms:play-services-location).
 * Why: the real package is served, but without the Google Play services app (absent on the JVM
 * and under Robolectric) every call fails, so the project's own FusedLocationProviderClient feeds
 * this callback from android.location.LocationManager instead.
 * The parameter is deliberately not annotated: the app overrides it in Kotlin with a nullable
 * LocationResult?.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

  /** Called with each batch of new locations. Does nothing by default. */
  public void onLocationResult(LocationResult result) {
  }
}
