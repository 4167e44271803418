/*
 * Runs the positioning client against bound services and a local server. Each test starts a client
 * from a set-up activity, with a listener that records locations, headings and errors. These go
 * into copy-on-write lists, which SDK threads fill while the test thread polls them. The indoor
 * test feeds a second-floor scan and checks the building, floor and heading. It then pauses,
 * resumes and destroys the owner, checking that the service stops and that a fresh service
 * restores the last location. The outdoor test feeds strong GNSS readings and two GPS positions
 * and checks the filtered latitude.
 */
package com.bramerel.positioning.positioning;

import static com.bramerel.positioning.positioning.PositioningHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.activity.ComponentActivity;

import com.bramerel.positioning.positioning.api.BramerelLocation;
import com.bramerel.positioning.positioning.api.BramerelPositioningClient;
import com.bramerel.positioning.positioning.api.BramerelPositioningListener;
import com.bramerel.positioning.positioning.api.ErrorInfo;
import com.bramerel.positioning.positioning.core.BramerelPositioningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Indoor positioning, and outdoors: the GPS Kalman path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PositioningJobsTest {

    /** Heard at the middle of the second floor (fingerprint 22.31405, 114.225 in the server's data). */
    static final Map<String, Integer> SECOND_FLOOR = Map.of("02:00:5e:02:01:01", -75, "02:00:5e:02:02:01", -77,
            "02:00:5e:02:03:01", -78, "02:00:5e:02:04:01", -79);

    private PositioningHost host;
    private final List<BramerelLocation> locations = new CopyOnWriteArrayList<>();
    private final List<Float> headings = new CopyOnWriteArrayList<>();
    private final List<ErrorInfo> errors = new CopyOnWriteArrayList<>();
    private final BramerelPositioningListener listener = new BramerelPositioningListener() {
        @Override
        public void onLocationChange(BramerelLocation location) {
            locations.add(location);
        }

        @Override
        public void onOrientationChange(float orientation, int sensorAccuracy) {
            headings.add(orientation);
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            errors.add(errorInfo);
        }
    };

    @Before
    public void setUp() {
        host = new PositioningHost().services();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private ActivityController<ComponentActivity> startClient() {
        ActivityController<ComponentActivity> owner = Robolectric.buildActivity(ComponentActivity.class).setup();
        // Passes the activity for both arguments; the later pause, resume and destroy steps show
        // the service following its lifecycle.
        BramerelPositioningClient client = BramerelPositioningClient.getInstance(owner.get(), owner.get());
        client.addPositioningListener(listener);
        client.start();
        return owner;
    }

    @Test
    public void indoorsTheClientDeliversBuildingFloorAndHeadingFollowsTheOwnerAndCachesTheLocation() {
        host.hear(SECOND_FLOOR);
        ActivityController<ComponentActivity> owner = startClient();
        // no GNSS: after 1.5 s the detector calls it indoors, Wi-Fi sampling starts and its scans go to the server
        idleUntil(() -> !locations.isEmpty());
        BramerelLocation here = locations.get(0);
        assertEquals(PositioningHost.BUILDING, here.getBuildingId());
        assertEquals("2F", here.getBramerelFloor().getCode());
        assertEquals(22.31405, here.getLatitude(), 0.0002);
        assertEquals(114.225, here.getLongitude(), 0.0003);
        // The errors list is the failure message, so a failing run shows what the SDK reported.
        assertTrue(errors.toString(), errors.isEmpty());

        // Three rotation-vector events for a flat device facing 90 degrees; the last heading
        // delivered must be within 1 degree of that.
        host.turnTo(90f, 3);
        idleUntil(() -> !headings.isEmpty());
        assertEquals(90f, headings.get(headings.size() - 1), 1f);

        owner.pause();
        int delivered = locations.size();
        host.hear(SECOND_FLOOR);
        host.scanCompleted();
        // A condition that is already true makes exactly one looper pass, enough to handle the
        // broadcast; while paused, no new location may arrive and the service must not be running.
        idleUntil(() -> true);
        assertEquals(delivered, locations.size());
        assertTrue(!BramerelPositioningService.running.get());

        owner.resume();
        idleUntil(() -> BramerelPositioningService.running.get());

        owner.pause().stop().destroy();
        idleUntil(() -> !BramerelPositioningService.running.get());
        // the last location is in Room, and a new service restores it
        PositioningLocation restored = host.services().positioningService.lastLocation.get();
        assertNotNull(restored);
        assertEquals(PositioningHost.BUILDING, restored.getSourceId());
        assertEquals("2F", restored.getSource().getCode());
        assertEquals(locations.get(locations.size() - 1).getLatitude(), restored.getLatitude(), 1e-9);
    }

    @Test
    public void outdoorsTheGpsKalmanPathDeliversThePosition() {
        startClient();
        // Waits until the GNSS and GPS samplers are started, so the measurement events and
        // position below reach registered listeners.
        idleUntil(() -> BramerelPositioningService.running.get() && host.samplingService.samplers.containsKey(SensorType.Gnss)
                && host.samplingService.samplers.get(SensorType.Gnss).isStarted()
                && host.samplingService.samplers.get(SensorType.GPS).isStarted());
        // strong signals from many satellites: three agreeing readings say outdoors
        for (int i = 0; i < 3; i++) host.gnss(42, 40, 38, 35, 33, 30);
        host.gpsFix(22.31520, 114.22300, 8f);
        idleUntil(() -> !locations.isEmpty());
        BramerelLocation first = locations.get(0);
        assertNull(first.getBuildingId());
        assertNull(first.getBramerelFloor());
        // Outdoors there is no building or floor, and the first GPS position passes through
        // unchanged, to within 1e-9 degrees.
        assertEquals(22.31520, first.getLatitude(), 1e-9);

        host.gnss(42, 40, 38, 35, 33, 30);
        host.gpsFix(22.31530, 114.22300, 8f);
        // Waits for a latitude above the first one, 22.31520, which shows the second GPS position
        // has been taken in.
        idleUntil(() -> locations.get(locations.size() - 1).getLatitude() > 22.315201);
        // the Kalman update lands between the estimate and the new fix
        double lat = locations.get(locations.size() - 1).getLatitude();
        // For example, 22.31525 passes, but a value equal to 22.31520 or 22.31530 fails, because
        // both bounds are strict.
        assertTrue(locations.toString(), lat > 22.31520 && lat < 22.31530);
        assertTrue(errors.toString(), errors.isEmpty());
    }
}
