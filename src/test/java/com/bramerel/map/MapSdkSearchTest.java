/*
 * Calls each search facade of the map SDK the way an app would, after initialising the SDK
 * context, and checks parsed results against the data the test server rule serves. Results arrive
 * through listener callbacks. Both listeners push whatever they receive onto one shared list, and
 * next() waits for the oldest entry, removes it and checks its status. Each search is followed by
 * taking its result before the next search starts, so the list works as a queue that pairs each
 * result with the call that caused it.
 */
package com.bramerel.map;

import static com.bramerel.map.MapTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds;
import com.bramerel.map.mapxusmap.api.services.BuildingSearch;
import com.bramerel.map.mapxusmap.api.services.PoiSearch;
import com.bramerel.map.mapxusmap.api.services.PointSearch;
import com.bramerel.map.mapxusmap.api.services.model.BoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.GlobalSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;
import com.bramerel.map.mapxusmap.api.services.model.NearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiBoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiCategorySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiInBuildingSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiNearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiOrientationSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PointNearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.SearchResult;
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingDetailResult;
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiDetailResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiOrientationResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiResult;
import com.bramerel.map.mapxusmap.api.services.model.point.PointResult;
import com.oblalio.android.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The map SDK's search facades, as a caller uses them, against the replacement map server. */
@RunWith(RobolectricTestRunner.class)
public class MapSdkSearchTest {
    /**
     * Building id of the mall used by the building and POI searches; MapSdkMapTest reuses it.
     */
    static final String MALL = "f0a97eb7874f47e39a249e2306ff54a7";
    /**
     * Centre point for the nearby building and point searches.
     */
    static final LatLng MALL_CENTER = new LatLng(22.3142, 114.2249);

    @Rule public TestServer testServer = new TestServer();

    /**
     * Filled by the listener callbacks and emptied by next(), oldest first. Each test instance
     * gets its own list.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * Every callback only records the result, so the test chooses the type it expects when it
     * takes the result.
     */
    private final PoiSearch.PoiSearchResultListener poiListener = new PoiSearch.PoiSearchResultListener() {
        public void onGetPoiResult(PoiResult r) { results.add(r); }
        public void onGetPoiDetailResult(PoiDetailResult r) { results.add(r); }
        public void onPoiCategoriesResult(PoiCategoryResult r) { results.add(r); }
        public void onGetPoiByOrientationResult(PoiOrientationResult r) { results.add(r); }
    };

    private final BuildingSearch.BuildingSearchResultListener buildingListener = new BuildingSearch.BuildingSearchResultListener() {
        public void onGetBuildingResult(BuildingResult r) { results.add(r); }
        public void onGetBuildingDetailResult(BuildingDetailResult r) { results.add(r); }
    };

    /**
     * Runs before every test, so each facade created afterwards finds the SDK context initialised
     * with the application and two credential strings.
     */
    @Before
    public void initSdk() {
        BramerelMapContext.init(RuntimeEnvironment.getApplication(), "oblalio-mall", "oblalio-map-secret");
    }

    /**
     * Waits until a result is queued, takes the first one and fails unless its status field is 0.
     * The cast to the caller's type is unchecked. Asking for the wrong result type therefore fails
     * with a ClassCastException where the value is assigned, not inside this method.
     */
    @SuppressWarnings("unchecked")
    private <T extends SearchResult> T next() {
        idleUntil(() -> !results.isEmpty());
        T r = (T) results.remove(0);
        assertEquals(0, r.status);
        return r;
    }

    /**
     * Collects POI ids in list order, so a comparison also checks the order the results came in.
     */
    private static List<String> ids(List<PoiInfo> pois) {
        List<String> out = new ArrayList<>();
        for (PoiInfo p : pois) out.add(p.getId());
        return out;
    }

    /**
     * Four building searches in turn: detail by id, global keyword, nearby radius and bounding
     * box. Each waits for its result before the next starts.
     */
    @Test
    public void buildingSearches() {
        BuildingSearch search = BuildingSearch.newInstance();
        search.setBuildingSearchResultListener(buildingListener);
        search.searchBuildingDetail(new DetailSearchOption().id(MALL));
        BuildingDetailResult detail = next();
        assertEquals("1F", detail.getIndoorBuildingInfo().getFloors()[0].getCode());
        assertEquals(3, detail.getIndoorBuildingInfo().getFloors().length);

        search.searchInGlobal(new GlobalSearchOption().keyword("harbour"));
        BuildingResult global = next();
        assertEquals(1, global.getTotalNum());
        assertEquals("Harbour Tower", global.getIndoorBuildingList().get(0).getName().get("en"));

        search.searchNearby(new NearbySearchOption().location(MALL_CENTER).radius(1000));
        BuildingResult nearby = next();
        // Both buildings fall inside 1000 m of the centre, and the mall comes first.
        assertEquals(2, nearby.getTotalNum());
        assertEquals(MALL, nearby.getIndoorBuildingList().get(0).getBuildingId());

        BoundSearchOption bound = new BoundSearchOption();
        // This box lies north-east of the mall centre and holds exactly one building.
        bound.bound(new LatLngBounds(new LatLng(22.3152, 114.2260), new LatLng(22.3160, 114.2270)));
        search.searchInBound(bound);
        BuildingResult inBound = next();
        assertEquals(1, inBound.getTotalNum());
    }

    @Test
    public void poiSearches() {
        PoiSearch search = PoiSearch.newInstance();
        search.setPoiSearchResultListener(poiListener);

        PoiInBuildingSearchOption inBuilding = new PoiInBuildingSearchOption();
        inBuilding.buildingId(MALL);
        inBuilding.floor("2F");
        // Paging with 3 per page: 2F has 4 POIs, so there are 4 / 3 rounded up = 2 pages. Page 2
        // holds the 4 − 3 = 1 left over, which also shows pages are numbered from 1.
        inBuilding.pageCapacity(3);
        inBuilding.pageNum(2);
        search.searchInBuilding(inBuilding);
        PoiResult page2 = next();
        assertEquals(4, page2.getTotalNum());
        assertEquals(2, page2.getTotalPageNum());
        assertEquals(1, page2.getAllPoi().size());

        // No floor is set here, so the search covers the whole building. The three ids must come
        // back in exactly the asserted order.
        PoiInBuildingSearchOption restaurants = new PoiInBuildingSearchOption();
        restaurants.category("restaurants");
        restaurants.buildingId(MALL);
        search.searchInBuilding(restaurants);
        PoiResult dining = next();
        assertEquals(Arrays.asList("poi-103", "poi-203", "poi-302"), ids(dining.getAllPoi()));
        // the language fields as the app reads them: en, cn (simplified), zh (traditional), default
        Map<String, String> name = dining.getAllPoi().get(1).getName();
        assertEquals(Arrays.asList("Noodle House", "面家", "麵家", "Noodle House"),
                Arrays.asList(name.get("en"), name.get("cn"), name.get("zh"), name.get("default")));

        // The nearby radius is given in metres; only the first hit is checked.
        search.searchNearby(new PoiNearbySearchOption().location(new LatLng(22.31432, 114.2245)).meterRadius(20));
        assertEquals("poi-101", ((PoiResult) next()).getAllPoi().get(0).getId());

        PoiBoundSearchOption bound = new PoiBoundSearchOption();
        bound.bound(new LatLngBounds(new LatLng(22.3155, 114.2262), new LatLng(22.3158, 114.2268)));
        search.searchInBound(bound);
        assertEquals(Arrays.asList("poi-g01"), ids(((PoiResult) next()).getAllPoi()));

        // From a point on 1F, facing orientation 0, within 30 m and with search type Point. The
        // first POI seen is the same one the nearby search found first.
        PoiOrientationSearchOption orientation = new PoiOrientationSearchOption()
                .indoorLatLng(new IndoorLatLng(22.3142, 114.2245, "1F", MALL)).orientation(0).meterRadius(30).searchType("Point");
        search.searchByOrientation(orientation);
        PoiOrientationResult seen = next();
        assertEquals("poi-101", seen.getPoiOrientationInfos().get(0).getId());

        search.searchPoiCategoryInBuilding(new PoiCategorySearchOption().buildingId(MALL).floor("3F"));
        PoiCategoryResult categories = next();
        assertEquals(3, categories.getTotal());

        // ids is a public field set directly to ask for several POIs at once. The result list
        // keeps the request's order, 202 before 101, not a sorted one.
        DetailSearchOption detail = new DetailSearchOption();
        detail.ids = Arrays.asList("poi-202", "poi-101");
        search.searchPoiDetail(detail);
        PoiDetailResult found = next();
        assertEquals(Arrays.asList("poi-202", "poi-101"), ids(found.getPoiList()));
        // the Chinese name keys are renamed for the app only in paged results; the detail keeps the server's
        assertEquals("電器坊", found.getPoiInfo().getName().get("zh-Hant"));
    }

    /**
     * The point listener takes a method reference, so results collect in their own list instead of
     * the shared queue. The mall is the first point matching the keyword within 200 m.
     */
    @Test
    public void pointSearchFindsBuildingsAndPoisByKeyword() {
        PointSearch search = PointSearch.newInstance();
        List<PointResult> got = new ArrayList<>();
        search.setPointSearchResultListener(got::add);
        search.searchBuildingAndPoiNearby(new PointNearbySearchOption().location(MALL_CENTER).meterRadius(200).keyword("Oblalio"));
        idleUntil(() -> !got.isEmpty());
        assertEquals(MALL, got.get(0).getPointList().get(0).getId());
    }

    /**
     * An unknown id still yields a result with status 0, because next() checks that, and the
     * result carries no POI info.
     */
    @Test
    public void unknownIdFindsNothing() {
        PoiSearch search = PoiSearch.newInstance();
        search.setPoiSearchResultListener(poiListener);
        search.searchPoiDetail(new DetailSearchOption().id("no-such-poi"));
        assertNull(((PoiDetailResult) next()).getPoiInfo());
    }
}
