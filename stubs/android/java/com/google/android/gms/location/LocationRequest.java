/*
 * STAND-IN for com.google.android.gms.location.LocationRequest
 * (com.google.android.gms:play-services-location).
 * Why: the real package is served, but without the Google Play services app (absent on the JVM
 * and under Robolectric) every call fails; the project's own FusedLocationProviderClient turns
 * this request into android.location.LocationManager requests.
 * Members are the ones the app uses: the no-arg constructor, create(), interval, fastestInterval,
 * priority and the two PRIORITY_ constants it names. The setters return void so that Kotlin sees
 * plain properties (request.interval = 10).
 */
package com.google.android.gms.location;

public final class LocationRequest {

  /** The most accurate fixes (satellite and network), at the most power. */
  public static final int PRIORITY_HIGH_ACCURACY = 100;
  /** Fixes of block-level accuracy (network first), at moderate power. */
  public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

  private static final long DEFAULT_INTERVAL_MS = 60L * 60L * 1000L;

  private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
  private long intervalMillis = DEFAULT_INTERVAL_MS;
  /** -1 until set: then it follows the interval. */
  private long fastestIntervalMillis = -1L;

  public LocationRequest() {
  }

  public static LocationRequest create() {
    return new LocationRequest();
  }

  public int getPriority() {
    return priority;
  }

  /** One of the PRIORITY_ constants; any other value is refused. */
  public void setPriority(int priority) {
    if (priority != PRIORITY_HIGH_ACCURACY && priority != PRIORITY_BALANCED_POWER_ACCURACY) {
      throw new IllegalArgumentException("invalid priority: " + priority);
    }
    this.priority = priority;
  }

  /** The wished time between fixes, in milliseconds. */
  public long getInterval() {
    return intervalMillis;
  }

  public void setInterval(long millis) {
    if (millis < 0) {
      throw new IllegalArgumentException("interval must be >= 0: " + millis);
    }
    this.intervalMillis = millis;
  }

  /**
   * The shortest time between two deliveries, in milliseconds; the interval until set, and never
   * more than the interval.
   */
  public long getFastestInterval() {
    if (fastestIntervalMillis < 0) {
      return intervalMillis;
    }
    return Math.min(fastestIntervalMillis, intervalMillis);
  }

  public void setFastestInterval(long millis) {
    if (millis < 0) {
      throw new IllegalArgumentException("fastest interval must be >= 0: " + millis);
    }
    this.fastestIntervalMillis = millis;
  }

  @Override
  public String toString() {
    return "LocationRequest{priority=" + priority + ", interval=" + intervalMillis
        + "ms, fastestInterval=" + getFastestInterval() + "ms}";
  }
}
