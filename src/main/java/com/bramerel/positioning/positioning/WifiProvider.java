/*
 * Singleton that drives Wi-Fi scans and turns each batch of results into a WifiReading sent
 * through notifyReading. start registers a broadcast receiver for scan results. A positive
 * accuracy is used as a period in milliseconds for a Timer that requests scans. An accuracy of 0
 * requests one scan, and the receiver then requests the next scan after every result. The last
 * scan time is seeded from the cache database and passed back to it in stop. Results are filtered
 * against the previous full batch to drop entries already reported.
 */
package com.bramerel.positioning.positioning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.bramerel.positioning.utils.cache.CacheDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class WifiProvider extends SensorReading implements ScanCallback {
    private static volatile WifiProvider instance;
    final WifiManager wifiManager;
    /**
     * Maps BSSID to result for the last batch that had no duplicates; used to recognise results
     * the platform returns again.
     */
    private Map<String, ScanResult> lastScanResults;
    private final CacheDatabase cacheDatabase;
    private AtomicLong lastScanTime = new AtomicLong(0);
    private boolean receiverRegistered;
    /**
     * True while a timed scan is pending; scan() returns early while it is set, and the timer task
     * clears it.
     */
    private AtomicBoolean scanScheduled = new AtomicBoolean(false);
    /**
     * Set when scan() or the receiver requests a scan, and cleared when results arrive.
     */
    private boolean scanInFlight;
    /**
     * Set by scan() while a scan is in flight, so that the receiver does the rescheduling once
     * results arrive.
     */
    private boolean rescheduleRequested;

    Timer scanTimer;

    // Frequency the provider was created with; the scan receiver works with this value.
    int initScanFrequency;
    final private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any result broadcast ends the pending scan.
            scanInFlight = false;
            long timestamp = System.currentTimeMillis();
            // With frequency 0, each result triggers the next scan straight away.
            if (initScanFrequency == 0) {
                requestScan();
                scanInFlight = true;
            } else if (rescheduleRequested) {
                // The delay is twice the period minus the time since the last timed scan, floored
                // at 0; a 5000 ms period and a scan 3000 ms ago give 7000 ms.
                long diff = Math.max(0, initScanFrequency * 2 - (System.currentTimeMillis() - lastScanTime.get()));
                scheduleScan(diff, initScanFrequency);
                requestScan();
                scanInFlight = true;
                rescheduleRequested = false;
            }
            processScanResults(wifiManager.getScanResults(), timestamp);
        }
    };

    WifiProvider(Context context, int frequency) {
        this.context = context;
        this.cacheDatabase = CacheDatabase.getInstance(context);
        // Uses 0 when no status is cached; start uses this time to delay the first scan.
        this.lastScanTime.set(cacheDatabase.cacheDao().getStatus()==null ? 0 : cacheDatabase.cacheDao().getStatus().getTimestamp());
        this.initScanFrequency = frequency;
        // accuracy doubles as the scan period in milliseconds.
        this.accuracy = frequency;
        this.type = SensorType.Wifi;
        this.wifiManager = (WifiManager)this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiProvider getInstance(Context context, int frequency){
        String message ="getInstance: set frequency = " + frequency;
        // First creation uses double-checked locking on the volatile field.
        if (instance == null){
            synchronized (WifiProvider.class){
                if (instance == null){
                    instance = new WifiProvider(context, frequency);
                }
            }
        }else{
            synchronized (WifiProvider.class){
                // Any other frequency builds a new instance; the previous one is stopped first.
                if(instance.accuracy != frequency){
                    instance.stop();
                    // The replacement instance is not started, so callers have to call start on
                    // it.
                    instance = new WifiProvider(context, frequency);
                }
            }
        }
        return instance;
    }

    @Override
    public SensorType getType() {
        return type;
    }

    @Override
    public void start() {
        // Repeated start calls are ignored until stop.
        if (this.started) {
            return;
        }
        String message ="start: Start wifi sampling with frequency = " + this.accuracy;
        this.started = true;
        // With -1, started stays true but no receiver, timer or scan is set up.
        if (accuracy != -1) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            this.context.registerReceiver(scanReceiver, intentFilter);
            receiverRegistered = true;

            if (this.accuracy > 0) {
                long initScanTime = 0;
                // If the previous scan was less than one period ago, the first timed scan waits
                // for the rest of the period; a period of 10000 ms and a scan 4000 ms ago give a
                // 6000 ms delay, otherwise the delay is 0.
                long diff = System.currentTimeMillis() - lastScanTime.get();
                if (diff < this.accuracy) {
                    initScanTime = this.accuracy - diff;
                }
                // A delayed first scan sets scanScheduled so that scan() does not request another
                // one meanwhile.
                if (initScanTime > 0) {
                    scanScheduled.set(true);
                }
                scheduleScan(initScanTime, accuracy);
            }else if(accuracy==0) {
                // Frequency 0 starts the scan-on-result cycle that the receiver keeps going.
                requestScan();
            }
            if (this.listener != null) {
                listener.onStarted(this.type);
            }

        }

    }

    @Override
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        // Passes the last scan time to the cache DAO as a TimedEvent before the timer is
        // cancelled.
        cacheDatabase.cacheDao().addStatusListener(new TimedEvent(lastScanTime.get()));
        cancelTimer();
        if (receiverRegistered) {
            context.unregisterReceiver(scanReceiver);
            receiverRegistered = false;
        }

        if (this.listener != null) {
            listener.onStopped(this.type);
        }
    }

    private void requestScan(){
        // Calls startScan up to 100 times back to back with no pause, stopping at the first
        // success; if every call fails it returns without any signal.
        int remainingScanAttempt = 100;
        while(remainingScanAttempt > 0) {
            boolean scanSuccess = wifiManager.startScan();
            if (scanSuccess) {
                break;
            }
            remainingScanAttempt--;
        }
    }

    private void cancelTimer(){
        if (scanTimer!=null){
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    @Override
    public void scan(){
        // Only periodic mode (positive accuracy) accepts outside scan requests.
        if(accuracy <= 0) return;
        if (scanScheduled.get()) {
            return;
        }

        if (scanInFlight) {
            scanScheduled.set(true);
            rescheduleRequested = true;
        } else {
            scanScheduled.set(true);
            // Same delay formula as the receiver: twice the period minus the time since the last
            // timed scan, floored at 0.
            long diff = Math.max(0, accuracy * 2 - (System.currentTimeMillis() - lastScanTime.get()));
            scheduleScan(diff, accuracy);
            requestScan();
            scanInFlight = true;
        }
    }

    private void processScanResults(List<ScanResult> results, long timestamp){

        // The count is taken before filtering because filterDuplicates removes entries from this
        // same list.
        int scannedCount = results.size();
        List<ScanResult> noDuplicatedResults = filterDuplicates(results, lastScanResults);
        // A batch that is entirely duplicates emits nothing.
        if (noDuplicatedResults.isEmpty()){
            return;
        }
        LinkedHashMap<MacAddress, WifiReading.SignalAttributes> macSignalMap = new LinkedHashMap<>();
        for (int i=0;i < noDuplicatedResults.size(); i++){
            ScanResult result = noDuplicatedResults.get(i);
            // Entries are keyed by both BSSID and SSID.
            MacAddress macAddress = new MacAddress(result.BSSID, result.SSID);
            // ScanResult.timestamp is microseconds since boot; last value is wall-clock millis
            macSignalMap.put(macAddress, new WifiReading.SignalAttributes(
                    result.level,
                    result.frequency,
                    result.timestamp,
                    System.currentTimeMillis() - SystemClock.elapsedRealtime() + (result.timestamp / 1000)));
        }
        WifiReading wifiReading = WifiReading.builder().setMacSignalMap(macSignalMap)
                .timestamp(timestamp).setPartialDuplicated(false).build();
        // A batch that lost any entries is flagged as partly duplicated and does not replace
        // lastScanResults; only a batch with no duplicates becomes the new reference.
        if(noDuplicatedResults.size() != scannedCount){
            wifiReading.setPartialDuplicated(true);
        }else{
            lastScanResults = new HashMap<>();
            for (ScanResult result: noDuplicatedResults){
                lastScanResults.put(result.BSSID, result);
            }
        }
        notifyReading(wifiReading);
    }

    private void scheduleScan(long timeDelay, int interval) {
        // Only one timer exists at a time, because the previous one is cancelled first.
        cancelTimer();
        this.scanTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // The time is recorded before the request, so the delay calculations count
                    // from the moment the timer fired.
                    lastScanTime.set(System.currentTimeMillis());
                    requestScan();
                    // Clears the pending flag so scan() can act again.
                    scanScheduled.compareAndSet(true, false);
                } catch (Exception e){
                }
            }
        };
        // Runs the task after timeDelay and then every interval ms on the Timer's own thread, each
        // delay measured from the actual start of the previous run.
        this.scanTimer.schedule(timerTask, timeDelay, interval);
    }

    // Removes results whose BSSID was already reported with the same scan timestamp.
    private List<ScanResult> filterDuplicates(List<ScanResult> currentScanResults, Map<String, ScanResult> lastScanResults) {
        // A null or empty history returns the input unchanged. The input list is modified in place
        // and returned, and the caller depends on this by counting before the call.
        if(lastScanResults!=null && !lastScanResults.isEmpty()) {
            Iterator<ScanResult> iterator = currentScanResults.iterator();
            while(iterator.hasNext()){
                ScanResult scanResult = iterator.next();
                // A BSSID counts as a duplicate only when its scan timestamp is unchanged, so a
                // new sighting of the same access point passes.
                if(lastScanResults.containsKey(scanResult.BSSID) && lastScanResults.get(scanResult.BSSID).timestamp == scanResult.timestamp) {
                    iterator.remove();
                }
            }
        }
        return currentScanResults;
    }

}
