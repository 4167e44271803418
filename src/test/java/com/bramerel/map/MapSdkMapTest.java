/*
 * Drives the SDK's public map object on the app's indoor map under Robolectric, with a fresh test
 * server rule per test. Each test opens the map through IndoorMapTest.openMap and acts through the
 * BramerelMap facade or the views it adds. It then checks the underlying Mapbox map, its style
 * sources and layers, or listeners the test registered. Most steps are followed by idleUntil on
 * the expected state, which lets posted main-looper work run before the assertions.
 */
package com.bramerel.map;

import static com.bramerel.map.MapTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bramerel.map.mapxusmap.R;
import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.BramerelMarkerOptions;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.map.model.Poi;
import com.bramerel.map.mapxusmap.api.map.model.SymbolMarkerOptions;
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelMarker;
import com.bramerel.map.mapxusmap.api.map.model.overlay.SymbolMarker;
import com.bramerel.map.mapxusmap.impl.MapboxMapViewProvider;
import com.bramerel.map.mapxusmap.positioning.IndoorLocation;
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider;
import com.bramerel.map.mapxusmap.widget.selector.v2.WheelView;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.oblalio.android.TestServer;
import com.oblalio.android.fragment.indoormap.IndoorMapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The map SDK on the app's map: markers and symbols by floor, click listeners, label language, floor selector. */
@RunWith(RobolectricTestRunner.class)
public class MapSdkMapTest {
    /**
     * The same building id as the search tests, so both work on one building.
     */
    static final String MALL = MapSdkSearchTest.MALL;

    @Rule public TestServer testServer = new TestServer();

    /**
     * Both overlays are added for 2F and start hidden. Switching to 2F shows them and switching to
     * 1F hides them again, so their visibility follows the current floor.
     */
    @Test
    public void markersAndSymbolMarkersShowOnlyOnTheirFloor() {
        IndoorMapFragment app = IndoorMapTest.openMap();
        BramerelMap map = app.getBramerelMap();
        BramerelMarker marker = map.addMarker(new BramerelMarkerOptions().setPosition(new LatLng(22.3142, 114.2250))
                .setBuildingId(MALL).setFloor("2F").setTitle("2F marker"));
        SymbolMarker symbol = map.addSymbolMarker(new SymbolMarkerOptions().setPosition(new LatLng(22.3142, 114.2247))
                .setBuildingId(MALL).setFloor("2F").setSymbolData("two"));
        assertFalse(marker.isShown());
        assertFalse(symbol.isShown());

        map.switchFloor("2F");
        // The floor is polled with idleUntil rather than read at once, letting any looper work the
        // switch posts run first.
        idleUntil(() -> "2F".equals(map.getCurrentFloor()));
        assertTrue(marker.isShown());
        assertTrue(symbol.isShown());
        // The SDK marker is backed by a Mapbox marker that carries the same title.
        assertEquals("2F marker", app.getMapboxMap().getMarkers().get(0).getTitle());

        List<SymbolMarker> clicked = new ArrayList<>();
        map.addOnSymbolMarkerClickListener(clicked::add);
        // Tapping at the symbol's own coordinates reaches the symbol listener, and getObject
        // returns what setSymbolData stored.
        IndoorMapTest.tap(app, 22.3142, 114.2247);
        idleUntil(() -> !clicked.isEmpty());
        assertEquals("two", clicked.get(0).getObject());

        map.switchFloor("1F");
        idleUntil(() -> "1F".equals(map.getCurrentFloor()));
        assertFalse(marker.isShown());
        assertFalse(symbol.isShown());
    }

    /**
     * A tap on a POI goes only to the POI listener. A tap on bare corridor reaches the map
     * listener once building gestures are on.
     */
    @Test
    public void mapAndPoiClicksReachTheirListeners() {
        IndoorMapFragment app = IndoorMapTest.openMap();
        BramerelMap map = app.getBramerelMap();
        List<Poi> pois = new ArrayList<>();
        List<String> clicks = new ArrayList<>();
        map.addOnIndoorPoiClickListener(pois::add);
        map.addOnMapClickListener((latLng, buildingId, floor, orientation) -> clicks.add(buildingId + "/" + floor + "/" + orientation));

        IndoorMapTest.tap(app, 22.31408, 114.2248); // Glow Beauty
        idleUntil(() -> !pois.isEmpty());
        assertEquals("poi-102", pois.get(0).getId());
        assertEquals("1F", pois.get(0).getFloorName());
        assertEquals("光采美容", pois.get(0).getNameZh());
        // The POI tap did not also fire the map-click listener.
        assertTrue(clicks.isEmpty());

        app.getMapViewProvider().setBuildingGestureSwitch(true); // the app turns building gestures off
        IndoorMapTest.tap(app, 22.3142, 114.2250); // the corridor: a map click with the level under it
        idleUntil(() -> !clicks.isEmpty());
        // the building id, then the floor, then the level id
        assertEquals(MALL + "/1F/oblalio-L1", clicks.get(0));

        // Only a map click is awaited at the end. After the zoom drops to 15, the corridor tap
        // still reaches the map listener. The POI tap made before the zoom is neither awaited nor
        // asserted.
        clicks.clear();
        IndoorMapTest.tap(app, 22.31408, 114.2248); // the POI again
        app.getMapboxMap().setMinZoomPreference(15); // the app keeps the camera at 16 or more
        app.getMapboxMap().moveCamera(CameraUpdateFactory.zoomTo(15)); // below the POI zoom
        IndoorMapTest.tap(app, 22.3142, 114.2250);
        idleUntil(() -> !clicks.isEmpty());
    }

    /**
     * zh-Hant makes the text-field expression of the POI label layer pick the Traditional Chinese
     * name. Evaluated for the first feature of the POI source at zoom 18, it gives that shop's
     * name in that script.
     */
    @Test
    public void labelLanguageAndFloorSelector() {
        IndoorMapFragment app = IndoorMapTest.openMap();
        ((MapboxMapViewProvider) app.getMapViewProvider()).setLanguage("zh-Hant");
        Layer labels = app.getMapboxMap().getStyle().getLayer("bramerel-poi-label");
        Feature shop = ((GeoJsonSource) app.getMapboxMap().getStyle().getSourceAs("bramerel-pois")).getFeatures().get(0);
        assertEquals("商店一", ((Expression) labels.getProperty("text-field").value).eval(shop, 18));

        app.getBramerelMap().getBramerelUiSettings().setSelectorEnabled(true);
        WheelView<?> wheel = app.getMapView().findViewById(R.id.floor_selector_v2);
        // The wheel must be visible and laid out before a row position can be worked out from its
        // height. A height of 0 would put the tap at y = 0.
        idleUntil(() -> ((View) wheel.getParent()).getVisibility() == View.VISIBLE && wheel.getHeight() > 0);
        int row = wheel.getData().indexOf("3F");
        // Rows are taken to split the wheel's height evenly, and the tap lands in the middle of
        // the 3F row. For example, with three floors, 3F at index 2 and a height of 300 px, y =
        // 2.5 × 300 / 3 = 250.
        float y = (row + 0.5f) * wheel.getHeight() / wheel.getData().size();
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap that selects the row under
        // it.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
        idleUntil(() -> "3F".equals(app.getBramerelMap().getCurrentFloor()));
    }

    /** A location source as a positioning SDK would give it. */
    static final class FakeProvider extends IndoorLocationProvider {
        /**
         * Set by start and cleared by stop, so isStarted shows whether the map has started this
         * provider.
         */
        boolean started;

        public void start() { started = true; }

        public void stop() { started = false; }

        public boolean isStarted() { return started; }
    }

    /**
     * Setting the provider and a follow mode is enough for the map to call start on it. A location
     * dispatched through the provider becomes the first feature of the location source, with its
     * floor as a property. It also moves the camera target there and makes the location layer
     * visible. These assertions follow the dispatch directly, with no idleUntil.
     */
    @Test
    public void aProvidersLocationIsShownAndFollowed() {
        IndoorMapFragment app = IndoorMapTest.openMap();
        FakeProvider provider = new FakeProvider();
        app.getBramerelMap().setLocationProvider(provider);
        app.getBramerelMap().setFollowUserMode(1);
        assertTrue(provider.isStarted());

        IndoorLocation here = new IndoorLocation("test", 22.31425, 114.2251, "1F", MALL, 0L);
        here.setAccuracy(3f);
        provider.dispatchIndoorLocationChange(here);
        Feature shown = ((GeoJsonSource) app.getMapboxMap().getStyle().getSourceAs("bramerel-location-source")).getFeatures().get(0);
        assertEquals(114.2251, ((com.mapbox.geojson.Point) shown.geometry()).longitude(), 1e-9);
        assertEquals("1F", shown.getStringProperty("bramerel-property-location-floor"));
        assertEquals(22.31425, app.getMapboxMap().getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals("visible", app.getMapboxMap().getStyle().getLayer("bramerel-location-layer").getVisibility().value);
    }

    /**
     * Centred between the two buildings at zoom 16, both appear in the building list. The building
     * button opens the list, and picking the entry that is not the mall makes the tower current,
     * on its floor G.
     */
    @Test
    public void theBuildingSelectorSwitchesBetweenTheBuildingsInView() {
        IndoorMapFragment app = IndoorMapTest.openMap();
        app.getBramerelMap().getBramerelUiSettings().setSelectorEnabled(true);
        app.getBramerelMap().getBramerelUiSettings().setBuildingSelectorEnabled(true);
        // between the mall and the tower, zoomed out so that both are in the middle of the view
        app.getMapboxMap().moveCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngZoom(
                new com.mapbox.mapboxsdk.geometry.LatLng(22.3149, 114.2257), 16));
        ListView list = app.getMapView().findViewById(R.id.building_lv);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        app.getMapView().findViewById(R.id.building_btn).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        // The adapter's order is not relied on: the tower is whichever of the two rows is not the
        // mall.
        int tower = ((IndoorBuilding) list.getAdapter().getItem(0)).getBuildingId().equals(MALL) ? 1 : 0;
        // performItemClick needs a row view, so one is built from the adapter for that position.
        // The position and the id are both the row index.
        list.performItemClick(list.getAdapter().getView(tower, null, list), tower, tower);
        // The switch completes on later looper turns, so the building id is polled until it is no
        // longer the mall's.
        idleUntil(() -> !MALL.equals(app.getBramerelMap().getCurrentIndoorBuilding().getBuildingId()));
        assertEquals("Harbour Tower", app.getBramerelMap().getCurrentIndoorBuilding().getNameEn());
        assertEquals("G", app.getBramerelMap().getCurrentFloor());
    }
}
