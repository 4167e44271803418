/*
 * Android service that runs the positioning pipeline: GPS and Wi-Fi location providers, a
 * positioning agent that reports motion, and a sampling manager that feeds raw sensor readings.
 * The agent's moving and still reports switch between the GPS and Wi-Fi sources. Each provider's
 * fixes pass through locationListener into lastLocation and on to the handler as messages.
 * configure must be called before startPositioning, because the listeners post to handler and the
 * Wi-Fi interval reads positioningOption. The last location is saved to a cache database on stop
 * and destroy and restored on create, so a fresh enough fix can seed the next start.
 */
package com.bramerel.positioning.positioning.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;

import com.bramerel.positioning.positioning.DirectionReading;
import com.bramerel.positioning.positioning.DirectionSensor;
import com.bramerel.positioning.positioning.Floor;
import com.bramerel.positioning.positioning.FloorRecord;
import com.bramerel.positioning.positioning.GpsFix;
import com.bramerel.positioning.positioning.IndoorNUKFParameters;
import com.bramerel.positioning.positioning.IndoorNUKFPositioner;
import com.bramerel.positioning.positioning.IndoorOutdoorDetector;
import com.bramerel.positioning.positioning.KalmanPositionFilter;
import com.bramerel.positioning.positioning.LocationListener2;
import com.bramerel.positioning.positioning.ObservableLocationSource;
import com.bramerel.positioning.positioning.PositioningAgent;
import com.bramerel.positioning.positioning.PositioningEngineFactory;
import com.bramerel.positioning.positioning.PositioningListener;
import com.bramerel.positioning.positioning.PositioningLocation;
import com.bramerel.positioning.positioning.SamplingServiceManager;
import com.bramerel.positioning.positioning.SensorTag;
import com.bramerel.positioning.positioning.SensorType;
import com.bramerel.positioning.positioning.api.ErrorInfo;
import com.bramerel.positioning.positioning.api.BramerelPositioningOption;
import com.bramerel.positioning.positioning.api.PositioningMode;
import com.bramerel.positioning.utils.cache.CacheDatabase;
import com.bramerel.positioning.utils.cache.DBDataMapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class BramerelPositioningService extends Service {

    // Whether the service is running (i.e. start has been called and not stop)
    public static final AtomicBoolean running = new AtomicBoolean(false);

    // Whether the service is bound (i.e. bindService has been called)
    public static final AtomicBoolean bound = new AtomicBoolean(false);

    // The last known location.
    public AtomicReference<PositioningLocation> lastLocation = new AtomicReference<>();

    /**
     * Holds the moving value that statusListener last applied, starting at true, and a report is
     * acted on only if it differs from it. Example: from true, moving=true is ignored,
     * moving=false switches to Wi-Fi, and a following moving=true switches back to GPS.
     */
    public final AtomicBoolean stopped = new AtomicBoolean(true);

    public ObservableLocationSource gpsProvider;

    public ObservableLocationSource wifiProvider;

    public PositioningAgent positioningAgent;

    public CacheDatabase cacheDatabase;
    public SamplingServiceManager sensorController;

    /**
     * Null until configure is called; the listeners post to it without a check.
     */
    public PositioningEngineFactory.ServiceHandler handler;
    public BramerelPositioningOption positioningOption;

    /**
     * Observes location changes and delivers them to the handler.
     */
    public final LocationListener2 locationListener = new LocationListener2() {
        // Fixes are dropped while the service is not running or when either coordinate is NaN;
        // otherwise they are stored and posted with what code 3, beside 1 for errors and 4 for
        // direction readings.
        @Override
        public void onLocation(PositioningLocation sourceLocation) {
            if (!running.get() || Double.isNaN(sourceLocation.getLatitude())
                    || Double.isNaN(sourceLocation.getLongitude())) {
                return;
            }
            lastLocation.set(sourceLocation);
            handler.obtainMessage(3, sourceLocation).sendToTarget();

        }
    };

    public final PositioningListener statusListener = new PositioningListener() {
        @Override
        public void onStateChanged(long timestamp, boolean moving) {
            if (stopped.compareAndSet(!moving, moving)) {
                // On the switch to still, GPS stops and Wi-Fi either starts fresh or is seeded
                // with the last fix, and the sampling manager moves from GPS to Wi-Fi scans.
                if (!moving) { // If we just entered a stop
                    gpsProvider.stop(); // Turn off the gps provider
                    if (lastLocation.get() == null) { // If we don't have a location yet (eg. if we never had GPS signal)
                        wifiProvider.start(); // Start the wifi provider
                    } else {
                        wifiProvider.deliver(lastLocation.get());
                    }
                    sensorController.startSampling(Collections.singleton(SensorType.Wifi));
                    sensorController.stopSensors(Collections.singleton(SensorType.GPS));
                } else { // if we are currently moving
                    wifiProvider.stop(); // Stop the wifi provider
                    if (lastLocation.get() == null) { // If we don't have a location yet restart gps
                        gpsProvider.start();
                    } else {
                        gpsProvider.deliver(lastLocation.get());
                    }
                    sensorController.startSampling(Collections.singleton(SensorType.GPS));
                    sensorController.stopSensors(Collections.singleton(SensorType.Wifi));
                }
            }
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            Message message = handler.obtainMessage(1, errorInfo);
            message.sendToTarget();
        }

        @Override
        public void onDirection(DirectionReading directionReading) {
            Message msg = handler.obtainMessage(4, directionReading);
            msg.sendToTarget();
        }

    };

    /**
     * Local binder that returns the service itself, so binding clients call its methods directly
     * in the same process.
     */
    public class LocalBinder extends Binder {
        public BramerelPositioningService getService(){
            return BramerelPositioningService.this;
        }
    }

    //this Bramerel Positioning Service Binder
    //use this binder to interact with the service
    public LocalBinder binder;

    public boolean isBound() {
        return bound.get();
    }

    /**
     * Clearing running first makes locationListener drop fixes that arrive while the providers
     * shut down; the last fix is then persisted for the next start.
     */
    public void stopPositioning(){
        running.set(false);
        wifiProvider.stop();
        gpsProvider.stop();
        positioningAgent.pause();
        sensorController.flushSensors();
        saveLocation(lastLocation.get());
    }

    @Override
    public IBinder onBind(Intent intent) {
        bound.set(true);
        // Created on the first bind and reused for later binds.
        if (binder == null){
            binder = new LocalBinder();
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running.set(false);
        bound.set(false);
        // Runs first so that cacheDatabase is set before anything can call saveLocation.
        restoreLastLocation();
        wifiProvider = new IndoorNUKFPositioner(IndoorNUKFParameters.builder().build());

        gpsProvider = new KalmanPositionFilter(KalmanPositionFilter.KalmanConfigBuilder.builder().build());

        positioningAgent = new PositioningAgent(this, PositioningAgent.AgentConfig.builder().build(), new IndoorOutdoorDetector());
        //listen to location changes
        wifiProvider.addObserver(locationListener);
        wifiProvider.addObserver(DirectionSensor.getInstance(getApplicationContext(), 1));

        gpsProvider.addObserver(locationListener);
        gpsProvider.addObserver(DirectionSensor.getInstance(getApplicationContext(), 1));
        positioningAgent.addListener(statusListener);

        positioningAgent.addListener(wifiProvider);
        positioningAgent.addListener(gpsProvider);

        sensorController = SamplingServiceManager.getInstance(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        saveLocation(lastLocation.get());
        sensorController.stopSampling();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound.set(false);
        return super.onUnbind(intent);
    }

    /**
     * With a building id, the building and floor entities are written; without one, the cache is
     * cleared and released, so a fix without a building drops any saved building. The location
     * entity is written in both cases.
     */
    public final void saveLocation(PositioningLocation location) {
        if (location == null) {
            return;
        }
        if (location.getSourceId() != null) {
            cacheDatabase.cacheDao().addLocationListener(DBDataMapper.INSTANCE.mapToBuildingEntity(location.getSourceId()));
            cacheDatabase.cacheDao().addReadingListener(DBDataMapper.INSTANCE.mapToFloorEntity(location.getSource()));
        } else {
            cacheDatabase.cacheDao().clear();
            cacheDatabase.cacheDao().release();
        }
        cacheDatabase.cacheDao().addMotionListener(DBDataMapper.INSTANCE.mapToLocationEntity(location));
    }

    /**
     * Used as milliseconds by isLocationFresh. Example: API 27 or lower gives 7000, API 28 gives
     * 32000, and API 29 or higher gives 32000 in NORMAL mode and 7000 in any other mode, which
     * needs positioningOption to be set.
     */
    public final int getWifiInterval() {
        if (Build.VERSION.SDK_INT <= 27) {
            return 7000;
        } else if (Build.VERSION.SDK_INT == 28) {
            return 32000;
        } else {
            if (positioningOption.getPositioningMode().equals(PositioningMode.NORMAL)) {
                return 32000;
            } else {
                return 7000;
            }
        }
    }

    public final void restoreLastLocation(){
        cacheDatabase = CacheDatabase.getInstance(this);
        // Building tag, floor and coordinates are stored as separate rows. With a tag, the
        // coordinates still come from the GpsFix, and with neither a tag nor a fix, lastLocation
        // ends up null.
        SensorTag sensorTag = cacheDatabase.cacheDao().getLastLocation();
        FloorRecord floor = cacheDatabase.cacheDao().getReading();
        GpsFix gpsFix = cacheDatabase.cacheDao().getMotionState();
        PositioningLocation initialLocation = null;
        if (sensorTag != null) {
            initialLocation = new PositioningLocation(sensorTag.getLabel(), DBDataMapper.INSTANCE.mapToFloor(floor),
                    gpsFix.getLatitude(), gpsFix.getLongitude(),
                    gpsFix.getTimestamp(), gpsFix.getAccuracy());
        } else if(gpsFix != null) {
            initialLocation = new PositioningLocation(null, null, gpsFix.getLatitude(),
                    gpsFix.getLongitude(), gpsFix.getTimestamp(), gpsFix.getAccuracy());
        }
        lastLocation.set(initialLocation);
    }

    public void startPositioning(){
        // Every start resets stopped to true, the same value it begins with.
        stopped.compareAndSet(false, true);
        running.set(true);
        if (!isLocationFresh(lastLocation.get())) {
            // A stale fix is discarded by replacing the reference, and the listeners read the
            // field each time, so they see the new one. Example: in NORMAL mode on API 30, a fix
            // 20 s old passes the 32000 ms check and is kept, while one 40 s old is dropped and
            // GPS starts.
            lastLocation = new AtomicReference<>();
        }
        if (lastLocation.get() == null) { // If we don't have a location yet (eg. if we never had GPS signal)
            gpsProvider.start(); // Start the gps provider
        } else if (lastLocation.get().getSourceId() == null) {
            gpsProvider.deliver(lastLocation.get());
        } else {
            wifiProvider.deliver(lastLocation.get());
        }
        positioningAgent.start();
        // Wi-Fi is not in the required set, so its interval is set separately; Wi-Fi sampling
        // itself begins only when statusListener applies a still report.
        for (SensorType requiredSensor : getRequiredSensors()) {
            sensorController.setSensorInterval(requiredSensor, getIntervalFor(requiredSensor));
        }
        sensorController.setSensorInterval(SensorType.Wifi, getIntervalFor(SensorType.Wifi));
        sensorController.addListener(positioningAgent.getInternalListener());
        sensorController.startSampling(getRequiredSensors());
    }

    public void configure(PositioningEngineFactory.ServiceHandler handler, BramerelPositioningOption positioningOption){
        this.handler = handler;
        this.positioningOption = positioningOption;
    }

    /**
     * Example: StepCounter gets 1, Wifi gets getWifiInterval, and GPS, Direction, Pressure and
     * Gnss get 4.
     */
    public final int getIntervalFor(SensorType sensorType) {
        switch (sensorType) {
            case StepCounter: return 1;
            case Wifi: return getWifiInterval();
            default:
                return 4;
        }
    }

    /**
     * Ignored while stopped is true, and applied only when the last fix already has a floor
     * different from the given one; the agent, the Wi-Fi provider and the stored fix's floor are
     * all updated.
     */
    public void changeFloor(Floor floor){
        if (stopped.get())
            return;
        if (lastLocation.get() != null
                && lastLocation.get().getSource() != null
                && !lastLocation.get().getSource().equals(floor)) {
            positioningAgent.changeFloor(floor);
            wifiProvider.onSourceChanged(floor);
            lastLocation.get().setSource(floor);
        }
    }

    /**
     * Builds a new set on each call, so each caller gets its own copy to change.
     */
    public final Set<SensorType> getRequiredSensors() {
        return new HashSet<>(Arrays.asList(
                SensorType.GPS,
                SensorType.StepCounter,
                SensorType.Direction,
                SensorType.Pressure,
                SensorType.Gnss));
    }

    /**
     * Returns true if the location is no older than the wifi sampling interval.
     */
    public final boolean isLocationFresh(PositioningLocation location) {
        // A null location counts as stale.
        if(location == null)
            return false;
        return System.currentTimeMillis() - location.getTime() <= getWifiInterval();
    }
}
