/*
 * Drives the indoor map activity end to end under Robolectric. The host binds the positioning
 * services and feeds a second-floor Wi-Fi scan, then the activity is built and the main looper is
 * polled until the map fragment has a position. The test checks the location source and layer,
 * taps a point to set the route end, clicks direction, and checks the route and the follow mode.
 * The JUnit rule wraps setUp and tearDown, so the rule's server is up before the host is made and
 * stops after the host closes.
 */
package com.bramerel.positioning.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.oblalio.android.R;
import com.oblalio.android.TestServer;
import com.oblalio.android.activity.IndoorMapViewActivity;
import com.oblalio.android.fragment.indoormap.IndoorMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My location on the indoor map, follow mode, and a route from where I am. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationOnMapTest {
    @Rule public TestServer testServer = new TestServer();
    private PositioningHost host;

    @Before
    public void setUp() {
        // Binds both services before the activity is built, so its bindService calls find them.
        host = new PositioningHost().services();
    }

    @After
    public void tearDown() {
        // Stops the services and the host's server and clears the SDK singletons, so the next test
        // starts without this one's state.
        host.close();
    }

    @Test
    public void theMapShowsMyFloorsPositionFollowsItAndRoutesFromIt() {
        host.hear(PositioningJobsTest.SECOND_FLOOR); // the device stands in the middle of 2F
        IndoorMapViewActivity activity = Robolectric.buildActivity(IndoorMapViewActivity.class,
                new Intent(host.app, IndoorMapViewActivity.class)).setup().get();
        // Each round advances the main looper clock by 10 ms; this waits up to 10 s for the
        // fragment, its map and a first location.
        TestServer.idleUntil(() -> activity.getMapFragment() != null && activity.getMapFragment().getBramerelMap() != null
                && activity.getMapFragment().getCurrentLocation() != null);
        IndoorMapFragment map = activity.getMapFragment();

        // the location layer: its source holds the position on the mall's 2F, and its layers are shown
        GeoJsonSource source = map.getMapboxMap().getStyle().getSourceAs("bramerel-location-source");
        Feature me = source.getFeatures().get(0);
        assertEquals(PositioningHost.BUILDING + "-2F", me.getStringProperty("bramerel-property-location-building-floor"));
        assertEquals(22.31405, ((Point) me.geometry()).latitude(), 0.0002);
        assertEquals(114.225, ((Point) me.geometry()).longitude(), 0.0003);
        assertEquals(Property.VISIBLE, map.getMapboxMap().getStyle().getLayer("bramerel-location-layer").getVisibility().value);
        LatLng here = new LatLng(map.getCurrentLocation().getLatitude(), map.getCurrentLocation().getLongitude());
        // Projects my location to a screen point and asks the renderer for the location layer's
        // features there; exactly one must be found.
        assertEquals(1, map.getMapboxMap().queryRenderedFeatures(
                map.getMapboxMap().getProjection().toScreenLocation(here), "bramerel-location-layer").size());
        // Before follow mode the camera is not on me: its target is more than 5 m away.
        assertTrue(map.getMapboxMap().getCameraPosition().target.distanceTo(here) > 5);

        // "direction" with only an end POI (Shop One, 1F, tapped) routes from my location
        tap(map, 22.31432, 114.2245);
        TestServer.idleUntil(() -> map.getEndMarker() != null);
        // With only the end set, clicking direction fills the start with the your_location text.
        map.getBnDirection().performClick();
        assertEquals(map.getString(R.string.your_location), map.getTvStart().getText().toString());
        TestServer.idleUntil(() -> map.getWalkRouteOverlay() != null);
        GeoJsonSource line = map.getMapboxMap().getStyle().getSourceAs("maphive-route-line-source");
        // The route line has pieces on both floors, from my 2F to the tapped 1F point.
        assertTrue(line.getFeatures().stream().anyMatch(f -> "2F".equals(f.getStringProperty("maphive-floor"))));
        assertTrue(line.getFeatures().stream().anyMatch(f -> "1F".equals(f.getStringProperty("maphive-floor"))));

        // follow mode (set with the route) brings the camera to me, and the map shows my floor
        assertEquals(2, map.getBramerelMap().getFollowUserMode());
        LatLng now = new LatLng(map.getCurrentLocation().getLatitude(), map.getCurrentLocation().getLongitude());
        // The location is read again because later updates may have moved it; the camera target
        // must sit within 0.01 m of it.
        assertEquals(0, map.getMapboxMap().getCameraPosition().target.distanceTo(now), 0.01);
        TestServer.idleUntil(() -> "2F".equals(map.getBramerelMap().getCurrentFloor()));
    }

    /** A finger tap on the map view at a map position. */
    private static void tap(IndoorMapFragment map, double lat, double lon) {
        PointF p = map.getMapboxMap().getProjection().toScreenLocation(new LatLng(lat, lon));
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same pixel 50 ms apart, with no movement between, form a short
        // press.
        map.getMapView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.getMapView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }
}
