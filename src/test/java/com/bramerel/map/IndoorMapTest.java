/*
 * Robolectric tests of the indoor map screen, run with the TestServer rule. openMap grants fine
 * location, builds IndoorMapViewActivity and waits with idleUntil until the map, the expected
 * floor buttons and a current floor exist. The tests then drive the fragment: floor buttons switch
 * the drawn level and the camera is clamped, a tapped POI pins its end marker and opens
 * ShopDetailActivity, and a POI named in the start intent is pinned only on its own floor.
 * levelAtCentre reads the rendered level feature at the middle of the view.
 */
package com.bramerel.map;

import static com.bramerel.map.MapTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.oblalio.android.TestServer;
import com.oblalio.android.activity.IndoorMapViewActivity;
import com.oblalio.android.activity.ShopDetailActivity;
import com.oblalio.android.fragment.indoormap.IndoorMapFragment;
import com.oblalio.android.fragment.indoormap.MallConstraint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The indoor map opens on the mall, with its floor buttons, and a button switches the floor. */
@RunWith(RobolectricTestRunner.class)
public class IndoorMapTest {
    @Rule public TestServer testServer = new TestServer();

    static IndoorMapFragment openMap(Intent intent) {
        // The permission is granted before setup so that the activity's checks during creation
        // already see it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        IndoorMapViewActivity activity = Robolectric.buildActivity(IndoorMapViewActivity.class, intent).setup().get();
        // With the toilet vacancy extra the screen is expected to show no floor buttons. Otherwise
        // it shows three.
        boolean toilets = intent.getBooleanExtra("bundle_show_toilet_vacancy", false);
        // The null checks come first in the && chain, so the later calls never run on a missing
        // map or fragment.
        idleUntil(() -> activity.getMapFragment() != null && activity.getMapFragment().getBramerelMap() != null
                && activity.getMapFragment().getLlFloorButtons().getChildCount() == (toilets ? 0 : 3)
                && activity.getMapFragment().getBramerelMap().getCurrentFloor() != null);
        return activity.getMapFragment();
    }

    static IndoorMapFragment openMap() {
        return openMap(new Intent(RuntimeEnvironment.getApplication(), IndoorMapViewActivity.class));
    }

    /** The id of the level drawn at the middle of the map. */
    static String levelAtCentre(IndoorMapFragment map) {
        PointF centre = new PointF(map.getMapView().getWidth() / 2f, map.getMapView().getHeight() / 2f);
        List<Feature> levels = map.getMapboxMap().queryRenderedFeatures(centre, "bramerel-level-fill");
        // Exactly one level fill must lie under the centre, or the floor shown is ambiguous.
        assertEquals(1, levels.size());
        return levels.get(0).getStringProperty("id");
    }

    @Test
    public void opensOnTheMallAndAFloorButtonSwitchesTheFloor() {
        IndoorMapFragment map = openMap();
        assertEquals("1F", map.getBramerelMap().getCurrentFloor());
        assertEquals(MallConstraint.Companion.getBuilding(), map.getBramerelMap().getCurrentIndoorBuilding().getBuildingId());
        // the buttons come from the building detail, top floor first
        assertEquals("3F", ((Button) map.getLlFloorButtons().getChildAt(0)).getText().toString());
        assertEquals("oblalio-L1", levelAtCentre(map));
        // the map server's tile cache version is kept once the engine's cache was cleared for it
        idleUntil(() -> map.requireContext().getSharedPreferences("cache_version", 0).getInt("tile_version", -1) == 3);

        // With three buttons ordered top floor first, index 1 is 2F.
        map.getLlFloorButtons().getChildAt(1).performClick();
        idleUntil(() -> "2F".equals(map.getBramerelMap().getCurrentFloor()));
        assertEquals("oblalio-L2", levelAtCentre(map));
        assertTrue(map.getLlFloorButtons().getChildAt(1).isSelected());

        // the camera stays within the mall's bounds and zoom range
        map.getMapboxMap().moveCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new com.mapbox.mapboxsdk.geometry.LatLng(22.40, 114.30)).zoom(22).build()));
        // The camera was asked for zoom 22 at a point outside the mall. The test expects the
        // target to be pulled inside the restricted bounds and the zoom to be capped at 20.
        CameraPosition camera = map.getMapboxMap().getCameraPosition();
        assertTrue(MallConstraint.Companion.getRESTRICTED_BOUNDS_AREA().contains(camera.target));
        assertEquals(20.0, camera.zoom, 0.0);
    }

    /** A finger tap on the map view at a map position. */
    static void tap(IndoorMapFragment map, double lat, double lon) {
        // The map position is converted to view pixels. DOWN and UP share the same down time t,
        // and UP comes 50 ms later, so the map sees one short tap at that point. The meta state is
        // 0.
        PointF p = map.getMapboxMap().getProjection().toScreenLocation(new com.mapbox.mapboxsdk.geometry.LatLng(lat, lon));
        long t = SystemClock.uptimeMillis();
        map.getMapView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.getMapView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    @Test
    public void aTappedPoiIsPinnedAndItsNameOpensTheShop() {
        IndoorMapFragment map = openMap();
        // The test expects the POI at this position to be Shop One on 1F, with shop id 101.
        tap(map, 22.31432, 114.2245);
        idleUntil(() -> map.getEndMarker() != null);
        assertEquals("Shop One", map.getTvPoiName().getText().toString());
        assertEquals("1F", map.getTvPoiFloor().getText().toString());
        assertTrue(map.getEndMarker().isShown());

        map.getTvPoiName().performClick();
        // peek waits without consuming the started intent, and get then takes it for the checks.
        idleUntil(() -> shadowOf(map.requireActivity()).peekNextStartedActivity() != null);
        Intent shop = shadowOf(map.requireActivity()).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        // String.valueOf lets the check pass whatever type the extra was stored as.
        assertEquals("101", String.valueOf(shop.getExtras().get("bundle_shop_ID")));
    }

    @Test
    public void aLandingPoiIsPinnedOnItsFloorOnly() {
        // The extra names the POI to land on, so the map is expected to switch to 2F, pin Gadget
        // Hub and zoom to 20.
        IndoorMapFragment map = openMap(new Intent(RuntimeEnvironment.getApplication(), IndoorMapViewActivity.class)
                .putExtra("bundle_navi_to_uuid", "poi-202"));
        idleUntil(() -> map.getEndMarker() != null && "2F".equals(map.getBramerelMap().getCurrentFloor()));
        assertEquals("Gadget Hub", map.getTvPoiName().getText().toString());
        assertTrue(map.getEndMarker().isShown());
        assertEquals(20.0, map.getMapboxMap().getCameraPosition().zoom, 0.0);

        // Index 2 is 1F in the top-first order, and the marker is expected to hide away from its
        // own floor.
        map.getLlFloorButtons().getChildAt(2).performClick();
        idleUntil(() -> "1F".equals(map.getBramerelMap().getCurrentFloor()));
        assertFalse(map.getEndMarker().isShown());
    }
}
