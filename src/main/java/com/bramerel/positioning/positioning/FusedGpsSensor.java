/*
 * Delivers fused location fixes as GpsReading objects to the listener inherited from
 * SensorReading. start checks location permission, reports the cached last location if there is
 * one, and requests high-accuracy updates whose interval is the accuracy value in milliseconds.
 * stop only clears started and reports onStopped; the update callback unregisters itself the next
 * time it fires with started false. One process-wide instance is kept through getInstance.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.bramerel.positioning.R;

import java.util.Iterator;

public class FusedGpsSensor extends SensorReading {
  public static volatile FusedGpsSensor instance;
  public FusedLocationProviderClient fusedClient;
  public LocationCallback locationCallback;
  public LocationRequest locationRequest;

  /**
   * Creates the shared instance with double-checked locking. accuracy is overwritten only when
   * another thread created the instance between the two null checks, so a call that finds an
   * existing instance returns it with its accuracy unchanged.
   */
  public static FusedGpsSensor getInstance(Context context, int accuracy) {
    if (instance == null) {
      synchronized(FusedGpsSensor.class) {
        if (instance == null) {
          instance = new FusedGpsSensor(context, accuracy);
        } else {
          instance.accuracy = accuracy;
        }
      }
    }

    return instance;
  }

  public FusedGpsSensor(Context context, int accuracy) {
    super();
    this.context = context;
    this.accuracy = accuracy;
    this.type = SensorType.GPS;
    this.fusedClient = LocationServices.getFusedLocationProviderClient(context);
    this.locationRequest = LocationRequest.create();
    // 100 is LocationRequest.PRIORITY_HIGH_ACCURACY. The fastest interval is half the accuracy
    // using integer division; for example, 1001 ms gives 500 ms.
    this.locationRequest.setPriority(100);
    this.locationRequest.setInterval((long)accuracy);
    this.locationRequest.setFastestInterval((long)(accuracy / 2));
    this.locationCallback = new LocationCallback() {
      @Override
      public void onLocationResult(LocationResult locationResult) {
        if (locationResult == null) {
          return;
        }

        // Each non-null fix becomes its own reading, stamped with the current wall-clock time
        // rather than the fix time.
        Iterator iterator = locationResult.getLocations().iterator();

        while(iterator.hasNext()) {
          Location location = (Location)iterator.next();
          if (location != null) {
            FusedGpsSensor.this.notifyReading(GpsReading.builder().timestamp(System.currentTimeMillis()).location(location).build());
          }
        }

        // Updates keep arriving after stop(), so unregister here once stopped
        if (!FusedGpsSensor.this.started && FusedGpsSensor.this.fusedClient != null) {
          FusedGpsSensor.this.fusedClient.removeLocationUpdates(FusedGpsSensor.this.locationCallback);
        }

      }
    };
  }

  @Override
  public SensorType getType() {
    return this.type;
  }

  @Override
  public void start() {
    this.started = true;
    // Accuracy -1 disables the sensor: started is set, but nothing is requested and
    // onStarted is not called.
    if (this.accuracy != -1) {
      // 0 is PackageManager.PERMISSION_GRANTED, and either fine or coarse permission is enough
      // here.
      if (ActivityCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") == 0 || ActivityCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
        // When the provider has a last known location, it is reported through a success listener
        // in addition to the periodic updates.
        Task<Location> task = this.fusedClient.getLastLocation();
        task.addOnSuccessListener(new OnSuccessListener<Location>() {
          @Override
          public void onSuccess(Location location) {
            if (location != null) {
              FusedGpsSensor.this.notifyReading(GpsReading.builder().timestamp(System.currentTimeMillis()).location(location).build());
            }

          }
        });
        this.fusedClient.requestLocationUpdates(this.locationRequest, this.locationCallback, (Looper)null);
      } else {
        // Without permission, a warning is logged, started is left false and onStarted is skipped.
        String message = this.context.getString(R.string.lacks_location_permission);
        Log.w("FusedGpsSensor", message);
        this.started = false;
        return;
      }

      if (this.listener != null) {
        this.listener.onStarted(this.type);
      }
    }
  }

  /**
   * Updates are not removed here; the callback removes them once it sees started is false.
   * onStopped fires whether or not start() requested anything.
   */
  @Override
  public void stop() {
    this.started = false;
    if (this.listener != null) {
      this.listener.onStopped(this.type);
    }

  }
}
