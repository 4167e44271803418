package com.bramerel.positioning.positioning;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.room.RoomDatabase;

import com.bramerel.positioning.positioning.api.BramerelPositioningClient;
import com.bramerel.positioning.positioning.core.BramerelPositioningService;
import com.bramerel.positioning.sensing.BramerelSamplingService;
import com.bramerel.positioning.utils.cache.CacheDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import stubs.server.ReplacementServer;

/**
 * Plays Android's part for the positioning tests: the replacement server on loopback as the one
 * server setting, the permissions, sensors, Wi-Fi and location service the test feeds, and the two
 * services created and bound as the system would. Singletons of the SDK live for the process on a
 * device; Robolectric keeps classes loaded across tests, so they are cleared here.
 */
final class PositioningHost {
    static final String BUILDING = "f0a97eb7874f47e39a249e2306ff54a7";

    final Application app = RuntimeEnvironment.getApplication();
    final ReplacementServer server = ReplacementServer.start(0);
    final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    BramerelPositioningService positioningService;
    BramerelSamplingService samplingService;
    private final List<Service> created = new ArrayList<>();

    private final String previousBase;

    PositioningHost() {
        resetSingletons();
        previousBase = System.setProperty("server.base", server.baseUrl());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        // an installed app is signed (CognitoContext sends the certificate's SHA-1 to the token service)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02})};
        wifiManager.setWifiEnabled(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setGnssYearOfHardware(2020);
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_MAGNETIC_FIELD,
                Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_PRESSURE}) {
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
        }
    }

    /** Creates both services and answers their binds, as Android does for bindService(BIND_AUTO_CREATE). */
    PositioningHost services() {
        samplingService = bindable(BramerelSamplingService.class);
        positioningService = bindable(BramerelPositioningService.class);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BramerelSamplingService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        return this;
    }

    private <T extends Service> T bindable(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        created.add(service);
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        return service;
    }

    /** The access points the next Wi-Fi scan hears: MAC to RSSI. */
    void hear(Map<String, Integer> accessPoints) {
        List<ScanResult> results = new ArrayList<>();
        for (Map.Entry<String, Integer> ap : accessPoints.entrySet()) {
            ScanResult r = new ScanResult();
            r.BSSID = ap.getKey();
            r.SSID = "mall";
            r.level = ap.getValue();
            r.frequency = 2437;
            r.timestamp = SystemClock.elapsedRealtime() * 1000 + System.nanoTime() % 1000;
            results.add(r);
        }
        shadowOf(wifiManager).setScanResults(results);
    }

    /** The scan results broadcast, as the system sends it when a scan completes. */
    void scanCompleted() {
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /** Rotation vector events for a device lying flat with its top towards the heading (degrees). */
    void turnTo(float heading, int events) {
        double half = Math.toRadians(-heading) / 2;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        for (int i = 0; i < events; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(new float[]{0, 0, (float) Math.sin(half), (float) Math.cos(half)})
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
        }
    }

    /** One GNSS measurement event with the given C/N0 values (dB-Hz), one measurement each. */
    void gnss(double... cn0s) {
        List<GnssMeasurement> measurements = new ArrayList<>();
        for (double cn0 : cn0s) {
            GnssMeasurement m = new GnssMeasurement();
            m.setCn0DbHz(cn0);
            measurements.add(m);
        }
        shadowOf(locationManager).sendGnssMeasurementsEvent(new GnssMeasurementsEvent.Builder().setMeasurements(measurements).build());
    }

    /** A GPS fix, a second after the previous one (the location service drops fixes closer than the requested interval). */
    void gpsFix(double lat, double lon, float accuracy) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(l);
    }

    /**
     * Runs the main looper until the condition holds. The SDK's own threads (sampling pool, filter
     * and manager executors, timers, HTTP) run for real, so this waits for them, up to 15 s.
     */
    static void idleUntil(BooleanSupplier condition) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.nanoTime() > deadline) throw new AssertionError("condition not reached in 15 s");
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(5));
        }
    }

    /** Stops what a test left running (its manager, filters, timers and samplers), then the server. */
    void close() {
        for (Service service : created) {
            try {
                if (service instanceof BramerelPositioningService) ((BramerelPositioningService) service).stopPositioning();
                if (service instanceof BramerelSamplingService) ((BramerelSamplingService) service).stopAllSampling();
            } catch (RuntimeException alreadyStopped) {
                // a service the test never started, or stopped itself
            }
        }
        server.stop();
        if (previousBase == null) System.clearProperty("server.base");
        else System.setProperty("server.base", previousBase);
        resetSingletons();
    }

    /** Clears the process-wide instances of the SDK (and stops what they keep running). */
    static void resetSingletons() {
        Class<?>[] holders = {BramerelPositioningClient.class, SamplingServiceManager.class, CacheDatabase.class,
                BramerelPositioningService.class, BramerelSamplingService.class, WifiProvider.class, DirectionSensor.class,
                StepProvider.class, FusedGpsSensor.class, GnssSensor.class, GpsSensor.class, PressureSampler.class,
                AccelerometerSource.class, GravitySensor.class, GyroscopeSensor.class, MagneticFieldSensor.class,
                RotationProvider.class, GameRotationSensor.class, CellularSource.class, MotionStateSampler.class,
                PostureDetectorSampler.class, RotationVectorFusedSampler.class};
        try {
            for (Class<?> holder : holders) {
                for (Field f : holder.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
                    f.setAccessible(true);
                    Object value = f.get(null);
                    if (value instanceof SensorReading && ((SensorReading) value).isStarted()) ((SensorReading) value).stop();
                    if (value instanceof RoomDatabase) ((RoomDatabase) value).close();
                    if (value instanceof AtomicBoolean) ((AtomicBoolean) value).set(false);
                    else if (!Modifier.isFinal(f.getModifiers())) f.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
