/*
 * Checks the GeoMath helpers and the two filters the positioning rests on: KalmanPositionFilter
 * for GPS fixes and IndoorNUKFPositioner for fingerprints and steps. Synchronous checks call
 * single filter steps directly. The asynchronous parts start a filter, feed it readings, and
 * collect observer output in a copy-on-write list. They then idle until the expected number of
 * outputs has arrived.
 */
package com.bramerel.positioning.positioning;

import static com.bramerel.positioning.positioning.PositioningHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bramerel.positioning.positioning.model.dto.LatLon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import Jama.Matrix;

/** GeoMath, the GPS Kalman filter and the indoor UKF: the steps the positioning rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterRulesTest {

    static final double LAT = 22.314, LON = 114.225;
    /**
     * 111195 m is taken as one degree of latitude. At 22.314° a degree of longitude shrinks by
     * cos(lat), to about 102,870 m.
     */
    static final double METERS_PER_DEG_LON = 111195 * Math.cos(Math.toRadians(LAT));

    @Test
    public void geoMathDestinationDistanceAndDegrees() {
        // 111195 m due north from the equator lands near 1° latitude with no longitude change. 10
        // m east at LAT keeps the latitude and adds about 9.72e-5° of longitude.
        double[] north = GeoMath.destination(0, 0, 0, 111195);
        assertEquals(1.0, north[0], 0.002);
        assertEquals(0.0, north[1], 1e-9);
        double[] east = GeoMath.destination(LAT, LON, 90, 10);
        assertEquals(LAT, east[0], 1e-7);
        assertEquals(10 / METERS_PER_DEG_LON, east[1] - LON, 2e-7);
        assertEquals(111195, GeoMath.haversineDistance(0, 0, 0, 1), 10);
        assertEquals(10, GeoMath.haversineDistance(LAT, LON, east[0], east[1]), 0.05);
        assertEquals(1.0, GeoMath.metersToDegrees(111195), 0.001);
    }

    @Test
    public void kalmanStepPredictionMovesByTheStepAndTheGpsUpdateBlends() {
        KalmanPositionFilter f = new KalmanPositionFilter(KalmanPositionFilter.KalmanConfigBuilder.builder().build());
        // The five entries read from measurementNoise() sum to 1, and processNoise() holds 1.735
        // at (0,0). Five entries match the five sigma points of a two-value state.
        double wm = 0, wc0 = f.processNoise().get(0, 0);
        for (int i = 0; i < 5; i++) wm += f.measurementNoise().get(i, 0);
        assertEquals(1.0, wm, 1e-12);
        assertEquals(1.735, wc0, 1e-12);

        // A state seeded with 30 m accuracy must report about 30 m back from its covariance.
        StateEstimate start = f.createState(new PositioningLocation(null, null, LAT, LON, 0, 30f));
        assertEquals(30f, f.accuracyFromCovariance(start.getCovariance()), 0.1f);
        // A 0.7 m step at heading 90 moves only longitude, by 0.7 / METERS_PER_DEG_LON ≈ 6.8e-6°.
        // The covariance grows, but the accuracy stays within 1 m of 30.
        StateEstimate moved = f.predict(f.projectSigmaPoints(new FloorPosition(90f, 5f, 0.7, 0), f.generateSigmaPoints(start)));
        assertEquals(LAT, moved.getMean().get(0, 0), 1e-7);
        assertEquals(0.7 / METERS_PER_DEG_LON, moved.getMean().get(1, 0) - LON, 1e-7);
        assertTrue(moved.getCovariance().get(0, 0) > start.getCovariance().get(0, 0));
        assertEquals(30f, f.accuracyFromCovariance(moved.getCovariance()), 1f);

        // async path: a fix seeds the filter, the next one is blended with gain P(P+R)^-1
        List<PositioningLocation> out = new CopyOnWriteArrayList<>();
        f.addObserver(out::add);
        f.start();
        // The first fix seeds the state and passes through unchanged. The second is 0.0001° north
        // with the same 10 m accuracy, so P equals R, the gain is 0.5, and the output lands at LAT
        // + 0.00005.
        f.onReading(gps(LAT, LON, 10f));
        f.onReading(gps(LAT + 0.0001, LON, 10f));
        idleUntil(() -> out.size() == 2);
        assertEquals(LAT, out.get(0).getLatitude(), 1e-12);
        assertEquals(LAT + 0.00005, out.get(1).getLatitude(), 1e-6);
        f.stop();
    }

    @Test
    public void kalmanGateDropsAFixFarFromTheWholeWindow() {
        KalmanPositionFilter f = new KalmanPositionFilter(KalmanPositionFilter.KalmanConfigBuilder.builder().build());
        StateEstimate here = f.createState(new PositioningLocation(null, null, LAT, LON, 0, 5f));
        // With two states in the window nothing counts as an outlier. With a third, a fix 40 m
        // north is rejected and one 10 m north accepted, all at 5 m accuracy.
        List<StateEstimate> window = new ArrayList<>(List.of(here, here));
        assertFalse(f.isOutlier(window, here));
        window.add(here);
        double[] far = GeoMath.destination(LAT, LON, 0, 40);
        double[] near = GeoMath.destination(LAT, LON, 0, 10);
        assertTrue(f.isOutlier(window, f.createState(new PositioningLocation(null, null, far[0], far[1], 0, 5f))));
        assertFalse(f.isOutlier(window, f.createState(new PositioningLocation(null, null, near[0], near[1], 0, 5f))));
    }

    @Test
    public void ukfTakesTheFirstFingerprintBlendsTheNextMovesWithStepsAndResetsOnAFloorChange() {
        IndoorNUKFPositioner p = new IndoorNUKFPositioner(IndoorNUKFParameters.builder().build());
        double wm = 0;
        // The same weight checks as the Kalman filter, on the UKF's own weight vectors.
        for (int i = 0; i < 5; i++) wm += p.meanWeights().get(i, 0);
        assertEquals(1.0, wm, 1e-12);
        assertEquals(1.735, p.covarianceWeights().get(0, 0), 1e-12);
        // Two fingerprints of weight 0.5, at LAT and at LAT + 0.0002, average to LAT + 0.0001. The
        // latitude variance is 0.5·0.0001² + 0.5·0.0001² = 1e-8.
        Map<LatLon, Double> spread = Map.of(new LatLon(LAT, LON, 0), 0.5, new LatLon(LAT + 0.0002, LON + 0.0002, 0), 0.5);
        Matrix mean = p.weightedMean(spread);
        assertEquals(LAT + 0.0001, mean.get(0, 0), 1e-12);
        assertEquals(1e-8, p.fingerprintSpread(mean, spread).get(0, 0), 1e-15);

        Floor f2 = new Floor("2F-id", 2, "2F"), f3 = new Floor("3F-id", 3, "3F");
        List<PositioningLocation> out = new CopyOnWriteArrayList<>();
        p.addObserver(out::add);
        p.start();
        // The first fingerprint is taken as it is, and its building id and floor are carried into
        // the output.
        p.onFingerprintChange("b", f2, spread, 1);
        idleUntil(() -> out.size() == 1);
        assertEquals(LAT + 0.0001, out.get(0).getLatitude(), 1e-12);
        assertEquals("b", out.get(0).getSourceId());
        assertEquals(f2, out.get(0).getSource());

        // The second fingerprint is centred at LAT + 0.0004 on the same floor and is blended, so
        // the output lies strictly between LAT + 0.0001 and LAT + 0.0004.
        p.onFingerprintChange("b", f2, Map.of(new LatLon(LAT + 0.0003, LON, 0), 0.5, new LatLon(LAT + 0.0005, LON + 0.0002, 0), 0.5), 2);
        idleUntil(() -> out.size() == 2);
        double blended = out.get(1).getLatitude();
        assertTrue("" + blended, blended > LAT + 0.0001 && blended < LAT + 0.0004);

        // A 0.7 m step east must shift longitude by 0.7 / METERS_PER_DEG_LON from the previous
        // output.
        p.onStepUpdate(new FloorPosition(90f, 3f, 0.7, 0), 3);
        idleUntil(() -> out.size() == 3);
        assertEquals(0.7 / METERS_PER_DEG_LON, out.get(2).getLongitude() - out.get(1).getLongitude(), 1e-7);

        // A fingerprint on another floor resets the state, so the output is again exactly the
        // fingerprint mean, now on 3F.
        p.onFingerprintChange("b", f3, spread, 4);
        idleUntil(() -> out.size() == 4);
        assertEquals(LAT + 0.0001, out.get(3).getLatitude(), 1e-12);
        assertEquals(f3, out.get(3).getSource());
        p.stop();
    }

    static GpsReading gps(double lat, double lon, float accuracy) {
        // Wraps an android Location with the given position and accuracy in a GpsReading stamped
        // with wall-clock time.
        android.location.Location l = new android.location.Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        return GpsReading.builder().timestamp(System.currentTimeMillis()).location(l).build();
    }
}
