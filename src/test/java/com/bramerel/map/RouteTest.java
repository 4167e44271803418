/*
 * Drives the indoor map through a walking route between two POIs, and checks the route service
 * directly. One test picks the end by tapping the map and the start through the POI picker. It
 * then checks the route's style sources and layer, the line opacity on each floor, the details
 * screen built from the "routes" extra, and that back removes the route. The other test calls
 * RoutePlanning with hand-built points and checks instruction text, distances, locale and the
 * status when there is no route. The helpers poi, route and opacity turn asynchronous SDK
 * callbacks into plain return values: each collects into a list and idles until the list fills.
 */
package com.bramerel.map;

import static com.bramerel.map.MapTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.services.PoiSearch;
import com.bramerel.map.mapxusmap.api.services.RoutePlanning;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningRequest;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiDetailResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiOrientationResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiResult;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.oblalio.android.R;
import com.oblalio.android.TestServer;
import com.oblalio.android.activity.NavRouteDetailsActivity;
import com.oblalio.android.activity.SelectPoi;
import com.oblalio.android.fragment.indoormap.IndoorMapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** A route between two POIs on the map, and its details; and the route service's rules. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {
    /**
     * The planning points below use the same building id as the search tests.
     */
    static final String MALL = MapSdkSearchTest.MALL;

    /**
     * A JUnit rule on an instance field, so each test method runs with its own TestServer.
     */
    @Rule public TestServer testServer = new TestServer();

    /** The POI as the picker hands it back (looked up through the SDK). */
    private static PoiInfo poi(String id) {
        // Only onGetPoiDetailResult records anything, so found fills once the detail for id
        // arrives. The other callbacks stay empty because searchPoiDetail is the only search made.
        List<PoiInfo> found = new ArrayList<>();
        PoiSearch search = PoiSearch.newInstance();
        search.setPoiSearchResultListener(new PoiSearch.PoiSearchResultListener() {
            public void onGetPoiResult(PoiResult r) { }
            public void onGetPoiDetailResult(PoiDetailResult r) { found.add(r.getPoiInfo()); }
            public void onPoiCategoriesResult(PoiCategoryResult r) { }
            public void onGetPoiByOrientationResult(PoiOrientationResult r) { }
        });
        search.searchPoiDetail(new DetailSearchOption().id(id));
        // The search answers asynchronously, so idling until the list is non-empty makes the
        // helper block; get(0) takes the first answer if more arrive.
        idleUntil(() -> !found.isEmpty());
        return found.get(0);
    }

    @Test
    public void routeBetweenTwoPoisIsDrawnDetailedAndClearedByBack() {
        IndoorMapFragment map = IndoorMapTest.openMap();
        IndoorMapTest.tap(map, 22.31432, 114.2245); // the end: Shop One, 1F
        // Waits for the end marker so the direction button is pressed only after the tap has been
        // handled.
        idleUntil(() -> map.getEndMarker() != null);
        map.getBnDirection().performClick();
        map.getTvStart().performClick(); // the start, from the picker: Dragon Palace, 3F
        // The start field opens the picker for a result. The test answers that pending request
        // itself with RESULT_OK and the PoiInfo looked up by poi(), as the picker would.
        ShadowActivity.IntentForResult picker = shadowOf(map.requireActivity()).getNextStartedActivityForResult();
        shadowOf(map.requireActivity()).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(SelectPoi.ID, poi("poi-302")));
        // A non-null walk route overlay marks that the route between both ends has been drawn.
        idleUntil(() -> map.getWalkRouteOverlay() != null);

        // The line source must hold at least one feature for each floor the route crosses, so a 3F
        // to 1F route gives two or more. The connector source must hold exactly one feature.
        GeoJsonSource line = map.getMapboxMap().getStyle().getSourceAs("maphive-route-line-source");
        assertTrue(line.getFeatures().size() >= 2);
        assertNotNull(map.getMapboxMap().getStyle().getLayer("maphive-route-indoor-line-layer"));
        assertEquals(1, ((GeoJsonSource) map.getMapboxMap().getStyle().getSourceAs("maphive-route-connector-source")).getFeatures().size());
        // After drawing, the map must move to the start's floor, 3F, and the route details button
        // must be visible.
        idleUntil(() -> "3F".equals(map.getBramerelMap().getCurrentFloor()));
        assertEquals(View.VISIBLE, map.getBnRouteDetails().getVisibility());
        // the floor shown draws its part of the route; a floor change shows that floor's part
        idleUntil(() -> opacity(map, "3F") == 1.0 && opacity(map, "1F") < 1.0);
        // The part on the floor shown is drawn at full opacity and the other part is dimmed.
        // Clicking the floor button at child index 2 must show 1F, which swaps the two.
        map.getLlFloorButtons().getChildAt(2).performClick();
        idleUntil(() -> opacity(map, "1F") == 1.0 && opacity(map, "3F") < 1.0);

        map.getBnRouteDetails().performClick();
        // Route details open as a separate activity, so the started intent is rebuilt with
        // Robolectric to reach its RecyclerView.
        Intent details = shadowOf(map.requireActivity()).getNextStartedActivity();
        NavRouteDetailsActivity detailsScreen = Robolectric.buildActivity(NavRouteDetailsActivity.class, details).setup().get();
        RecyclerView rows = detailsScreen.findViewById(R.id.rv_route_details);
        idleUntil(() -> rows.getChildCount() > 0);
        // The "routes" extra holds the step texts: the first names the start, the last names the
        // end, and a lift step lies between. The adapter shows one row per entry.
        String[] routes = details.getStringArrayExtra("routes");
        assertTrue(routes[0].contains("Dragon Palace"));
        assertTrue(String.join("|", routes).contains("Take the lift down to 1F, 0.0m"));
        assertTrue(routes[routes.length - 1].contains("Shop One"));
        assertEquals(routes.length, rows.getAdapter().getItemCount());

        // onBackPressed is called directly, the same entry the back key reaches. The overlay, the
        // line source and the indoor line layer must all be gone afterwards.
        map.requireActivity().onBackPressed(); // as the back key calls it
        idleUntil(() -> map.getWalkRouteOverlay() == null);
        assertNull(map.getMapboxMap().getStyle().getSource("maphive-route-line-source"));
        assertNull(map.getMapboxMap().getStyle().getLayer("maphive-route-indoor-line-layer"));
    }

    /** The route line's opacity on a floor, as the style evaluates it for that floor's part. */
    private static double opacity(IndoorMapFragment map, String floor) {
        // Evaluates line-opacity as an Expression against the first feature whose maphive-floor
        // equals floor, at zoom 20; a value that is not an Expression counts as 1.0. A floor with
        // no route part fails the test instead of returning a default.
        Layer line = map.getMapboxMap().getStyle().getLayer("maphive-route-indoor-line-layer");
        GeoJsonSource source = map.getMapboxMap().getStyle().getSourceAs("maphive-route-line-source");
        for (Feature f : source.getFeatures()) {
            if (floor.equals(f.getStringProperty("maphive-floor"))) {
                Object value = line.getProperty("line-opacity").value;
                return value instanceof Expression ? ((Number) ((Expression) value).eval(f, 20)).doubleValue() : 1.0;
            }
        }
        throw new AssertionError("no route part on " + floor);
    }

    private static RoutePlanningResult route(RoutePlanningPoint from, RoutePlanningPoint to, String locale) {
        // Sends a walking request (vehicle foot, setToDoor false) and waits for the listener's
        // first result. assertTrue fails the test if route() refuses the request.
        List<RoutePlanningResult> got = new ArrayList<>();
        RoutePlanning planning = RoutePlanning.newInstance();
        planning.setRoutePlanningListener(got::add);
        RoutePlanningRequest request = new RoutePlanningRequest(from, to);
        request.setVehicle("foot");
        request.setToDoor(false);
        request.setLocale(locale);
        assertTrue(planning.route(request));
        idleUntil(() -> !got.isEmpty());
        return got.get(0);
    }

    private static RoutePlanningPoint point(String building, String floor, double lat, double lon) {
        // Only building id, floor code and coordinates are set on the point.
        RoutePlanningPoint p = new RoutePlanningPoint();
        p.setBuildingId(building);
        p.setFloor(floor);
        p.setLat(lat);
        p.setLon(lon);
        return p;
    }

    @Test
    public void routeRules() {
        // Initialises the SDK context before any RoutePlanning call, since this test opens no map.
        BramerelMapContext.init(RuntimeEnvironment.getApplication(), "oblalio-mall", "oblalio-map-secret");
        // across floors: walk, ride, walk, arrive; the walks add up to the path's distance
        RoutePlanningResult across = route(point(MALL, "2F", 22.31408, 114.22495), point(MALL, "1F", 22.31432, 114.2252), "en");
        // Only the first path is checked. The summed instruction distances must match the path
        // distance within 0.5 m, and the last instruction must be the arrival text. That
        // instruction's first indoor point must lie on 1F, the destination floor.
        PathDto path = across.getRouteResponseDto().getPaths().get(0);
        List<String> texts = new ArrayList<>();
        double walked = 0;
        for (InstructionDto i : path.getInstructions()) {
            texts.add(i.getText());
            walked += i.getDistance();
        }
        assertTrue(texts.toString(), texts.contains("Take the escalator down to 1F"));
        assertEquals("Arrive at the destination", texts.get(texts.size() - 1));
        assertEquals(path.getDistance(), walked, 0.5);
        assertEquals("1F", path.getInstructions().get(path.getInstructions().size() - 1).getIndoorPoints().get(0).getFloor());

        // the text comes in the request's language
        RoutePlanningResult chinese = route(point(MALL, "1F", 22.31432, 114.2245), point(MALL, "1F", 22.31432, 114.2252), "zh-Hant");
        // Both ends are on 1F and the locale is zh-Hant; only the final arrival text is compared.
        List<InstructionDto> steps = chinese.getRouteResponseDto().getPaths().get(0).getInstructions();
        assertEquals("到達目的地", steps.get(steps.size() - 1).getText());

        // no route between buildings that no corridor joins
        RoutePlanningResult none = route(point(MALL, "1F", 22.31432, 114.2245),
                point("b7c3d0e1a2f94c5e8d6b0a1c2e3f4a5b", "G", 22.3156, 114.2265), "en");
        assertEquals(1, none.status);
    }
}
