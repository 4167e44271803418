/*
 * STAND-IN for com.google.android.gms.location.FusedLocationProviderClient
 * (com.google.android.gms:play-services-location).
 * Why: the real package is served, but without the Google Play services app (absent on the JVM
 * and under Robolectric) every call fails (SERVICE_INVALID). This client hands on to the
 * platform's android.location.LocationManager instead, which Robolectric's ShadowLocationManager
 * serves and a test feeds:
 *  - getLastLocation(): the newest getLastKnownLocation() over the enabled providers, as a
 *    completed Task (result null when there is none);
 *  - requestLocationUpdates(request, callback, looper): one LocationListener per location
 *    provider (all of them but "passive", so a provider enabled later also counts), minimum time
 *    = the request's fastest interval, each fix handed to the callback as a one-location
 *    LocationResult on the given looper (null = the calling thread's looper);
 *  - removeLocationUpdates(callback): removes those listeners.
 * The Tasks are the real play-services-tasks ones. A SecurityException from LocationManager
 * (no location permission) is thrown to the caller, as the app's callers expect.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

  private final LocationManager locationManager;
  /** The listeners registered for each callback of this client. */
  private final Map<LocationCallback, List<ProviderListener>> registrations = new HashMap<>();

  FusedLocationProviderClient(Context context) {
    if (context == null) {
      throw new NullPointerException("context");
    }
    this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  /**
   * The most recent last-known location over the enabled providers (by fix time), or a null
   * result when no provider has one.
   */
  public Task<Location> getLastLocation() {
    Location best = null;
    if (locationManager != null) {
      for (String provider : locationManager.getProviders(true)) {
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null && (best == null || isNewer(location, best))) {
          best = location;
        }
      }
    }
    return Tasks.forResult(best);
  }

  private static boolean isNewer(Location a, Location b) {
    long na = a.getElapsedRealtimeNanos();
    long nb = b.getElapsedRealtimeNanos();
    if (na != 0L && nb != 0L) {
      return na > nb;
    }
    return a.getTime() > b.getTime();
  }

  /**
   * Starts delivering fixes to the callback on the looper (null: the calling thread's looper,
   * which must exist). A callback already registered here is registered anew with this request.
   */
  public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
    if (request == null) {
      throw new NullPointerException("request");
    }
    if (callback == null) {
      throw new NullPointerException("callback");
    }
    Looper target = looper != null ? looper : Looper.myLooper();
    if (target == null) {
      throw new IllegalStateException("No looper given and the calling thread has none");
    }
    if (locationManager == null) {
      return Tasks.forException(new IllegalStateException("No LocationManager in this context"));
    }
    removeLocationUpdates(callback);
    List<ProviderListener> listeners = new ArrayList<>();
    synchronized (registrations) {
      registrations.put(callback, listeners);
    }
    try {
      for (String provider : locationManager.getAllProviders()) {
        if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
          continue;
        }
        ProviderListener listener = new ProviderListener(callback);
        locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, listener, target);
        synchronized (registrations) {
          listeners.add(listener);
        }
      }
    } catch (RuntimeException e) {
      // Nothing stays half-registered (for example on a SecurityException).
      removeLocationUpdates(callback);
      throw e;
    }
    return Tasks.forResult(null);
  }

  /** Stops the deliveries to the callback; a callback not registered here is ignored. */
  public Task<Void> removeLocationUpdates(LocationCallback callback) {
    List<ProviderListener> listeners;
    synchronized (registrations) {
      listeners = registrations.remove(callback);
    }
    if (listeners != null) {
      for (ProviderListener listener : listeners) {
        listener.active = false;
        if (locationManager != null) {
          locationManager.removeUpdates(listener);
        }
      }
    }
    return Tasks.forResult(null);
  }

  /** Hands each fix of one provider to the callback while the registration stands. */
  private static final class ProviderListener implements LocationListener {
    private final LocationCallback callback;
    volatile boolean active = true;

    ProviderListener(LocationCallback callback) {
      this.callback = callback;
    }

    @Override
    public void onLocationChanged(Location location) {
      if (active && location != null) {
        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
      }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
  }
}
