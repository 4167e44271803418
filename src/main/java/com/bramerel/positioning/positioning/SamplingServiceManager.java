/*
 * Process-wide front end to a bound BramerelSamplingService. Sensor intervals and reading
 * listeners given before the service connects are stored here and replayed in onServiceConnected.
 * That callback then starts sampling with the sensor set saved by startSampling. Once the service
 * is ready, the same calls also go straight to it. startSampling binds the service when it is not
 * ready. stopSampling stops all sampling, stops the service and unbinds it.
 */
package com.bramerel.positioning.positioning;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bramerel.positioning.sensing.BramerelSamplingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  singleton to control the sampling service
 */
public class SamplingServiceManager {

    private static volatile SamplingServiceManager instance;
    private final Context context;
    private BramerelSamplingService service;
    /**
     * Keeps the last interval per sensor type so it can be registered again on every new
     * connection. A second call for the same type replaces the value.
     */
    private final Map<SensorType, Integer> sensorIntervals = new HashMap<>();
    /**
     * A copy-on-write list, so iterating it in onServiceConnected cannot throw a concurrent
     * modification error while another caller adds a listener.
     */
    private final List<ReadingListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Sensor set from the latest startSampling call that had to bind. onServiceConnected starts
     * sampling with it.
     */
    private Set<SensorType> sensors;

    public SamplingServiceManager(Context context) {
        this.context = context;
    }

    public static SamplingServiceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SamplingServiceManager.class) {
                if (instance == null) {
                    // Holds the application context rather than the caller's context, which may be
                    // short-lived. Later calls ignore their context argument.
                    instance = new SamplingServiceManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public final void bindSamplingService() {
        Intent intent = new Intent(context, BramerelSamplingService.class);
        // Starting the service keeps it alive apart from the binding, and BIND_AUTO_CREATE creates
        // it if needed. The service object arrives later, asynchronously, in serviceConnection.
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void setSensorInterval(SensorType sensorType, int interval) {
        // The interval is stored even when it is sent now, so a later reconnection registers it
        // again.
        if (isServiceReady()) {
            service.registerSensor(sensorType, interval);
        }
        this.sensorIntervals.put(sensorType, interval);
    }

    /**
     * The service may already run while onServiceConnected has not yet handed it over; until then
     * calls take the bind path.
     */
    private boolean isServiceReady() {
        return service != null && SystemServiceUtils.isServiceRunning(context, BramerelSamplingService.class.getName());
    }

    public void addListener(ReadingListener listener) {
        // Duplicates are skipped. A new listener is kept for replay on connect, and it is also
        // added to the service at once if the service is ready.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            if (isServiceReady()) {
                service.addListener(listener);
            }
        }
    }

    public void startSampling(Set<SensorType> sensors) {
        // When the service is not ready, the set is saved and binding starts; sampling begins in
        // onServiceConnected. A second call before the connection completes overwrites the saved
        // set.
        if (!isServiceReady()) {
            this.sensors = sensors;
            bindSamplingService();
        } else {
            this.service.startSampling(sensors);
        }
    }

    public void stopSampling() {
        if (isServiceReady()) {
            this.service.stopAllSampling();
            Intent intent = new Intent(context, BramerelSamplingService.class);
            context.stopService(intent);
            // Unbinds only when the service reports it is bound, because unbinding a connection
            // that is not registered throws.
            if (service.isBound()) {
                context.unbindService(serviceConnection);
            }
        }
    }

    public void stopSensors(Set<SensorType> sensors) {
        if (isServiceReady()) {
            this.service.stopSampling(sensors);
            String.format("stopSampling: The following sensors have been successfully stopped: %s", sensors.toString());
        }
    }

    public void flushSensors() {
        if (isServiceReady()) {
            this.service.stopAllSampling();
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to the service's own binder type to get the service instance.
            // Intervals and listeners are replayed before sampling starts, so the first samples
            // use the stored intervals and reach every listener.
            BramerelSamplingService.SamplingBinder samplingBinder = (BramerelSamplingService.SamplingBinder) binder;
            SamplingServiceManager.this.service = samplingBinder.getService();
            for (SensorType sensorType : sensorIntervals.keySet()) {
                service.registerSensor(sensorType, sensorIntervals.get(sensorType));
            }
            // hand over the listeners that were added before the service was bound
            for (ReadingListener listener : listeners) {
                service.addListener(listener);
            }
            service.startSampling(sensors);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            stopSampling();
        }
    };
}
