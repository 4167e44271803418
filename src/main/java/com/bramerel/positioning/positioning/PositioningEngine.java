/*
 * Tracks started, paused and bound flags plus the current option, and applies them to the service
 * once it exists. start checks the device and either drives an already connected service or binds
 * one; when the binding completes, the service is configured and started only if the flags still
 * call for it, so a pause made while binding leaves it idle. stop halts positioning and unbinds,
 * and pause and resume only stop and restart positioning while keeping the binding. The listener
 * list is shared with the ServiceHandler that dispatches to it.
 */
package com.bramerel.positioning.positioning;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bramerel.positioning.R;
import com.bramerel.positioning.positioning.api.BramerelFloor;
import com.bramerel.positioning.positioning.api.BramerelPositioningListener;
import com.bramerel.positioning.positioning.api.BramerelPositioningOption;
import com.bramerel.positioning.positioning.api.ErrorInfo;
import com.bramerel.positioning.positioning.api.PositioningMode;
import com.bramerel.positioning.positioning.core.BramerelPositioningService;
import com.bramerel.positioning.positioning.core.LocationDataMapper;
import com.bramerel.positioning.positioning.model.state.GpsState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Glue between BramerelPositioningClient and BramerelPositioningService: binds the service, hands
 * it the handler and option, and starts, pauses and stops it. Called on the main thread.
 */
public class PositioningEngine {

    private final Context context;
    /**
     * Shared with ServiceHandler; copy-on-write so adds and removes do not disturb a dispatch loop
     * in progress.
     */
    private final List<BramerelPositioningListener> listeners = new CopyOnWriteArrayList<>();
    private final PositioningEngineFactory.ServiceHandler handler;
    private BramerelPositioningOption option = new BramerelPositioningOption();
    private BramerelPositioningService service;
    /**
     * True only while a bindService call has succeeded and not been undone; prevents a second bind
     * and pairs with unbindService in stop.
     */
    private boolean bound;
    private boolean started;
    private boolean paused;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((BramerelPositioningService.LocalBinder) binder).getService();
            // Configured before starting, so the service gets the handler and the option current
            // now, including one set while binding was pending.
            service.configure(handler, option);
            // Flags are checked again because pause may have been called between bindService and
            // this callback.
            if (started && !paused) {
                service.startPositioning();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // bound stays true, so start does not bind again; Android calls onServiceConnected
            // again if the service comes back.
            service = null;
        }
    };

    PositioningEngine(Context context) {
        this.context = context;
        this.handler = new PositioningEngineFactory.ServiceHandler(listeners);
    }

    /**
     * Reports what the device lacks; without the location permission nothing starts.
     */
    public void start() {
        // A repeated start is ignored; a failed check leaves started false so start can be
        // retried.
        if (started || !checkDevice()) {
            return;
        }
        started = true;
        paused = false;
        if (service != null) {
            service.configure(handler, option);
            service.startPositioning();
        } else if (!bound) {
            // bindService returns false when it cannot bind, leaving bound false so the next start
            // tries again; service stays null until onServiceConnected.
            bound = context.bindService(new Intent(context, BramerelPositioningService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void stop() {
        started = false;
        paused = false;
        if (service != null) {
            service.stopPositioning();
        }
        // Unbinding after stopPositioning, and clearing service, makes later changeFloor and pause
        // calls no-ops.
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        service = null;
    }

    /**
     * Before the service connects, only the flag changes, and onServiceConnected then does not
     * start it.
     */
    public void pause() {
        if (!started || paused) {
            return;
        }
        paused = true;
        if (service != null) {
            service.stopPositioning();
        }
    }

    public void resume() {
        if (!started || !paused) {
            return;
        }
        paused = false;
        if (service != null) {
            service.startPositioning();
        }
    }

    public void addPositioningListener(BramerelPositioningListener listener) {
        // Duplicates, by equals, and null are ignored, so each listener is called once per
        // message.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePositioningListener(BramerelPositioningListener listener) {
        listeners.remove(listener);
    }

    public void setPositioningOption(BramerelPositioningOption option) {
        // Null falls back to default options; a connected service is reconfigured at once.
        this.option = option != null ? option : new BramerelPositioningOption();
        if (service != null) {
            service.configure(handler, this.option);
        }
    }

    public void changeFloor(BramerelFloor floor) {
        // Floor changes made before the service connects are dropped.
        if (service != null && floor != null) {
            service.changeFloor(LocationDataMapper.INSTANCE.mapToFloor(floor));
        }
    }

    /**
     * Takes effect at the next Wi-Fi interval the service sets (start or resume).
     */
    public void changeMode(PositioningMode mode) {
        option.setPositioningMode(mode);
    }

    /**
     * Sends an error for a missing permission, Wi-Fi or location service. Returns false when
     * positioning cannot run at all (no location permission).
     */
    private boolean checkDevice() {
        GpsState gpsState = DeviceStateUtils.getGpsState(context);
        int wifiState = DeviceStateUtils.getWifiState(context);
        // Wi-Fi state 2 is reported like a missing location permission and stops start; the
        // message text names the location permission only when that is the cause.
        if (gpsState == GpsState.GPS_NO_GPS_PERMISSION || wifiState == 2) {
            report(ErrorInfo.ERROR_LACKS_PERMISSION, context.getString(gpsState == GpsState.GPS_NO_GPS_PERMISSION
                    ? R.string.lacks_location_permission : R.string.lacks_permission));
            return false;
        }
        // The remaining problems are reported but still return true, so positioning starts anyway;
        // a Wi-Fi and a GPS error can both be sent in one call.
        if (wifiState == 1) {
            report(ErrorInfo.ERROR_WIFI_DISABLED, context.getString(R.string.device_without_wifi));
        } else if (wifiState == 3) {
            report(ErrorInfo.ERROR_WIFI_DISABLED, context.getString(R.string.wifi_is_not_enable) + ". " + context.getString(R.string.please_open_wifi));
        }
        if (gpsState == GpsState.GPS_NO_GPS_PROVIDER) {
            report(ErrorInfo.ERROR_LACKS_SENSOR, context.getString(R.string.device_without_gps));
        } else if (gpsState == GpsState.GPS_OFF) {
            report(ErrorInfo.ERROR_LOCATION_SERVICE_DISABLED, context.getString(R.string.GPS_is_not_enable) + ". " + context.getString(R.string.please_open_gps));
        }
        return true;
    }

    private void report(int code, String message) {
        // Posted through the handler, so listeners get the error on a later pass of the main
        // looper, after start has returned.
        handler.obtainMessage(PositioningEngineFactory.ServiceHandler.MSG_ERROR, new ErrorInfo(code, message)).sendToTarget();
    }
}
