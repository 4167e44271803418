/*
 * Runs the device's sensor samplers behind a bound Android service. Clients bind to get this
 * instance, register each SensorType they need, and then start and stop sampling by type.
 * registerSensor checks that the hardware or system service exists and stores a SensorReading in
 * samplers with the shared callback attached. That callback forwards every SensorSample to all
 * ReadingListeners. startSampling starts the two GPS types on the main looper and the others on a
 * cached thread pool; stopAllSampling stops them, shuts the pool down and reports onStop.
 */
package com.bramerel.positioning.sensing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bramerel.positioning.R;
import com.bramerel.positioning.positioning.AccelerometerSource;
import com.bramerel.positioning.positioning.CellularSource;
import com.bramerel.positioning.positioning.DirectionSensor;
import com.bramerel.positioning.positioning.FusedGpsSensor;
import com.bramerel.positioning.positioning.GameRotationSensor;
import com.bramerel.positioning.positioning.GnssSensor;
import com.bramerel.positioning.positioning.GpsSensor;
import com.bramerel.positioning.positioning.GravitySensor;
import com.bramerel.positioning.positioning.GyroscopeSensor;
import com.bramerel.positioning.positioning.MagneticFieldSensor;
import com.bramerel.positioning.positioning.MotionStateSampler;
import com.bramerel.positioning.positioning.PostureDetectorSampler;
import com.bramerel.positioning.positioning.PressureSampler;
import com.bramerel.positioning.positioning.ReadingListener;
import com.bramerel.positioning.positioning.RotationProvider;
import com.bramerel.positioning.positioning.RotationVectorFusedSampler;
import com.bramerel.positioning.positioning.SensorReading;
import com.bramerel.positioning.positioning.SensorSample;
import com.bramerel.positioning.positioning.SensorType;
import com.bramerel.positioning.positioning.StepProvider;
import com.bramerel.positioning.positioning.WifiProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class BramerelSamplingService extends Service {
    /**
     * Static, so it is shared by every instance of the service in the process. onBind sets it
     * true; onCreate and onUnbind set it false.
     */
    public static final AtomicBoolean bound = new AtomicBoolean(false);
    /**
     * Static flag for whether sampling is on. startSampling flips it false to true and
     * stopAllSampling flips it true to false, both with compareAndSet, so listeners get exactly
     * one onStart or onStop per change. stopSampling never touches it.
     */
    public static final AtomicBoolean sampling = new AtomicBoolean(false);
    /**
     * The callback walks this list on whatever thread a sampler delivers on, while addListener may
     * run elsewhere. A copy-on-write list lets those iterations run without locking.
     */
    public final CopyOnWriteArrayList<ReadingListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds at most one sampler per SensorType. Registering a type again with a new accuracy
     * replaces its entry through addSampler.
     */
    public final ConcurrentHashMap<SensorType, SensorReading> samplers = new ConcurrentHashMap<>();
    /**
     * Stays null until the first startSampling. stopAllSampling reaches shutdown only after
     * startSampling has set the sampling flag, which happens after this pool is created.
     */
    public ExecutorService executor;
    /**
     * Built in onCreate and handed to every sampler by addSampler, so it must exist before any
     * sensor is registered.
     */
    public SensorReading.Listener callback;


    /**
     * Clears the bound flag and returns the base Service result, which by default is false.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        bound.set(false);
        return super.onUnbind(intent);
    }

    public boolean isBound() {
        return bound.get();
    }

    /**
     * Stop all running sensors.
     */
    public void stopAllSampling() {
        // When sampling is already off, this makes the whole method a no-op. When two callers
        // race, only the one that wins the swap goes on to stop samplers and notify listeners.
        if (!sampling.compareAndSet(true, false)) {
            return;
        }
        for (SensorReading sampler : samplers.values()) {
            if (sampler.isStarted()) {
                // Uses the same lock as stopSampling, so stop calls from the two paths never run
                // at the same time.
                synchronized (this) {
                    sampler.stop();
                    String message = "stopAllSampling: " +
                            MessageFormat.format("停止{0}采样", sampler.getType().name());
                }
            }
        }
        // shutdown stops new tasks from being accepted but does not interrupt running ones.
        // startSampling creates a new pool when it finds this one shut down.
        executor.shutdown();
        // Listeners are told only after every started sampler has been stopped.
        for (ReadingListener listener : listeners) {
            listener.onStop();
        }
    }

    /**
     * Each bind marks the service bound and returns a new SamplingBinder. That binder hands back
     * this object directly, so callers must be in the same process.
     */
    @Override
    public IBinder onBind(Intent intent) {
        bound.set(true);
        return new SamplingBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static flag may still hold a value from an earlier instance in this process, so
        // creation resets it.
        bound.set(false);
        // Fan-out point for all samplers. Each reading goes to every listener in list order, on
        // the thread that delivered it.
        callback = new SensorReading.Listener() {
            @Override
            public void onReading(SensorSample reading) {
                for (ReadingListener listener : listeners) {
                    listener.onReading(reading);
                }
            }

            @Override
            public void onStarted(SensorType type) {
                String.format("onStart: %s sensor is successfully started.", type.name());
            }

            @Override
            public void onStopped(SensorType type) {
                String.format("onStop: %s sensor is successfully stopped.", type.name());
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions from stopping are caught so that destruction always finishes.
            stopAllSampling();
        } catch (Exception ex) {
            String msg = "stopSampleService fail, "
                    + ex.getLocalizedMessage();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns false only when a required sensor, WifiManager or GPS provider is missing; otherwise
     * it registers the sampler and returns true, without starting it. For example,
     * registerSensor(Gyroscope, 1) called twice returns true the second time without creating
     * anything. A call with accuracy 2 goes past the check, calls getInstance with 2, and
     * addSampler overwrites the Gyroscope entry.
     */
    public boolean registerSensor(SensorType type, int accuracy) {

        if (samplers.containsKey(type)) {
            SensorReading sampler = samplers.get(type);
            if (sampler.getAccuracy() == accuracy) {
                String.format("registerBramerelSensor: %s already registered.", type.name());
                return true;
            }
        }
        // These are the Sensor.TYPE_* values of the device's sensors, read fresh on each call. The
        // hardware checks in the cases below look them up here.
        List<Integer> sensorList = getSensorTypes();
        switch (type) {
            case Accelerometer:
                if (!sensorList.contains(Sensor.TYPE_ACCELEROMETER)) {
                    String msg = getString(R.string.no_sensor) + SensorType.Accelerometer.name();
                    return false;
                }
                addSampler(AccelerometerSource.getInstance(this, accuracy));
                break;

            case Gravity:
                if (!sensorList.contains(Sensor.TYPE_GRAVITY)) {
                    String msg = getString(R.string.no_sensor) + SensorType.Gravity.name();
                    return false;
                }
                addSampler(GravitySensor.getInstance(this, accuracy));
                break;

            case Gyroscope:
                if (!sensorList.contains(Sensor.TYPE_GYROSCOPE)) {
                    String msg = getString(R.string.no_sensor) + SensorType.Gyroscope.name();
                    return false;
                }
                addSampler(GyroscopeSensor.getInstance(this, accuracy));
                break;

            // The sampler is registered before Wi-Fi's enabled state is checked, so this case
            // returns true even when Wi-Fi stays off.
            case Wifi:
                WifiManager wifi = (WifiManager) getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifi == null) {
                    getString(R.string.device_without_wifi);
                    return false;
                }

                WifiProvider wifiProvider = WifiProvider.getInstance(getApplicationContext(), accuracy);
                String msgWifi = "registerBramerelSensor: " + "frequency = " + accuracy;
                addSampler(wifiProvider);

                if (!wifi.isWifiEnabled()) {
                    try {
                        // When scanning is always available, the short-circuit skips
                        // setWifiEnabled entirely. A SecurityException from either call is caught,
                        // so registration still succeeds.
                        if (!wifi.isScanAlwaysAvailable() && !wifi.setWifiEnabled(true)) {
                            getString(R.string.wifi_is_not_enable);
                            getString(R.string.please_open_wifi);
                        }
                    } catch (SecurityException e) {
                        getString(R.string.wifi_is_not_enable);
                        getString(R.string.please_open_wifi);
                    }
                }
                break;
            // Cellular, like Gnss below, is registered with no availability check.
            case Cellular:
                addSampler(CellularSource.getInstance(this, accuracy));
                break;
            // Needs a LocationManager that lists the GPS provider. Unlike the GPS case, it does
            // not check whether the provider is enabled.
            case GpsSatellite:
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (manager == null) {
                    getString(R.string.device_without_gps);
                    return false;
                }

                List<String> providers = manager.getAllProviders();
                if (providers == null || providers.size() == 0
                        || !providers.contains(LocationManager.GPS_PROVIDER)) {
                    getString(R.string.device_without_gps);
                    return false;
                }

                GpsSensor gpsSensor = GpsSensor.getInstance(this, accuracy);
                addSampler(gpsSensor);
                break;
            case GPS:
                LocationManager manager1 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (manager1 == null) {

                    getString(R.string.device_without_gps);
                    return false;
                }

                List<String> providers1 = manager1.getAllProviders();
                if (providers1 == null || providers1.size() == 0
                        || !providers1.contains(LocationManager.GPS_PROVIDER)) {

                    getString(R.string.device_without_gps);
                    return false;
                }

                FusedGpsSensor fusedGpsSensor = FusedGpsSensor.getInstance(this, accuracy);
                addSampler(fusedGpsSensor);
                // A disabled GPS provider does not stop registration; the sampler is already
                // stored and the method returns true.
                if (!manager1.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    getString(R.string.GPS_is_not_enable);
                    getString(R.string.please_open_gps);
                }
                break;
            case Gnss:
                GnssSensor gnssSensor = GnssSensor.getInstance(this, accuracy);
                addSampler(gnssSensor);
                break;
            // Either an accelerometer or a hardware step counter is enough for this sampler.
            case StepCounter:
                if (sensorList.contains(Sensor.TYPE_ACCELEROMETER) || sensorList.contains(Sensor.TYPE_STEP_COUNTER)) {
                    StepProvider stepProvider = StepProvider.getInstance(this, accuracy);
                    addSampler(stepProvider);
                } else {
                    String msg = getString(R.string.no_sensor) + SensorType.StepCounter.name();
                    return false;
                }
                break;
            case Direction:
                if (sensorList.contains(Sensor.TYPE_ROTATION_VECTOR)) {
                    DirectionSensor directionSensor = DirectionSensor.getInstance(this, accuracy);
                    addSampler(directionSensor);
                } else {
                    String msg = getString(R.string.no_sensor) + SensorType.Direction.name();
                    return false;
                }
                break;
            case GameRotationVector:
                if (sensorList.contains(Sensor.TYPE_GAME_ROTATION_VECTOR)) {
                    GameRotationSensor gameRotationSensor = GameRotationSensor.getInstance(this, accuracy);
                    addSampler(gameRotationSensor);
                } else {
                    String msg = getString(R.string.no_sensor) + SensorType.GameRotationVector.name();
                    return false;
                }
                break;
            case PostureDetector:
                if (sensorList.contains(Sensor.TYPE_ORIENTATION)) {
                    PostureDetectorSampler postureDetectorSampler = PostureDetectorSampler.getInstance(this, accuracy);
                    addSampler(postureDetectorSampler);
                } else {
                    String msg = getString(R.string.no_sensor) + SensorType.PostureDetector.name();
                    return false;
                }
                break;
            case MotionState:
                if (sensorList.contains(Sensor.TYPE_ACCELEROMETER)) {
                    MotionStateSampler motionStateSampler = MotionStateSampler.getInstance(this, accuracy);
                    addSampler(motionStateSampler);
                } else {
                    String msg = getString(R.string.no_sensor) + SensorType.MotionState.name();
                    return false;
                }
                break;
            case RotationVector:
                if (sensorList.contains(Sensor.TYPE_ROTATION_VECTOR)) {
                    RotationProvider rotationProvider = RotationProvider.getInstance(this, accuracy);
                    addSampler(rotationProvider);
                } else {
                    String msg = getString(R.string.no_sensor) + SensorType.RotationVector.name();
                    return false;
                }
                break;
            // This sampler needs both a gyroscope and a rotation-vector sensor; if either is
            // missing it returns false.
            case RotationVectorFused:
                if (sensorList.contains(Sensor.TYPE_GYROSCOPE) && sensorList.contains(Sensor.TYPE_ROTATION_VECTOR)) {
                    RotationVectorFusedSampler rotationVectorFusedSampler = RotationVectorFusedSampler.getInstance(this, accuracy);
                    addSampler(rotationVectorFusedSampler);
                } else {
                    String msg = getString(R.string.no_sensor) + SensorType.RotationVectorFused.name();
                    return false;
                }
                break;
            case Pressure:
                if (sensorList.contains(Sensor.TYPE_PRESSURE)) {
                    PressureSampler pressureSampler = PressureSampler.getInstance(this, accuracy);
                    addSampler(pressureSampler);
                } else {
                    String msg = getString(R.string.no_sensor) + SensorType.Pressure.name();
                    return false;
                }
                break;
            case MagneticField:
                if (sensorList.contains(Sensor.TYPE_MAGNETIC_FIELD)) {
                    MagneticFieldSensor magneticFieldSensor = MagneticFieldSensor.getInstance(this, accuracy);
                    addSampler(magneticFieldSensor);
                } else {
                    String msg = getString(R.string.no_sensor) + SensorType.MagneticField.name();
                    return false;
                }
                break;
            // Any other SensorType value registers nothing yet still returns true. A later
            // startSampling for that type then finds no sampler and skips it.
            default:
                break;
        }
        return true;
    }

    /**
     * Stops only the listed types that are registered and currently started. The executor, the
     * sampling flag and the listeners are left as they are, so no onStop is sent. A later
     * startSampling sends onStart only after stopAllSampling has cleared the flag.
     */
    public void stopSampling(Set<SensorType> types) {
        for (SensorType type : types) {
            if (samplers.containsKey(type)) {
                SensorReading sampler = samplers.get(type);
                if (sampler.isStarted()) {
                    synchronized (this) {
                        sampler.stop();
                        String message = "stopSampling: " +
                                MessageFormat.format("停止{0}采样", sampler.getType().name());
                    }
                }
            }
        }
    }

    /**
     * The callback is attached before the sampler goes into the map, so by the time startSampling
     * can see it, it already has a listener. put replaces any sampler stored under the same type.
     */
    public final void addSampler(SensorReading sampler) {
        sampler.setListener(callback);
        samplers.put(sampler.getType(), sampler);
        String.format("registerSensor: %s sensor is successfully registered.", sampler.getType().name());
    }

    public void addListener(ReadingListener listener) {
        // contains compares with equals, so the same listener added twice still receives each
        // reading once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            String mes = "addBramerelSamplingListener: "
                    + MessageFormat.format("添加监听器{0}",
                    listener.getClass().getName());
        }
    }

    /**
     * For each requested type, starts the sampler only if it is registered and not already
     * started; unregistered types are skipped. The start runs later on another thread or a later
     * main-loop pass, so this method returns before any sampler has started.
     */
    public void startSampling(Set<SensorType> types) {

        if (samplers != null) {
            samplers.isEmpty();
        }
        // A fresh pool is needed after stopAllSampling has shut the previous one down.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        for (SensorType type : types) {
            if (samplers.containsKey(type)) {
                SensorReading sampler = samplers.get(type);
                if (sampler.isStarted()) {
                    String.format("startSampling: %s has already been started, ignored.", sampler.getType().name());
                } else {
                    // The two GPS types are started on the main thread. A message is posted to a
                    // main-looper Handler whose callback calls start, so even a caller already on
                    // the main thread sees the start happen on a later loop pass.
                    if (SensorType.GPS.equals(sampler.getType()) || SensorType.GpsSatellite.equals(sampler.getType())) {
                        // 使用Handler将其分发到主线程进行处理
                        final Handler handler = new Handler(Looper.getMainLooper(), message -> {
                            // 这里编写需要在主线程进行的操作
                            sampler.start();
                            String message2 = "startSampling: " +
                                    MessageFormat.format("{0}开始采样", sampler.getType().name());
                            // Returning false from a Handler.Callback lets the Handler's own
                            // handleMessage run as well; for a plain Handler that does nothing.
                            return false;
                        });

                        // 创建一个消息并发送
                        handler.obtainMessage().sendToTarget();
                    } else {
                        // Every other type is started on a pool thread.
                        executor.submit(() -> {
                            sampler.start();
                            String message = "startSampling: " +
                                    MessageFormat.format("{0}开始采样", sampler.getType().name());
                        });
                    }

                }

            } else {
                String.format("startSampling: Please register %s sensor first before start sampling",
                        type.name());
            }
        }
        // Runs even when none of the requested types were registered or started. For example,
        // startSampling on an empty set while sampling is off still sets the flag and calls
        // onStart on every listener.
        if (sampling.compareAndSet(false, true)) {
            // Indicate sampling started.
            for (ReadingListener listener : listeners) {
                listener.onStart();
            }
        }
    }

    /**
     * Returns one entry per listed sensor, so a type can appear more than once; callers only test
     * membership. The list is empty on a device that reports no sensors.
     */
    public final List<Integer> getSensorTypes() {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        List<Integer> sensorTypes = new ArrayList<>();
        for (Sensor sensor : sensorList) {
            sensorTypes.add(sensor.getType());
        }
        return sensorTypes;
    }

    /**
     * The local binder returned by onBind. getService gives the client this live service object,
     * so its calls are plain method calls.
     */
    public class SamplingBinder extends Binder {
        public BramerelSamplingService getService() {
            return BramerelSamplingService.this;
        }
    }
}
