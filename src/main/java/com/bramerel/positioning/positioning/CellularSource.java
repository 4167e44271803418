/*
 * Samples the phone's cellular state through TelephonyManager and publishes each snapshot as a
 * CellularReading through notifyReading from the superclass. getInstance keeps one shared source.
 * start checks the coarse location and phone state permissions, then subscribes a
 * PhoneStateListener to signal-strength and cell-info changes, and stop unsubscribes it. Both
 * callbacks share eventCount, so the throttle counts the two kinds of event together. Each emitted
 * reading carries a fresh array from collectCellSnapshot, not data from the callback arguments.
 */
package com.bramerel.positioning.positioning;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.bramerel.positioning.R;

import java.util.List;

/**
 * 基站监听
 */
public class CellularSource extends SensorReading {

    private final TelephonyManager telephonyManager;

    private final PhoneStateListener phoneListener;

    /**
     * Counts callbacks of both kinds since the last successful start. The count is taken modulo
     * accuracy to decide which events are emitted.
     */
    private int eventCount = 0;

    private static volatile CellularSource instance;

    public CellularSource(Context context, int accuracy){
        this.context = context;
        this.accuracy = accuracy;
        this.type = SensorType.Cellular;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new PhoneStateListener(){
            @Override
            public void onCellInfoChanged(List<CellInfo> cellInfo) {
                // accuracy doubles as a throttle. SENSOR_DELAY_GAME and SENSOR_DELAY_FASTEST emit
                // every event; otherwise only every accuracy-th event is emitted. Example: with
                // accuracy 3, events 0, 3 and 6 are emitted.
                if(accuracy==SensorManager.SENSOR_DELAY_GAME ||
                        accuracy==SensorManager.SENSOR_DELAY_FASTEST ||
                        eventCount%accuracy==0){
                    // The cellInfo argument is not read. The reading is built from a snapshot
                    // taken at this moment.
                    CellularReading cellularReading = CellularReading.newBuilder().
                            setValues( collectCellSnapshot()).
                            timestamp(System.currentTimeMillis()).
                            build();
                    notifyReading(cellularReading);
                }
                // The count is incremented after the check, so the first callback after start,
                // with count 0, is emitted.
                eventCount++;
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                // Uses the same throttle and the same counter as onCellInfoChanged. Example: with
                // accuracy 3, a cell event, then a signal event, then another cell event give
                // counts 0, 1 and 2, so only the first of them is emitted.
                if(accuracy==SensorManager.SENSOR_DELAY_GAME ||
                        accuracy==SensorManager.SENSOR_DELAY_FASTEST ||
                        eventCount%accuracy==0){
                    CellularReading cellularReading = CellularReading.newBuilder().
                            setValues( collectCellSnapshot()).
                            timestamp(System.currentTimeMillis()).
                            build();
                    notifyReading(cellularReading);
                }

                eventCount++;
            }
        };
    }

    @Override
    public SensorType getType() {
        return type;
    }

    @Override
    public void start() {
        started = true;

        if(accuracy != -1)
        {
            // Both permissions are required to register the listener. Without them started is
            // cleared and onStarted is not called.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE )
                            == PackageManager.PERMISSION_GRANTED)
            {
                // The bitwise OR of both flags delivers both callback kinds to the one listener.
                telephonyManager.listen(phoneListener,
                        PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                                | PhoneStateListener.LISTEN_CELL_INFO);

                // Resetting the count on each successful start makes the throttle begin again from
                // an emitted event.
                eventCount = 0;
            } else {
                context.getString(R.string.lacks_permission);
                started = false;
                return;
            }

            if (listener != null) {
                listener.onStarted(type);
            }
        }

    }

    @Override
    public void stop() {
        started = false;

        // LISTEN_NONE removes the subscription. This runs even when start registered nothing, and
        // onStopped is still reported.
        if(phoneListener!=null)
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

        if (listener != null) {
            listener.onStopped(type);
        }

    }

    /**
     * Uses the same double-checked creation as the accelerometer source. Once the instance exists,
     * only accuracy is updated and the context argument is ignored.
     */
    public static CellularSource getInstance(Context context, int accuracy) {
        if (instance == null) {
            synchronized (CellularSource.class) {
                if(instance == null) {
                    instance = new CellularSource(context, accuracy);
                }
                else{
                    instance.accuracy = accuracy;
                }
            }
        } else {
            instance.accuracy = accuracy;
        }
        return instance;
    }

    // snapshot of the current telephony state
    public final Object[] collectCellSnapshot()
    {
        // Builds a 19-slot array. Slot 0 holds the wall-clock time in ms, and the next 18 slots
        // hold TelephonyManager results in a fixed order, with int results boxed. Consumers read
        // it by position, so reordering or inserting entries shifts the meaning of every later
        // index.
        long systemTime = System.currentTimeMillis();
        return new Object[]{
                systemTime,
                telephonyManager.getAllCellInfo(),
                telephonyManager.getCallState(),
                telephonyManager.getCellLocation(),
                telephonyManager.getDataActivity(),
                telephonyManager.getDataState(),
                telephonyManager.getDeviceSoftwareVersion(),
                telephonyManager.getGroupIdLevel1(),
                telephonyManager.getLine1Number(),
                telephonyManager.getNetworkCountryIso(),
                telephonyManager.getNetworkOperator(),
                telephonyManager.getNetworkOperatorName(),
                telephonyManager.getNetworkType(),
                telephonyManager.getPhoneType(),
                telephonyManager.getSimCountryIso(),
                telephonyManager.getSimOperator(),
                telephonyManager.getSimOperatorName(),
                telephonyManager.getSimSerialNumber(),
                telephonyManager.getSimState()
        };
    }
}
