/*
 * Decides whether the device is indoor or outdoor from GNSS readings and tells registered
 * listeners. The PositionProvider classifies each reading, and the result is added to a short
 * history that only ever holds one repeated status. Once three matching statuses are in a row,
 * every reading is reported. A one-shot 1500 ms timer, first armed by startTimeout and pushed back
 * by each reading, reports INDOOR if readings stop arriving. The lock guards only the timer; stop
 * cancels it and empties the history, and after that readings no longer re-arm it until
 * startTimeout runs again.
 */
package com.bramerel.positioning.positioning;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FloorDetector {
  public final Lock lock = new ReentrantLock();
  public final PositionProvider detector;
  public final List<Environment> detectionHistory = new ArrayList<>();
  public final List<OnPositionReadingListener> listeners = new ArrayList<>();
  public Timer timer;

  public FloorDetector(PositionProvider detector) {
    this.detector = detector;
  }

  /**
   * Replaces the pending timeout with a fresh 1500 ms one. It does nothing while timer is null, so
   * it only re-arms between startTimeout and cancelTimeout. A cancelled Timer cannot schedule
   * again, which is why a new instance is created.
   */
  public final void restartTimeout() {
    this.lock.lock();

    try {
      if (this.timer != null) {
        this.timer.cancel();
        this.timer.purge();
        this.timer = new Timer();
        this.timer.schedule(new FloorTimeoutTask(), 1500L);
      }
    } catch (Exception e) {
    } finally {
      this.lock.unlock();
    }

  }

  public void startTimeout() {
    this.scheduleTimeout();
  }

  public final void scheduleTimeout() {
    this.lock.lock();

    try {
      if (this.timer == null) {
        this.timer = new Timer();
        this.timer.schedule(new FloorTimeoutTask(), 1500L);
      }
    } catch (Exception e) {
    } finally {
      this.lock.unlock();
    }
  }

  public void stop() {
    this.cancelTimeout();
    this.clearHistory();
  }

  public final void cancelTimeout() {
    this.lock.lock();

    try {
      if (this.timer != null) {
        this.timer.cancel();
        this.timer.purge();
        this.timer = null;
      }
    } catch (Exception e) {
    } finally {
      this.lock.unlock();
    }
  }

  public void addListener(OnPositionReadingListener listener) {
    if (listener != null && !this.listeners.contains(listener)) {
      this.listeners.add(listener);
    }

  }

  public void onGnssReading(GnssReading reading) {
    Environment status = this.detector.locate(reading);
    this.recordStatus(status);
    this.restartTimeout();
    String environmentLocation = "detect: " + reading.getTimestamp() + "," + status;
    // Only report once the last three detections agree
    if (this.detectionHistory.size() < 3) {
      return;
    }

    String successMessage = "detect: IO detection result: {}" + status.toString();
    Iterator iterator = this.listeners.iterator();

    while(iterator.hasNext()) {
      OnPositionReadingListener listener = (OnPositionReadingListener)iterator.next();
      listener.onEnvironmentDetected(reading.getTimestamp(), status);
    }

  }

  public final void clearHistory() {
    this.detectionHistory.clear();
  }

  /**
   * Keeps the history as a run of equal statuses: a status not already present clears the history
   * first, and the run is capped at three. Example: after [OUTDOOR, OUTDOOR, OUTDOOR], an INDOOR
   * gives [INDOOR]; two more INDOOR give [INDOOR, INDOOR, INDOOR]; a fourth INDOOR is added and
   * then the oldest entry is dropped.
   */
  public final void recordStatus(Environment status) {
    if (status == null) {
      this.detectionHistory.clear();
    }

    if (!this.detectionHistory.contains(status)) {
      this.detectionHistory.clear();
    }

    this.detectionHistory.add(status);
    if (this.detectionHistory.size() > 3) {
      this.detectionHistory.remove(0);
    }

  }

  // Fires when no GNSS reading arrived in time; the environment is then taken as indoor
  public class FloorTimeoutTask extends TimerTask {
    @Override
    public void run() {
      Iterator iterator = FloorDetector.this.listeners.iterator();

      while(iterator.hasNext()) {
        OnPositionReadingListener listener = (OnPositionReadingListener)iterator.next();
        listener.onEnvironmentDetected(System.currentTimeMillis(), Environment.INDOOR);
      }

    }
  }
}
