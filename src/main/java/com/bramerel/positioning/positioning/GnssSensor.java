/*
 * Forwards raw GNSS measurement batches to the inherited listener as GnssReading objects. The
 * measurements callback is created and registered only on API 24 and above. Below that, start and
 * stop just flip started and never report onStarted or onStopped. Each batch is copied into a new
 * list and stamped with the current time.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.location.GnssMeasurementsEvent;
import android.location.LocationManager;
import android.os.Build;

import java.util.ArrayList;

public class GnssSensor extends SensorReading {
  public static volatile GnssSensor instance;
  public final LocationManager locationManager;
  public GnssMeasurementsEvent.Callback gnssCallback;

  public GnssSensor(Context context, int accuracy) {
    super();
    this.context = context;
    this.accuracy = accuracy;
    this.type = SensorType.Gnss;
    this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    this.createCallback();
  }

  /**
   * Unlike FusedGpsSensor, this overwrites the accuracy of an existing instance with the caller's
   * value on every call.
   */
  public static GnssSensor getInstance(Context context, int accuracy) {
    if (instance == null) {
      synchronized (GnssSensor.class) {
        if (instance == null) {
          instance = new GnssSensor(context, accuracy);
        } else {
          instance.accuracy = accuracy;
        }
      }
    } else {
        instance.accuracy = accuracy;
    }

    return instance;
  }

  @Override
  public SensorType getType() {
    return SensorType.Gnss;
  }

  @Override
  public void start() {
    this.started = true;
    if (Build.VERSION.SDK_INT >= 24) {
      locationManager.registerGnssMeasurementsCallback(this.gnssCallback);
      if (this.listener != null) {
        this.listener.onStarted(this.type);
      }
    }

  }

  @Override
  public void stop() {
    this.started = false;
    if (Build.VERSION.SDK_INT >= 24) {
      locationManager.unregisterGnssMeasurementsCallback(this.gnssCallback);
      if (this.listener != null) {
        this.listener.onStopped(this.type);
      }
    }
  }

  public final void createCallback() {
    if (Build.VERSION.SDK_INT >= 24) {
      this.gnssCallback = new GnssMeasurementsEvent.Callback() {
        @Override
        public void onGnssMeasurementsReceived(GnssMeasurementsEvent gnssMeasurementsEvent) {
          // getMeasurements is copied into a new ArrayList, so the reading holds its own list.
          notifyReading(
              GnssReading.builder()
                  .timestamp(System.currentTimeMillis())
                  .gnssMeasurements(new ArrayList<>(gnssMeasurementsEvent.getMeasurements()))
                  .build()
          );
        }
      };
    }
  }
}
