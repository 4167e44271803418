/*
 * Checks four detectors. The indoor/outdoor decision comes from GNSS signal strength, and
 * FloorDetector votes on readings and times out when none arrive. StepProvider counts steps in
 * synthetic accelerometer samples, and the pressure floor-change callback fires on a pressure
 * drop. The gnss and pressure helpers build readings holding only the fields these detectors read.
 * steps() feeds StepProvider through processSample directly instead of a real sensor.
 */
package com.bramerel.positioning.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssMeasurement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The indoor/outdoor vote and its timeout, step detection and the pressure floor-change hook. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DetectionRulesTest {

    @Test
    public void gnssThresholdsDecideIndoorOrOutdoor() {
        IndoorOutdoorDetector d = new IndoorOutdoorDetector();
        // detect takes a pair of values directly; locate takes a GNSS reading, and a null reading
        // counts as indoor.
        assertEquals(Environment.INDOOR, d.detect(new Double[]{20.0, 25.0}));
        assertEquals(Environment.OUTDOOR, d.detect(new Double[]{40.0, 25.0}));
        assertEquals(Environment.OUTDOOR, d.detect(new Double[]{5.0, 30.0}));
        assertEquals(Environment.INDOOR, d.locate(null));
        // Four satellites at 42, 40, 38 and 35 average 38.75 and count as outdoor.
        assertEquals(Environment.OUTDOOR, d.locate(gnss(42, 40, 38, 35)));
        // fewer than four satellites: the missing ones count as 0 in the top-four average
        assertEquals(Environment.INDOOR, d.locate(gnss(42, 40)));
    }

    @Test
    public void threeAgreeingReadingsAreReportedAndSilenceMeansIndoorsAfterTheTimeout() throws Exception {
        FloorDetector detector = new FloorDetector(new IndoorOutdoorDetector());
        List<Environment> reported = new ArrayList<>();
        detector.addListener((timestamp, environment) -> reported.add(environment));
        // Neither the two outdoor readings nor the first two indoor ones are reported. The third
        // indoor reading in a row makes three that agree and fires a single INDOOR report.
        detector.onGnssReading(gnss(42, 40, 38, 35));
        detector.onGnssReading(gnss(42, 40, 38, 35));
        detector.onGnssReading(gnss(20));
        detector.onGnssReading(gnss(20));
        assertTrue(reported.isEmpty());
        detector.onGnssReading(gnss(20));
        assertEquals(List.of(Environment.INDOOR), reported);

        // A fresh detector that gets no readings: startTimeout alone must report INDOOR from the
        // timer. The latch lets the test wait up to 5 s for it.
        FloorDetector silent = new FloorDetector(new IndoorOutdoorDetector());
        CountDownLatch timedOut = new CountDownLatch(1);
        List<Environment> fromTimer = new ArrayList<>();
        silent.addListener((timestamp, environment) -> {
            fromTimer.add(environment);
            timedOut.countDown();
        });
        long started = System.nanoTime();
        silent.startTimeout();
        assertTrue(timedOut.await(5, TimeUnit.SECONDS));
        // 1500 ms on the Timer's clock, which counts whole wall-clock milliseconds
        assertTrue(System.nanoTime() - started >= TimeUnit.MILLISECONDS.toNanos(1490));
        assertEquals(List.of(Environment.INDOOR), fromTimer);
        // Ends the detector's timer once the check is done.
        silent.stop();
    }

    @Test
    public void stepsAreCountedOnPeaksOfAWalkAndNotWhileStill() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        // Registers a shadow accelerometer before any StepProvider is built.
        org.robolectric.Shadows.shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // A 4.0 m/s² swing gives 10 steps, 6 s at one step per 600 ms; a 0.2 swing gives none.
        assertEquals(10, steps(4.0));
        assertEquals(0, steps(0.2));
    }

    /** Steps detected in 6 s of 50 Hz samples after calibration, for a walk of one step per 600 ms. */
    private static int steps(double amplitude) {
        // The listener keeps only the latest counter, so the return value is the total when the
        // provider stops.
        StepProvider provider = new StepProvider(RuntimeEnvironment.getApplication(), 1);
        AtomicInteger counted = new AtomicInteger();
        provider.setListener(new SensorReading.Listener() {
            @Override public void onStopped(SensorType type) { }
            @Override public void onStarted(SensorType type) { }
            @Override public void onReading(SensorSample reading) {
                counted.set(((StepCounterReading) reading).getCounter());
            }
        });
        provider.start();
        // Samples every 20 ms (50 Hz), 350 in all. The first 1000 ms stay at a flat 9.81 on z for
        // calibration; after that a sine with a 600 ms period is added.
        for (long t = 0; t < 1000 + 6000; t += 20) {
            double walk = t < 1000 ? 0 : amplitude * Math.sin(2 * Math.PI * (t - 1000) / 600.0);
            provider.processSample(new float[]{0, 0, (float) (9.81 + walk)}, t, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        }
        provider.stop();
        return counted.get();
    }

    @Test
    public void aFloorOfPressureChangeRunsTheHookOnce() {
        PressureFloorChangeDetector hook = new PressureFloorChangeDetector(EngineConfig.builder().build());
        AtomicInteger changes = new AtomicInteger();
        hook.setCallback(changes::incrementAndGet);
        hook.start();
        // Twenty readings alternating 1010.00 and 1010.05 hPa are noise and must not fire. Twenty
        // at 1009.55, about 0.45 hPa lower, must fire exactly once.
        for (int i = 0; i < 20; i++) hook.onPressureReading(pressure(1010.00f + (i % 2) * 0.05f));
        assertEquals(0, changes.get());
        for (int i = 0; i < 20; i++) hook.onPressureReading(pressure(1009.55f));
        assertEquals(1, changes.get());
    }

    static PressureReading pressure(float hPa) {
        return PressureReading.builder().setValues(new float[]{hPa}).setAccuracy(3).timestamp(0).build();
    }

    static GnssReading gnss(double... cn0s) {
        // Each cn0 becomes one GnssMeasurement, and the reading is stamped with wall-clock time.
        List<GnssMeasurement> list = new ArrayList<>();
        for (double cn0 : cn0s) {
            GnssMeasurement m = new GnssMeasurement();
            m.setCn0DbHz(cn0);
            list.add(m);
        }
        return GnssReading.builder().timestamp(System.currentTimeMillis()).gnssMeasurements(list).build();
    }
}
