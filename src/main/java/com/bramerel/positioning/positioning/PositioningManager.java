/*
 * Coordinates positioning for EngineListener subscribers. Readings enter through onReading: Wi-Fi
 * scans become locate requests on a PositioningClient, GNSS readings feed a FloorDetector that
 * decides indoor or outdoor, and pressure readings go back to the sensor hub. start creates a
 * single-thread executor. Client results, floor info, environment changes and Wi-Fi scans are all
 * queued there, so their handlers run one at a time in arrival order. lastBuildingId and lastFloor
 * hold the current building and floor, and globalLocate picks whole-map or single-floor requests.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.bramerel.positioning.R;
import com.bramerel.positioning.positioning.api.ErrorInfo;
import com.bramerel.positioning.positioning.model.dto.LatLon;
import com.bramerel.positioning.positioning.model.dto.PositioningResponseBody;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PositioningManager extends PositioningListener {
    public ExecutorService executor;
    public final Context context;
    public final ReadingCallback sensorHub;
    public PositioningClient wifiSensor;
    public final FloorDetector floorDetector;
    /**
     * Iterated by tasks on the executor thread. addListener ignores null and repeated listeners.
     */
    public final List<EngineListener> listeners;
    /**
     * Guards reading the executor and submitting to it, so no task is queued while start replaces
     * the executor or stop shuts it down.
     */
    public final Lock lock;
    public final AtomicBoolean started;
    /**
     * True while scans should use global locate. A GLOBAL_LOCATE result turns it off. start, the
     * reading callback, an outdoor switch and the GNSS-supported failure path turn it back on.
     */
    public final AtomicBoolean globalLocate;
    /**
     * stop and resetLocation replace this with a fresh empty reference, so code must read the
     * field each time rather than keep the reference.
     */
    public AtomicReference<String> lastBuildingId;
    public AtomicReference<Floor> lastFloor;

    public PositioningManager(Context context, ReadingCallback readingCallback, PositionProvider detector) {
        this.listeners = new ArrayList<>();
        this.lock = new ReentrantLock();
        this.started = new AtomicBoolean(false);
        this.globalLocate = new AtomicBoolean(true);
        this.lastBuildingId = new AtomicReference<>();
        this.lastFloor = new AtomicReference<>();
        this.context = context;
        this.sensorHub = readingCallback;
        // The sensor hub's callback re-enables global locate through the executor.
        readingCallback.setCallback(() -> this.enableGlobalLocateLater());
        this.wifiSensor = new PositioningClient(context);
        this.floorDetector = new FloorDetector(detector);
        // Environment decisions from the detector, including timeouts from its timer thread, are
        // queued onto the executor.
        this.floorDetector.addListener((timestamp, environment) -> this.onLocationStatus(timestamp, environment));
        this.wifiSensor = new PositioningClient(context);
        this.wifiSensor.addListener(new PositioningListener3() {
            @Override
            public void onLocate(LocateMode locateMode, String buildingId, Floor floor, Map<LatLon, Double> positions, long timestamp) {
                PositioningManager.this.lock.lock();

                try {
                    // Queues the result. After stop, a shut-down executor either reports
                    // terminated, so nothing is queued, or rejects the task, and the catch prints
                    // the rejection.
                    if (!PositioningManager.this.executor.isTerminated()) {
                        PositioningManager.this.executor.submit(() -> {
                            handleLocate(buildingId, floor, locateMode, positions, timestamp);
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    PositioningManager.this.lock.unlock();
                }

            }

            private void handleLocate(String buildingId, Floor floor, LocateMode locateMode, Map positions, long timestamp) {
                // The first result after start or a reset seeds the building and floor, so the
                // comparisons below have stored values to check against.
                if (PositioningManager.this.lastBuildingId.get() == null) {
                    PositioningManager.this.lastBuildingId.set(buildingId);
                    PositioningManager.this.lastFloor.set(floor);
                }

                // A global result fixes the building, so later scans below API 28 switch to
                // single-floor locate against it.
                if (LocateMode.GLOBAL_LOCATE.equals(locateMode)) {
                    PositioningManager.this.globalLocate.compareAndSet(true, false);
                }

                // buildingId and floor are dereferenced, so a result must carry both. A changed
                // value overwrites the stored one before listeners are told.
                if (!buildingId.equals(PositioningManager.this.lastBuildingId.get())) {
                    PositioningManager.this.lastBuildingId.set(buildingId);
                }

                if (!floor.equals(PositioningManager.this.lastFloor.get())) {
                    PositioningManager.this.lastFloor.set(floor);
                }

                Iterator iterator = PositioningManager.this.listeners.iterator();

                while (iterator.hasNext()) {
                    EngineListener positioningListener = (EngineListener) iterator.next();
                    positioningListener.onLocate(buildingId, floor, positions, timestamp);
                }

            }

            @Override
            public void onGlobalLocateFail(PositioningResponseBody errorInfo, long timestamp) {
                PositioningManager.this.lock.lock();

                try {
                    if (!PositioningManager.this.executor.isTerminated()) {
                        PositioningManager.this.executor.submit(() -> {
                            handleGlobalLocateFailure(errorInfo, timestamp);
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    PositioningManager.this.lock.unlock();
                }

            }

            private void handleGlobalLocateFailure(PositioningResponseBody errorInfo, long timestamp) {
                if (PositioningManager.this.started.get()) {
                    String errorMessage = "OriginalLocateTask failed" + errorInfo.toString();
                    // Any code other than the three listed is passed to every listener as an
                    // ErrorInfo with the same code and message. The three listed codes take the
                    // branch below.
                    if (!errorInfo.getCode().equals(1001010) && !errorInfo.getCode().equals(1001011) && !errorInfo.getCode().equals(1001012)) {
                        if (PositioningManager.this.started.get()) {
                            Iterator iterator = PositioningManager.this.listeners.iterator();

                            while (iterator.hasNext()) {
                                EngineListener positioningListener = (EngineListener) iterator.next();
                                positioningListener.onError(new ErrorInfo(errorInfo.getCode(), errorInfo.getMessage()));
                            }
                        }

                    } else {
                        String message;
                        // With GNSS support, the position is reset: listeners get onLocationUpdate
                        // with outdoor true, then error 108, and global locate is re-armed for the
                        // next scan. Without GNSS support they get error 106, and the state is
                        // left as it is.
                        if (DeviceStateUtils.isGnssSupported(PositioningManager.this.context)) {
                            message = PositioningManager.this.context.getString(R.string.out_of_indoor_service);
                            errorMessage = "onGlobalLocateFail: " + message;
                            PositioningManager.this.resetLocation(timestamp);
                            Iterator iterator = PositioningManager.this.listeners.iterator();

                            while (iterator.hasNext()) {
                                EngineListener positioningListener = (EngineListener) iterator.next();
                                positioningListener.onError(new ErrorInfo(108, message));
                            }

                            PositioningManager.this.globalLocate.set(true);
                        } else {
                            message = PositioningManager.this.context.getString(R.string.nonsupport_indoor_outdoor);
                            errorMessage = "onGlobalLocateFail: " + message;
                            Iterator iterator = PositioningManager.this.listeners.iterator();

                            while (iterator.hasNext()) {
                                EngineListener positioningListener = (EngineListener) iterator.next();
                                positioningListener.onError(new ErrorInfo(106, message));
                            }
                        }

                    }
                }
            }

            @Override
            public void onSingleFloorLocateFail(PositioningResponseBody errorInfo, long timestamp) {
                PositioningManager.this.lock.lock();

                try {
                    if (!PositioningManager.this.executor.isTerminated()) {
                        PositioningManager.this.executor.submit(() -> {
                            handleSingleFloorLocateFail(errorInfo);
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    PositioningManager.this.lock.unlock();
                }

            }

            private void handleSingleFloorLocateFail(PositioningResponseBody errorInfo) {
                if (PositioningManager.this.started.get()) {
                    String errorInfoMessage = "onSingleFloorLocateFail: SingleFloorLocateTask failed " + errorInfo.toString();
                    // Only the three listed codes reach listeners, each as error 108 with the
                    // floor_not_support text. Every other single-floor failure is dropped.
                    if (errorInfo.getCode().intValue() == 1001010 || errorInfo.getCode().intValue() == 1001011 || errorInfo.getCode().intValue() == 1001012) {
                        Iterator iterator = PositioningManager.this.listeners.iterator();

                        while (iterator.hasNext()) {
                            EngineListener positioningListener = (EngineListener) iterator.next();
                            String message = PositioningManager.this.context.getString(R.string.floor_not_support);
                            positioningListener.onError(new ErrorInfo(108, message));
                        }
                    }

                }
            }
        });
    }

    /**
     * Runs the flag change on the executor, so it is ordered after any queued locate result that
     * may clear the flag.
     */
    private void enableGlobalLocateLater() {
        this.lock.lock();

        try {
            if (!this.executor.isTerminated()) {
                this.executor.submit(() -> {
                    this.enableGlobalLocate();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.lock.unlock();
        }

    }

    public void start() {
        // compareAndSet makes repeated start calls no-ops until stop clears started.
        if (this.started.compareAndSet(false, true)) {
            this.lock.lock();

            try {
                // A new executor is created on each start, because stop's shutdownNow leaves the
                // old one unusable.
                this.executor = Executors.newSingleThreadExecutor();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.lock.unlock();
            }

            this.lastBuildingId.set(null);
            this.lastFloor.set(null);
            this.sensorHub.start();
            this.globalLocate.compareAndSet(false, true);
            // Arms the detector timeout. If no GNSS reading arrives within 1500 ms, the detector
            // reports INDOOR, which starts Wi-Fi requests while no building is known.
            this.floorDetector.startTimeout();
        }

    }

    public void stop() {
        // Cleared first, so onReading, onFloorInfo and the failure handlers ignore any further
        // input.
        this.started.set(false);
        this.wifiSensor.stopRequesting();
        this.floorDetector.stop();
        this.lock.lock();

        try {
            // shutdownNow drops queued tasks and interrupts the running one.
            this.executor.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.lock.unlock();
        }

        this.lastBuildingId = new AtomicReference<>();
        this.lastFloor = new AtomicReference<>();
    }

    private void enableGlobalLocate() {
        this.globalLocate.set(true);
    }

    private void onLocationStatus(long timestamp, Environment environment) {
        this.lock.lock();

        try {
            if (!this.executor.isTerminated()) {
                this.executor.submit(() -> {
                    this.handleStatusChange(environment, timestamp);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.lock.unlock();
        }

    }

    private void handleWifiReading(SensorSample sensorReading) {
        String message = "onSensorReadingChange: wifi get " + sensorReading.getTimestamp() + ", global locate " + this.globalLocate;
        WifiReading wifiReading = (WifiReading) sensorReading;
        // From API 28 on every scan goes through global locate; before that only until a floor is known
        if (Build.VERSION.SDK_INT >= 28) {
            this.wifiSensor.locateGlobal(wifiReading);
        } else if (this.globalLocate.get()) {
            this.wifiSensor.locateGlobal(wifiReading);
        } else {
            // Reached only with globalLocate false. That happens only in handleLocate, which also
            // stores a floor, so lastFloor holds a value here.
            this.wifiSensor.locateSingleFloor(this.lastBuildingId.get(), this.lastFloor.get().getId(), wifiReading);
        }

    }

    private void handleFloorChange(Floor floor) {
        this.lastFloor.set(floor);
        // Any in-flight locate request is cancelled, so the next scan is sent with the new floor.
        this.wifiSensor.cancelCurrentCall();
        String infoCurrentFloor = "changeFloor: Change floor to " + (new Gson()).toJson(floor);
    }

    private void handleStatusChange(Environment environment, long timestamp) {
        // OUTDOOR with a known building resets the position and re-arms global locate; OUTDOOR
        // with no building does nothing. INDOOR with no building starts Wi-Fi requests in global
        // mode and reports indoor to listeners; INDOOR once a building is known is ignored.
        if (Environment.OUTDOOR.equals(environment)) {
            if (this.lastBuildingId.get() != null) {
                this.resetLocation(timestamp);
                this.globalLocate.set(true);
            }
        } else if (Environment.INDOOR.equals(environment) && this.lastBuildingId.get() == null) {
            this.globalLocate.compareAndSet(false, true);
            this.wifiSensor.startRequesting();
            this.notifyListeners(false, timestamp);
        }

    }

    public void addListener(EngineListener listener) {
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    @Override
    public void onReading(SensorSample sensorReading) {
        if (this.started.get()) {
            // Wi-Fi scans flagged as partial duplicates are skipped; other scans are handled on
            // the executor.
            if (sensorReading.getType().equals(SensorType.Wifi) && !((WifiReading) sensorReading).isPartialDuplicated()) {
                this.lock.lock();

                try {
                    if (!this.executor.isTerminated()) {
                        this.executor.submit(() -> {
                            this.handleWifiReading(sensorReading);
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.lock.unlock();
                }
            }

            // Pressure and GNSS readings are handled on the calling thread, not on the executor.
            if (sensorReading.getType().equals(SensorType.Pressure)) {
                this.sensorHub.onPressureReading(sensorReading);
            }

            if (sensorReading.getType().equals(SensorType.Gnss)) {
                this.floorDetector.onGnssReading((GnssReading) sensorReading);
            }

        }
    }

    public void onFloorInfo(Floor floor) {
        // Floor info is dropped unless started, and is applied on the executor in order with
        // locate results.
        if (this.started.get()) {
            this.lock.lock();

            try {
                if (!this.executor.isTerminated()) {
                    this.executor.submit(() -> {
                        this.handleFloorChange(floor);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.lock.unlock();
            }

        }
    }

    /**
     * Calls onLocationUpdate on every listener. isOutdoor is true when called from resetLocation
     * and false from the indoor branch of handleStatusChange.
     */
    public final void notifyListeners(boolean isOutdoor, long timestamp) {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            EngineListener listener = (EngineListener) iterator.next();
            listener.onLocationUpdate(timestamp, isOutdoor);
        }

    }

    /**
     * Tells listeners the device is outdoors, stops Wi-Fi requests and forgets the building and
     * floor. Both shown callers re-enable global locate afterwards.
     */
    public final void resetLocation(long timestamp) {
        this.notifyListeners(true, timestamp);
        this.wifiSensor.stopRequesting();
        this.lastBuildingId = new AtomicReference<>();
        this.lastFloor = new AtomicReference<>();
    }
}
