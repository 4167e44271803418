/*
 * Reports the visible satellite set as GpsSatelliteReading objects through the GpsStatus listener.
 * start registers that listener together with a GPS location listener whose callbacks are all
 * empty, so readings come only from satellite-status events. stop removes both listeners and
 * reports onStopped. One process-wide instance is kept through getInstance, which overwrites its
 * accuracy on every call.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.bramerel.positioning.R;

public class GpsSensor extends SensorReading {
  public static volatile GpsSensor instance;
  public final GpsStatus.Listener gpsStatusListener;
  public final android.location.LocationListener locationListener;
  public final LocationManager locationManager;

  /**
   * A new accuracy takes effect only at the next start, because that is where it is read when
   * requesting updates.
   */
  public static GpsSensor getInstance(Context context, int accuracy) {
    if (instance == null) {
      synchronized (GpsSensor.class) {
        if (instance == null) {
          instance = new GpsSensor(context, accuracy);
        } else {
          instance.accuracy = accuracy;
        }
      }
    } else {
        instance.accuracy = accuracy;
    }

    return instance;
  }

  public GpsSensor(Context context, int accuracy) {
    super();
    // The lambda routes every GpsStatus event code to onGpsStatusChanged, which filters them.
    this.gpsStatusListener = (status) -> {
      this.onGpsStatusChanged(status);
    };
    // Every callback is empty, so location fixes from this request are discarded.
    this.locationListener = new LocationListener() {
      @Override
      public void onLocationChanged(Location location) {
      }

      @Override
      public void onProviderDisabled(String provider) {
      }

      @Override
      public void onProviderEnabled(String provider) {
      }

      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) {
      }
    };
    this.context = context;
    this.accuracy = accuracy;
    this.type = SensorType.GpsSatellite;
    // "location" is the string value of Context.LOCATION_SERVICE.
    this.locationManager = (LocationManager)context.getSystemService("location");
  }

  private void onGpsStatusChanged(int status) {
    // 4 is GpsStatus.GPS_EVENT_SATELLITE_STATUS
    if (status == 4) {
      // Passing null makes getGpsStatus return a new GpsStatus object rather than fill an existing
      // one. Its satellites are read at once and wrapped with the current time.
      android.location.GpsStatus gpsStatus = this.locationManager.getGpsStatus((android.location.GpsStatus)null);
      Iterable<GpsSatellite> gpsSatellites = gpsStatus.getSatellites();
      this.notifyReading(GpsSatelliteReading.newBuilder().timestamp(System.currentTimeMillis()).satellites(gpsSatellites).build());
    }

  }

  @Override
  public SensorType getType() {
    return this.type;
  }

  @Override
  public void start() {
    this.started = true;
    // Accuracy -1 disables the sensor: started is set, but nothing is registered and
    // onStarted is not called. Otherwise accuracy is the minimum time between updates in
    // milliseconds, with a 1 m minimum distance.
    if (this.accuracy != -1) {
      // Without fine location permission nothing is registered, started is cleared and
      // onStarted is not called.
      if (ActivityCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") != 0) {
        String message = this.context.getString(R.string.lacks_location_permission);
        this.started = false;
        return;
      } else {
        this.locationManager.addGpsStatusListener(this.gpsStatusListener);
        this.locationManager.requestLocationUpdates("gps", (long)this.accuracy, 1.0F, this.locationListener);
      }

      if (this.listener != null) {
        this.listener.onStarted(this.type);
      }
    }
  }

  /**
   * Removal and onStopped happen even when start() registered nothing.
   */
  @Override
  public void stop() {
    this.started = false;
    if (this.gpsStatusListener != null) {
      this.locationManager.removeGpsStatusListener(this.gpsStatusListener);
    }

    if (this.locationListener != null) {
      this.locationManager.removeUpdates(this.locationListener);
    }

    if (this.listener != null) {
      this.listener.onStopped(this.type);
    }

  }
}
