/*
 * Runs the positioning stack inside a PositioningHost and checks what survives a Room cache round
 * trip and which ErrorInfo codes the client reports. Each test gets a new host in setUp, which
 * tearDown closes. The error tests start a client through startClient, whose listener appends
 * every onError to errors, and idle until the first one arrives. The other tests cover restoring a
 * saved location, restarting sampling while the executor is busy, and the failure code when the
 * server is unreachable.
 */
package com.bramerel.positioning.positioning;

import static com.bramerel.positioning.positioning.PositioningHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.activity.ComponentActivity;

import com.bramerel.map.auth.CognitoContext;
import com.bramerel.positioning.R;
import com.bramerel.positioning.positioning.api.BramerelLocation;
import com.bramerel.positioning.positioning.api.BramerelPositioningClient;
import com.bramerel.positioning.positioning.api.BramerelPositioningListener;
import com.bramerel.positioning.positioning.api.ErrorInfo;
import com.bramerel.positioning.positioning.core.BramerelPositioningService;
import com.bramerel.positioning.positioning.model.dto.LatLon;
import com.bramerel.positioning.positioning.model.dto.PositioningResponseBody;
import com.bramerel.positioning.utils.cache.CacheDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.bramerel.positioning.sensing.BramerelSamplingService;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** The Room cache round trip and the error codes the client reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CacheAndErrorsTest {

    private PositioningHost host;
    /**
     * Copy-on-write, so the listener can append while idleUntil reads from the test thread.
     */
    private final List<ErrorInfo> errors = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        host = new PositioningHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void theLastLocationAndScanTimeSurviveInRoom() {
        BramerelPositioningService service = host.services().positioningService;
        Floor floor = new Floor("f-2F", 2, "2F");
        // An indoor location is saved and then restored. Every field must come back equal,
        // including the floor's id, ordinal and code.
        service.saveLocation(new PositioningLocation("b1", floor, 22.3141, 114.2251, 1234L, 4.5f));
        service.restoreLastLocation();
        PositioningLocation indoor = service.lastLocation.get();
        assertEquals("b1", indoor.getSourceId());
        assertEquals(floor, indoor.getSource());
        assertEquals("2F", indoor.getSource().getCode());
        assertEquals(2, indoor.getSource().getOrdinal());
        assertEquals(22.3141, indoor.getLatitude(), 0);
        assertEquals(114.2251, indoor.getLongitude(), 0);
        assertEquals(1234L, indoor.getTime());
        assertEquals(4.5f, indoor.getAccuracy(), 0);

        // outdoors: building and floor are forgotten, the position stays
        service.saveLocation(new PositioningLocation(null, null, 22.3150, 114.2230, 5678L, 9f));
        service.restoreLastLocation();
        assertNull(service.lastLocation.get().getSourceId());
        assertNull(service.lastLocation.get().getSource());
        assertEquals(22.3150, service.lastLocation.get().getLatitude(), 0);

        // getStatus is null until addStatusListener stores a TimedEvent; it then returns that
        // event's timestamp, 42.
        PositionSource dao = CacheDatabase.getInstance(host.app).cacheDao();
        assertNull(dao.getStatus());
        dao.addStatusListener(new TimedEvent(42L));
        assertEquals(42L, dao.getStatus().getTimestamp());
    }

    @Test
    public void withoutLocationPermissionTheClientReports102AndDoesNotStart() {
        // Services are created before the permissions are denied. The client must then report
        // ERROR_LACKS_PERMISSION with the lacks_location_permission text, and leave the running
        // flag false.
        host.services();
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        startClient();
        idleUntil(() -> !errors.isEmpty());
        assertEquals(ErrorInfo.ERROR_LACKS_PERMISSION, errors.get(0).getErrorCode());
        assertEquals(host.app.getString(R.string.lacks_location_permission), errors.get(0).getErrorMessage());
        assertFalse(BramerelPositioningService.running.get());
    }

    @Test
    public void aScanNoFingerprintMatchesIsOutOfService108() {
        host.services();
        // The host feeds a scan of two access points. With no fingerprint match, the first error
        // has code WARNING and the out_of_indoor_service message.
        host.hear(Map.of("02:00:5e:99:01:01", -60, "02:00:5e:99:02:01", -70));
        startClient();
        idleUntil(() -> !errors.isEmpty());
        assertEquals(ErrorInfo.WARNING, errors.get(0).getErrorCode());
        assertEquals(host.app.getString(R.string.out_of_indoor_service), errors.get(0).getErrorMessage());
    }

    @Test
    public void aScanNoFingerprintMatchesOnADeviceWithoutGnssIs106() {
        host.services();
        // A GNSS hardware year of 0 marks the device as lacking GNSS. The same unmatched scan then
        // gives ERROR_NONSUPPORT.
        shadowOf(host.locationManager).setGnssYearOfHardware(0);
        host.hear(Map.of("02:00:5e:99:01:01", -60, "02:00:5e:99:02:01", -70));
        startClient();
        idleUntil(() -> !errors.isEmpty());
        assertEquals(ErrorInfo.ERROR_NONSUPPORT, errors.get(0).getErrorCode());
    }

    @Test
    public void samplingStartsAgainWhileTheStoppedPoolStillRunsATask() throws Exception {
        BramerelSamplingService sampling = host.services().samplingService;
        // registerSensor must accept the pressure sensor before sampling starts.
        assertTrue(sampling.registerSensor(SensorType.Pressure, 4));
        sampling.startSampling(Collections.singleton(SensorType.Pressure));
        idleUntil(() -> sampling.samplers.get(SensorType.Pressure).isStarted());
        CountDownLatch busy = new CountDownLatch(1);
        // The task blocks on the latch, so the executor is still running a task when
        // stopAllSampling returns and startSampling is called again.
        sampling.executor.submit(() -> { busy.await(); return null; });
        sampling.stopAllSampling();
        try {
            sampling.startSampling(Collections.singleton(SensorType.Pressure));
        } finally {
            // Released in finally so the blocked task ends even if startSampling throws, and the
            // pool thread is not left parked.
            busy.countDown();
        }
        // The restart must bring the pressure sampler back to started.
        idleUntil(() -> sampling.samplers.get(SensorType.Pressure).isStarted());
    }

    @Test
    public void anUnreachableServerIs101() {
        CognitoContext.initCognito(host.app, "oblalio-mall", "placeholder");
        // server.base is set before the PositioningClient is built; a locate request to it must
        // fail with code 101.
        System.setProperty("server.base", "http://127.0.0.1:9");
        PositioningClient client = new PositioningClient(host.app);
        List<PositioningResponseBody> failed = new CopyOnWriteArrayList<>();
        // Both fail callbacks feed one list, so the test passes whichever locate path reports the
        // failure.
        client.addListener(new PositioningListener3() {
            @Override public void onGlobalLocateFail(PositioningResponseBody body, long timestamp) { failed.add(body); }
            @Override public void onSingleFloorLocateFail(PositioningResponseBody body, long timestamp) { failed.add(body); }
            @Override public void onLocate(LocateMode mode, String buildingId, Floor floor, Map<LatLon, Double> distribution, long timestamp) { }
        });
        client.startRequesting();
        // A WiFi reading with an empty signal map is enough to send a global locate request.
        client.locateGlobal(WifiReading.builder().setMacSignalMap(new java.util.LinkedHashMap<>()).timestamp(1).build());
        idleUntil(() -> !failed.isEmpty());
        assertEquals(101, (int) failed.get(0).getCode());
    }

    private void startClient() {
        // One set-up ComponentActivity is passed as both getInstance arguments. The listener is
        // added before start, so an error raised while starting still reaches errors.
        ComponentActivity owner = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        BramerelPositioningClient client = BramerelPositioningClient.getInstance(owner, owner);
        client.addPositioningListener(new BramerelPositioningListener() {
            @Override public void onLocationChange(BramerelLocation location) { }
            @Override public void onOrientationChange(float orientation, int sensorAccuracy) { }
            @Override public void onError(ErrorInfo errorInfo) { errors.add(errorInfo); }
        });
        client.start();
    }
}
