// Stand-in replacement of the indoor map server (host map.bramerel.example) and its token service, for tests and the
// start command. Everything is computed from stubs/server/data/map/mall.json: the Mapbox style JSON (GeoJSON sources
// for the buildings with their level names/ids/ordinals, the per-floor level and unit shapes, the POIs), the building
// and POI searches (ids, building+floor, category, keyword, center+distance, bbox, orientation, paging), the POI
// categories, the cache version, the sign-in (POST auth/api/v1/verification issues a token for a known app; the bms
// services want it in the "token" header) and the route: a shortest path (Dijkstra) over a walking graph built from
// the corridors, the POI doors and the lifts/escalators between floors.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static stubs.server.Data.arr;
import static stubs.server.Data.num;
import static stubs.server.Data.str;

public final class MapServer implements HttpHandler {

    public static final String HOST = "map.bramerel.example";
    static final String[] LANGS = {"en", "zh-Hant", "zh-Hans"};
    private static final double EARTH_RADIUS = 6371008.8;
    private static final double WALK_SPEED = 1.2; // m/s

    private final Data data;
    /** token -> expiry (System.currentTimeMillis). */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();

    MapServer(Data data) {
        this.data = data;
    }

    private JsonObject mall() {
        return data.file("map/mall.json");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        List<String> seg = Http.segments(ex);
        List<String> p = seg.subList(1, seg.size());
        String path = String.join("/", p);
        Map<String, String> q = Http.query(ex);
        if (path.startsWith("brm/api/v3/style/") && p.size() == 5) {
            JsonObject style = style(p.get(4));
            if (style == null) Http.sendJson(ex, 404, envelope(404, "no such style", null));
            else Http.sendJson(ex, 200, style);
        } else if (path.equals("brm/api/v1/cache/version")) {
            JsonObject o = new JsonObject();
            o.add("version", mall().getAsJsonObject("cacheVersion"));
            Http.sendJson(ex, 200, o);
        } else if (path.equals("auth/api/v1/verification") && "POST".equalsIgnoreCase(ex.getRequestMethod())) {
            signIn(ex);
        } else if (path.startsWith("bms/api/v1/")) {
            if (!validToken(ex.getRequestHeaders().getFirst("token"))) {
                Http.sendJson(ex, 401, envelope(401, "missing or expired token", null));
                return;
            }
            Http.sendJson(ex, 200, service(p.subList(3, p.size()), q));
        } else {
            Http.sendJson(ex, 404, envelope(404, "not found: " + path, null));
        }
    }

    static JsonObject envelope(int code, String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("result", result);
        return o;
    }

    // ---- sign-in ----

    private void signIn(HttpExchange ex) throws IOException {
        JsonObject req;
        try (InputStream in = ex.getRequestBody()) {
            req = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            Http.sendJson(ex, 400, envelope(400, "bad request", null));
            return;
        }
        boolean known = false;
        for (JsonElement a : arr(mall(), "apps")) {
            JsonObject app = a.getAsJsonObject();
            known |= str(app, "appId").equals(str(req, "appId")) && str(app, "secret").equals(str(req, "secret"))
                    && str(app, "packageName").equals(str(req, "packageName"));
        }
        if (!known) {
            Http.sendJson(ex, 200, envelope(401, "unknown app", null));
            return;
        }
        long now = System.currentTimeMillis();
        tokens.values().removeIf(exp -> exp <= now);
        String token = UUID.randomUUID().toString().replace("-", "");
        long expire = now + num(mall(), "tokenTtlSeconds", 3600) * 1000L;
        tokens.put(token, expire);
        JsonObject r = new JsonObject();
        r.addProperty("idToken", token);
        r.addProperty("expireTime", expire);
        Http.sendJson(ex, 200, envelope(0, "ok", r));
    }

    private boolean validToken(String token) {
        Long exp = token == null ? null : tokens.get(token);
        return exp != null && exp > System.currentTimeMillis();
    }

    // ---- services (bms/api/v1/...) ----

    private JsonObject service(List<String> p, Map<String, String> q) {
        try {
            if (p.size() == 1 && p.get(0).equals("buildings")) return ok(page(findBuildings(q), q, "buildings"));
            if (p.size() == 2 && p.get(0).equals("buildings")) return ok(list(buildingsById(p.get(1)), "buildings"));
            if (p.size() == 2 && p.get(0).equals("categories") && p.get(1).equals("pois")) return ok(categories(q));
            if (p.size() == 2 && p.get(0).equals("pois") && p.get(1).equals("orientation")) return ok(orientation(q));
            if (p.size() == 1 && p.get(0).equals("pois")) return ok(page(findPois(q), q, "pois"));
            if (p.size() == 2 && p.get(0).equals("pois")) return ok(list(poisById(p.get(1)), "pois"));
            if (p.size() == 1 && p.get(0).equals("route")) {
                JsonObject route = route(q);
                return route == null ? envelope(404, "no route between the points", null) : ok(route);
            }
            return envelope(404, "no such service", null);
        } catch (IllegalArgumentException e) {
            return envelope(400, e.getMessage(), null);
        }
    }

    private static JsonObject ok(JsonElement result) {
        return envelope(0, "ok", result);
    }

    private static JsonObject list(List<JsonObject> items, String key) {
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        o.add(key, a);
        o.addProperty("total", items.size());
        return o;
    }

    /** offset = page size, page counts from 1. */
    static JsonObject page(List<JsonObject> all, Map<String, String> q, String key) {
        int size = Math.max(1, intParam(q, "offset", 10));
        int page = Math.max(1, intParam(q, "page", 1));
        int from = Math.min(all.size(), (page - 1) * size);
        JsonObject o = list(all.subList(from, Math.min(all.size(), from + size)), key);
        o.addProperty("total", all.size());
        return o;
    }

    static int intParam(Map<String, String> q, String key, int dflt) {
        String v = q.get(key);
        if (v == null || v.isEmpty()) return dflt;
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad " + key + ": " + v);
        }
    }

    /** "lon,lat[,...]" */
    static double[] lonLat(String v, String what) {
        String[] s = v.split(",");
        if (s.length < 2) throw new IllegalArgumentException("bad " + what + ": " + v);
        try {
            double[] out = new double[s.length];
            for (int i = 0; i < s.length; i++) out[i] = Double.parseDouble(s[i].trim());
            return out;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad " + what + ": " + v);
        }
    }

    /** "minLon,minLat,maxLon,maxLat" */
    static double[] bbox(String v) {
        double[] b = lonLat(v, "bbox");
        if (b.length != 4 || b[0] > b[2] || b[1] > b[3]) throw new IllegalArgumentException("bad bbox: " + v);
        return b;
    }

    static double distance(double lon1, double lat1, double lon2, double lat2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Degrees clockwise from north. */
    static double bearing(double lon1, double lat1, double lon2, double lat2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    private List<JsonObject> buildings() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(mall(), "buildings")) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject building(String id) {
        for (JsonObject b : buildings()) if (str(b, "id").equals(id)) return b;
        return null;
    }

    private List<JsonObject> pois() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(mall(), "pois")) out.add(e.getAsJsonObject());
        return out;
    }

    static double[] point(JsonElement e) {
        JsonArray a = e.getAsJsonArray();
        return new double[]{a.get(0).getAsDouble(), a.get(1).getAsDouble()};
    }

    static double[] outlineBox(JsonObject b) {
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (JsonElement e : arr(b, "outline")) {
            double[] p = point(e);
            box[0] = Math.min(box[0], p[0]);
            box[1] = Math.min(box[1], p[1]);
            box[2] = Math.max(box[2], p[0]);
            box[3] = Math.max(box[3], p[1]);
        }
        return box;
    }

    /** The name per language with "default" (English), as the SDK's name maps hold it. */
    static JsonObject names(JsonElement e) {
        JsonObject o = new JsonObject();
        if (e == null || !e.isJsonObject()) return o;
        JsonObject m = e.getAsJsonObject();
        if (m.has("en")) o.addProperty("default", m.get("en").getAsString());
        for (String l : LANGS) if (m.has(l)) o.addProperty(l, m.get(l).getAsString());
        return o;
    }

    static boolean keywordMatch(JsonObject item, String keywords) {
        if (keywords == null || keywords.trim().isEmpty() || keywords.trim().equals("*")) return true;
        String k = keywords.trim().toLowerCase(Locale.ROOT);
        JsonObject n = item.getAsJsonObject("name");
        for (String l : LANGS) {
            if (n != null && n.has(l) && n.get(l).getAsString().toLowerCase(Locale.ROOT).contains(k)) return true;
        }
        return false;
    }

    // ---- buildings ----

    private JsonObject buildingJson(JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("buildingId", str(b, "id"));
        o.add("name", names(b.get("name")));
        o.add("address", b.get("address"));
        o.addProperty("groundFloor", str(b, "groundFloor"));
        o.addProperty("type", str(b, "type"));
        double[] box = outlineBox(b);
        JsonObject bbox = new JsonObject();
        bbox.addProperty("minLon", box[0]);
        bbox.addProperty("minLat", box[1]);
        bbox.addProperty("maxLon", box[2]);
        bbox.addProperty("maxLat", box[3]);
        o.add("bbox", bbox);
        JsonObject center = new JsonObject();
        center.addProperty("lat", (box[1] + box[3]) / 2);
        center.addProperty("lon", (box[0] + box[2]) / 2);
        o.add("labelCenter", center);
        JsonArray floors = new JsonArray();
        for (JsonElement f : arr(b, "floors")) {
            JsonObject fo = f.getAsJsonObject(), fl = new JsonObject();
            fl.addProperty("id", str(fo, "id"));
            fl.addProperty("code", str(fo, "code"));
            fl.addProperty("sequence", num(fo, "ordinal", 0));
            fl.addProperty("signalMap", false);
            fl.addProperty("visualMap", false);
            floors.add(fl);
        }
        o.add("floors", floors);
        o.addProperty("signalMap", false);
        o.addProperty("visualMap", false);
        o.addProperty("venueId", str(b, "venueId"));
        o.add("venueName", names(b.get("venueName")));
        o.addProperty("region", str(b, "region"));
        return o;
    }

    private List<JsonObject> buildingsById(String ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonObject b = building(id.trim());
            if (b != null) out.add(buildingJson(b));
        }
        return out;
    }

    /** By keyword, and by center+distance (nearest first) or bbox (overlapping outline); searchGlobal: keyword only. */
    private List<JsonObject> findBuildings(Map<String, String> q) {
        double[] center = q.containsKey("center") ? lonLat(q.get("center"), "center") : null;
        double[] box = q.containsKey("bbox") ? bbox(q.get("bbox")) : null;
        double radius = q.containsKey("distance") ? Double.parseDouble(q.get("distance")) : Double.MAX_VALUE;
        List<Object[]> found = new ArrayList<>();
        for (JsonObject b : buildings()) {
            if (!keywordMatch(b, q.get("keywords"))) continue;
            double[] ob = outlineBox(b);
            if (box != null && (ob[2] < box[0] || ob[0] > box[2] || ob[3] < box[1] || ob[1] > box[3])) continue;
            double d = 0;
            if (center != null) {
                d = distance(center[0], center[1], (ob[0] + ob[2]) / 2, (ob[1] + ob[3]) / 2);
                if (d > radius) continue;
            }
            found.add(new Object[]{d, buildingJson(b)});
        }
        found.sort(Comparator.comparingDouble(a -> (Double) a[0]));
        List<JsonObject> out = new ArrayList<>();
        for (Object[] f : found) out.add((JsonObject) f[1]);
        return out;
    }

    // ---- POIs ----

    private String floorId(String buildingId, String code) {
        JsonObject b = building(buildingId);
        if (b == null) return null;
        for (JsonElement f : arr(b, "floors")) {
            if (str(f.getAsJsonObject(), "code").equals(code)) return str(f.getAsJsonObject(), "id");
        }
        return null;
    }

    private int ordinal(String buildingId, String code) {
        JsonObject b = building(buildingId);
        if (b != null) {
            for (JsonElement f : arr(b, "floors")) {
                if (str(f.getAsJsonObject(), "code").equals(code)) return num(f.getAsJsonObject(), "ordinal", 0);
            }
        }
        return 0;
    }

    private JsonObject poiJson(JsonObject p, Double distance) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(p, "id"));
        o.addProperty("poiId", str(p, "id"));
        o.add("name", names(p.get("name")));
        o.add("description", null);
        o.addProperty("openingHours", str(p, "openingHours"));
        o.addProperty("phone", str(p, "phone"));
        double[] at = point(p.get("at"));
        JsonObject loc = new JsonObject();
        loc.addProperty("lat", at[1]);
        loc.addProperty("lon", at[0]);
        o.add("location", loc);
        o.add("category", p.get("category"));
        o.addProperty("buildingId", str(p, "buildingId"));
        o.addProperty("floor", str(p, "floor"));
        o.addProperty("floorId", floorId(str(p, "buildingId"), str(p, "floor")));
        JsonObject b = building(str(p, "buildingId"));
        o.addProperty("venueId", b == null ? null : str(b, "venueId"));
        o.add("accessibilityDetail", names(p.get("accessibility")));
        if (distance != null) o.addProperty("distance", Math.round(distance * 100) / 100.0);
        return o;
    }

    private List<JsonObject> poisById(String ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            for (JsonObject p : pois()) if (str(p, "id").equals(id.trim())) out.add(poiJson(p, null));
        }
        return out;
    }

    /** A POI is in a category when one of its categories is it or lies under it ("shopping" holds "shopping.toys"). */
    static boolean inCategory(JsonObject p, String category) {
        if (category == null || category.isEmpty()) return true;
        for (JsonElement c : arr(p, "category")) {
            String s = c.getAsString();
            if (s.equals(category) || s.startsWith(category + ".")) return true;
        }
        return false;
    }

    private List<JsonObject> findPois(Map<String, String> q) {
        String buildingId = q.get("buildingId"), floor = q.get("floor");
        double[] center = q.containsKey("center") ? lonLat(q.get("center"), "center") : null;
        double[] box = q.containsKey("bbox") ? bbox(q.get("bbox")) : null;
        double radius = q.containsKey("distance") ? Double.parseDouble(q.get("distance")) : Double.MAX_VALUE;
        boolean actual = "ActualDistance".equals(q.get("sort")) && center != null && center.length > 2;
        List<Object[]> found = new ArrayList<>();
        for (JsonObject p : pois()) {
            if (buildingId != null && !buildingId.isEmpty() && !buildingId.equals(str(p, "buildingId"))) continue;
            if (floor != null && !floor.isEmpty() && !floor.equals(str(p, "floor"))) continue;
            if (!inCategory(p, q.get("category")) || !keywordMatch(p, q.get("keywords"))) continue;
            double[] at = point(p.get("at"));
            if (box != null && (at[0] < box[0] || at[0] > box[2] || at[1] < box[1] || at[1] > box[3])) continue;
            Double d = null;
            if (center != null) {
                d = distance(center[0], center[1], at[0], at[1]);
                // the actual distance adds 5 m a floor between the center's ordinal and the POI's
                if (actual) d += 5.0 * Math.abs(ordinal(str(p, "buildingId"), str(p, "floor")) - center[2]);
                if (d > radius) continue;
            }
            found.add(new Object[]{d == null ? 0.0 : d, poiJson(p, d)});
        }
        if (center != null) found.sort(Comparator.comparingDouble(a -> (Double) a[0]));
        List<JsonObject> out = new ArrayList<>();
        for (Object[] f : found) out.add((JsonObject) f[1]);
        return out;
    }

    private JsonArray categories(Map<String, String> q) {
        String buildingId = q.get("buildingId"), floor = q.get("floor");
        Set<String> present = new LinkedHashSet<>();
        for (JsonObject p : pois()) {
            if (buildingId != null && !buildingId.isEmpty() && !buildingId.equals(str(p, "buildingId"))) continue;
            if (floor != null && !floor.isEmpty() && !floor.equals(str(p, "floor"))) continue;
            for (JsonElement c : arr(p, "category")) present.add(c.getAsString());
        }
        JsonObject titles = mall().getAsJsonObject("categories");
        JsonArray out = new JsonArray();
        for (String c : present) {
            JsonObject o = new JsonObject();
            o.addProperty("category", c);
            o.add("title", names(titles.get(c)));
            out.add(o);
        }
        return out;
    }

    /** POIs on the floor within distance whose bearing from the center is within 45 degrees of the angle. */
    private JsonArray orientation(Map<String, String> q) {
        double[] center = lonLat(q.getOrDefault("center", ""), "center");
        int angle = intParam(q, "angle", 0);
        double radius = q.containsKey("distance") ? Double.parseDouble(q.get("distance")) : 50;
        JsonArray out = new JsonArray();
        List<Object[]> found = new ArrayList<>();
        for (JsonObject p : pois()) {
            if (!str(p, "buildingId").equals(q.get("buildingId")) || !str(p, "floor").equals(q.get("floor"))) continue;
            double[] at = point(p.get("at"));
            double d = distance(center[0], center[1], at[0], at[1]);
            double rel = ((bearing(center[0], center[1], at[0], at[1]) - angle) % 360 + 540) % 360 - 180;
            if (d > radius || Math.abs(rel) > 45) continue;
            JsonObject o = poiJson(p, d);
            o.addProperty("angle", (int) Math.round(rel));
            o.addProperty("distanceSource", q.getOrDefault("distanceSearchType", "Point"));
            found.add(new Object[]{d, o});
        }
        found.sort(Comparator.comparingDouble(a -> (Double) a[0]));
        for (Object[] f : found) out.add((JsonObject) f[1]);
        return out;
    }

    // ---- style ----

    private static JsonObject feature(JsonObject geometry, JsonObject properties) {
        JsonObject f = new JsonObject();
        f.addProperty("type", "Feature");
        f.add("geometry", geometry);
        f.add("properties", properties);
        return f;
    }

    private static JsonObject geometry(String type, JsonElement coordinates) {
        JsonObject g = new JsonObject();
        g.addProperty("type", type);
        g.add("coordinates", coordinates);
        return g;
    }

    private static JsonArray lonLatArray(double lon, double lat) {
        JsonArray a = new JsonArray();
        a.add(lon);
        a.add(lat);
        return a;
    }

    /** A square of side 2*halfMetres around the point, as a closed Polygon ring. */
    private static JsonArray square(double[] c, double halfMetres) {
        double dLat = Math.toDegrees(halfMetres / EARTH_RADIUS);
        double dLon = dLat / Math.cos(Math.toRadians(c[1]));
        JsonArray ring = new JsonArray();
        double[][] corners = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}, {-1, -1}};
        for (double[] k : corners) ring.add(lonLatArray(c[0] + k[0] * dLon, c[1] + k[1] * dLat));
        JsonArray rings = new JsonArray();
        rings.add(ring);
        return rings;
    }

    private static JsonObject collection(List<JsonObject> features) {
        JsonObject fc = new JsonObject();
        fc.addProperty("type", "FeatureCollection");
        JsonArray a = new JsonArray();
        features.forEach(a::add);
        fc.add("features", a);
        return fc;
    }

    private static JsonObject geojsonSource(List<JsonObject> features) {
        JsonObject s = new JsonObject();
        s.addProperty("type", "geojson");
        s.add("data", collection(features));
        return s;
    }

    private static void putNames(JsonObject props, String key, JsonElement names) {
        JsonObject n = names.getAsJsonObject();
        props.addProperty(key, n.get("en").getAsString());
        for (String l : LANGS) if (n.has(l)) props.addProperty(key + ":" + l, n.get(l).getAsString());
    }

    /** The properties BuildingSelector reads from a building feature. */
    private JsonObject buildingProperties(JsonObject b) {
        JsonObject props = new JsonObject();
        props.addProperty("id", str(b, "id"));
        props.addProperty("building", str(b, "type"));
        props.addProperty("type", str(b, "type"));
        props.addProperty("ref:venue", str(b, "venueId"));
        props.addProperty("layer", num(b, "layer", 0));
        putNames(props, "name", b.get("name"));
        List<String> names = new ArrayList<>(), ids = new ArrayList<>(), ords = new ArrayList<>();
        for (JsonElement f : arr(b, "floors")) {
            names.add(str(f.getAsJsonObject(), "code"));
            ids.add(str(f.getAsJsonObject(), "id"));
            ords.add(String.valueOf(num(f.getAsJsonObject(), "ordinal", 0)));
        }
        props.addProperty("level_names", String.join(",", names));
        props.addProperty("level_ids", String.join(",", ids));
        props.addProperty("ordinals", String.join(",", ords));
        JsonObject addr = b.getAsJsonObject("address");
        props.addProperty("addr:street", addr.getAsJsonObject("en").get("street").getAsString());
        for (String l : LANGS) {
            if (addr.has(l)) props.addProperty("addr:street:" + l, addr.getAsJsonObject(l).get("street").getAsString());
        }
        return props;
    }

    private JsonObject style(String name) {
        JsonObject theme = mall().getAsJsonObject("styles").getAsJsonObject(name);
        if (theme == null) return null;
        List<JsonObject> outdoor = new ArrayList<>(), buildingShapes = new ArrayList<>(), labels = new ArrayList<>();
        List<JsonObject> levels = new ArrayList<>(), units = new ArrayList<>(), pois = new ArrayList<>();
        for (JsonElement e : arr(mall(), "outdoor")) {
            JsonObject o = e.getAsJsonObject(), props = new JsonObject();
            props.addProperty("id", str(o, "id"));
            props.addProperty("class", str(o, "kind"));
            putNames(props, "name", o.get("name"));
            outdoor.add(feature(geometry("LineString", o.get("line")), props));
        }
        for (JsonObject b : buildings()) {
            JsonArray rings = new JsonArray();
            rings.add(b.get("outline"));
            JsonObject venue = new JsonObject();
            venue.addProperty("id", str(b, "venueId"));
            venue.addProperty("kind", "venue");
            putNames(venue, "name", b.get("venueName"));
            buildingShapes.add(feature(geometry("Polygon", rings), venue));
            buildingShapes.add(feature(geometry("Polygon", rings), buildingProperties(b)));
            double[] box = outlineBox(b);
            labels.add(feature(geometry("Point", lonLatArray((box[0] + box[2]) / 2, (box[1] + box[3]) / 2)), buildingProperties(b)));
            for (JsonElement f : arr(b, "floors")) {
                JsonObject fo = f.getAsJsonObject(), props = new JsonObject();
                props.addProperty("id", str(fo, "id"));
                props.addProperty("name", str(fo, "code"));
                props.addProperty("ref:building", str(b, "id"));
                props.addProperty("ordinal", num(fo, "ordinal", 0));
                levels.add(feature(geometry("Polygon", rings), props));
            }
        }
        for (JsonObject p : pois()) {
            JsonObject props = new JsonObject();
            props.addProperty("osm:ref", str(p, "id"));
            props.addProperty("ref:building", str(p, "buildingId"));
            props.addProperty("ref:level", floorId(str(p, "buildingId"), str(p, "floor")));
            props.addProperty("place", arr(p, "category").get(0).getAsString());
            putNames(props, "name", p.get("name"));
            if (p.has("accessibility")) putNames(props, "accessibility_detail", p.get("accessibility"));
            double[] at = point(p.get("at"));
            pois.add(feature(geometry("Point", lonLatArray(at[0], at[1])), props));
            JsonObject unit = new JsonObject();
            unit.addProperty("ref:building", str(p, "buildingId"));
            unit.addProperty("ref:level", floorId(str(p, "buildingId"), str(p, "floor")));
            unit.addProperty("unit", "room");
            units.add(feature(geometry("Polygon", square(at, 4)), unit));
        }
        JsonObject sources = new JsonObject();
        sources.add("composite", geojsonSource(outdoor));
        sources.add("bramerel", geojsonSource(buildingShapes));
        sources.add("bramerel-building-labels", geojsonSource(labels));
        sources.add("bramerel-levels", geojsonSource(levels));
        sources.add("bramerel-units", geojsonSource(units));
        sources.add("bramerel-pois", geojsonSource(pois));

        JsonArray layers = new JsonArray();
        layers.add(layer("background", "background", null, null, paint("background-color", str(theme, "background"))));
        layers.add(layer("road", "line", "composite", null, paint("line-color", "#FFFFFF")));
        layers.add(layer("bramerel-venue-fill", "fill", "bramerel",
                JsonParser.parseString("[\"==\", [\"get\", \"kind\"], \"venue\"]"), paint("fill-color", str(theme, "level"))));
        layers.add(layer("bramerel-building-line", "fill", "bramerel", null, paint("fill-outline-color", str(theme, "outline"))));
        layers.add(layer("bramerel-level-fill", "fill", "bramerel-levels", null, paint("fill-color", str(theme, "level"))));
        layers.add(layer("bramerel-unit-fill", "fill", "bramerel-units", null, paint("fill-color", str(theme, "unit"))));
        layers.add(layer("bramerel-poi-label", "symbol", "bramerel-pois", null, null));
        JsonObject buildingName = layer("bramerel-building-name", "symbol", "bramerel-building-labels", null, null);
        buildingName.addProperty("maxzoom", 17);
        layers.add(buildingName);
        JsonObject tapTargets = layer("mall-poi", "symbol", "bramerel-pois", null, null);
        tapTargets.addProperty("minzoom", 16);
        layers.add(tapTargets);

        JsonObject style = new JsonObject();
        style.addProperty("version", 8);
        style.addProperty("name", name);
        double[] box = outlineBox(buildings().get(0));
        style.add("center", lonLatArray((box[0] + box[2]) / 2, (box[1] + box[3]) / 2));
        style.addProperty("zoom", 17.5);
        style.add("sources", sources);
        style.add("layers", layers);
        return style;
    }

    private static JsonObject paint(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject layer(String id, String type, String source, JsonElement filter, JsonObject paint) {
        JsonObject l = new JsonObject();
        l.addProperty("id", id);
        l.addProperty("type", type);
        if (source != null) l.addProperty("source", source);
        if (filter != null) l.add("filter", filter);
        if (type.equals("symbol")) {
            JsonObject layout = new JsonObject();
            layout.add("text-field", JsonParser.parseString("[\"get\", \"name\"]"));
            l.add("layout", layout);
        }
        if (paint != null) l.add("paint", paint);
        return l;
    }

    // ---- route ----

    /** A node of the walking graph: a point on a floor of a building. */
    static final class Node {
        final int index;
        final String building;
        final String floor;
        final double lon;
        final double lat;
        final String connector; // connector type for lift/escalator nodes, else null
        final Map<Integer, Double> edges = new HashMap<>();

        Node(int index, String building, String floor, double lon, double lat, String connector) {
            this.index = index;
            this.building = building;
            this.floor = floor;
            this.lon = lon;
            this.lat = lat;
            this.connector = connector;
        }
    }

    /** Walking graph: corridor polylines split where doors and connectors join them, plus vertical connector edges. */
    List<Node> graph() {
        List<Node> nodes = new ArrayList<>();
        for (JsonObject b : buildings()) {
            String bid = str(b, "id");
            JsonObject corridors = b.getAsJsonObject("corridors");
            for (Map.Entry<String, JsonElement> c : corridors.entrySet()) {
                String floor = c.getKey();
                List<double[]> line = new ArrayList<>();
                for (JsonElement e : c.getValue().getAsJsonArray()) line.add(point(e));
                // points that join the corridor: doors of this floor's POIs and connectors serving it
                List<Object[]> joins = new ArrayList<>();
                for (JsonObject p : pois()) {
                    if (bid.equals(str(p, "buildingId")) && floor.equals(str(p, "floor"))) joins.add(new Object[]{point(p.get("door")), null});
                }
                for (JsonElement ce : arr(b, "connectors")) {
                    JsonObject co = ce.getAsJsonObject();
                    for (JsonElement f : arr(co, "floors")) {
                        if (f.getAsString().equals(floor)) joins.add(new Object[]{point(co.get("at")), str(co, "type") + "|" + str(co, "id")});
                    }
                }
                // corridor vertices, then each join point's projection on the corridor (inserted in order)
                List<double[]> path = new ArrayList<>(line);
                List<Node> corridorNodes = new ArrayList<>();
                Map<Integer, List<Object[]>> projections = new HashMap<>();
                for (Object[] j : joins) {
                    double[] pt = (double[]) j[0];
                    int bestSeg = 0;
                    double bestD = Double.MAX_VALUE;
                    double[] bestP = null;
                    for (int i = 0; i + 1 < path.size(); i++) {
                        double[] proj = project(pt, path.get(i), path.get(i + 1));
                        double d = distance(pt[0], pt[1], proj[0], proj[1]);
                        if (d < bestD) {
                            bestD = d;
                            bestSeg = i;
                            bestP = proj;
                        }
                    }
                    projections.computeIfAbsent(bestSeg, k -> new ArrayList<>()).add(new Object[]{bestP, j});
                }
                for (int i = 0; i < path.size(); i++) {
                    double[] v = path.get(i);
                    corridorNodes.add(add(nodes, bid, floor, v[0], v[1], null));
                    List<Object[]> onSeg = projections.getOrDefault(i, new ArrayList<>());
                    final double[] start = v;
                    onSeg.sort(Comparator.comparingDouble(o -> distance(start[0], start[1], ((double[]) o[0])[0], ((double[]) o[0])[1])));
                    for (Object[] o : onSeg) {
                        double[] proj = (double[]) o[0];
                        Object[] join = (Object[]) o[1];
                        Node pn = add(nodes, bid, floor, proj[0], proj[1], null);
                        corridorNodes.add(pn);
                        double[] jp = (double[]) join[0];
                        Node jn = add(nodes, bid, floor, jp[0], jp[1], (String) join[1]);
                        link(pn, jn, distance(pn.lon, pn.lat, jn.lon, jn.lat));
                    }
                }
                for (int i = 0; i + 1 < corridorNodes.size(); i++) {
                    Node a = corridorNodes.get(i), z = corridorNodes.get(i + 1);
                    link(a, z, distance(a.lon, a.lat, z.lon, z.lat));
                }
            }
            // vertical edges between consecutive floors a connector serves, weighted by its ride time in walking metres
            for (JsonElement ce : arr(b, "connectors")) {
                JsonObject co = ce.getAsJsonObject();
                String key = str(co, "type") + "|" + str(co, "id");
                JsonArray floors = arr(co, "floors");
                for (int i = 0; i + 1 < floors.size(); i++) {
                    Node a = find(nodes, bid, floors.get(i).getAsString(), key), z = find(nodes, bid, floors.get(i + 1).getAsString(), key);
                    if (a != null && z != null) link(a, z, num(co, "secondsPerFloor", 20) * WALK_SPEED);
                }
            }
        }
        return nodes;
    }

    private static Node add(List<Node> nodes, String b, String floor, double lon, double lat, String connector) {
        Node n = new Node(nodes.size(), b, floor, lon, lat, connector);
        nodes.add(n);
        return n;
    }

    private static Node find(List<Node> nodes, String b, String floor, String connector) {
        for (Node n : nodes) if (n.building.equals(b) && n.floor.equals(floor) && connector.equals(n.connector)) return n;
        return null;
    }

    private static void link(Node a, Node b, double w) {
        a.edges.merge(b.index, w, Math::min);
        b.edges.merge(a.index, w, Math::min);
    }

    /** Nearest point of segment a-b to p (planar in lon/lat scaled by cos(lat)). */
    static double[] project(double[] p, double[] a, double[] b) {
        double k = Math.cos(Math.toRadians(a[1]));
        double ax = a[0] * k, bx = b[0] * k, px = p[0] * k;
        double dx = bx - ax, dy = b[1] - a[1];
        double len = dx * dx + dy * dy;
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (p[1] - a[1]) * dy) / len));
        return new double[]{a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])};
    }

    /** Nearest node on the building floor, within 60 m. */
    private static Node nearest(List<Node> nodes, String building, String floor, double lon, double lat) {
        Node best = null;
        double bestD = 60;
        for (Node n : nodes) {
            if (!n.building.equals(building) || !n.floor.equals(floor)) continue;
            double d = distance(lon, lat, n.lon, n.lat);
            if (d < bestD) {
                bestD = d;
                best = n;
            }
        }
        return best;
    }

    /** Dijkstra; null when the nodes are not connected. */
    static List<Node> shortestPath(List<Node> nodes, Node from, Node to) {
        double[] dist = new double[nodes.size()];
        int[] prev = new int[nodes.size()];
        Arrays.fill(dist, Double.MAX_VALUE);
        Arrays.fill(prev, -1);
        dist[from.index] = 0;
        PriorityQueue<double[]> queue = new PriorityQueue<>(Comparator.comparingDouble(a -> a[1]));
        queue.add(new double[]{from.index, 0});
        while (!queue.isEmpty()) {
            double[] top = queue.poll();
            int u = (int) top[0];
            if (top[1] > dist[u]) continue;
            if (u == to.index) break;
            for (Map.Entry<Integer, Double> e : nodes.get(u).edges.entrySet()) {
                double nd = dist[u] + e.getValue();
                if (nd < dist[e.getKey()]) {
                    dist[e.getKey()] = nd;
                    prev[e.getKey()] = u;
                    queue.add(new double[]{e.getKey(), nd});
                }
            }
        }
        if (dist[to.index] == Double.MAX_VALUE) return null;
        List<Node> path = new ArrayList<>();
        for (int v = to.index; v != -1; v = prev[v]) path.add(0, nodes.get(v));
        return path;
    }

    private static double dbl(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null) throw new IllegalArgumentException("missing " + key);
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad " + key + ": " + v);
        }
    }

    /** The route as RouteResponseDto: one path with its points, bbox, distance, time and instructions in the locale. */
    JsonObject route(Map<String, String> q) {
        List<Node> nodes = graph();
        Node from = nearest(nodes, q.getOrDefault("fromBuilding", ""), q.getOrDefault("fromFloor", ""), dbl(q, "fromLon"), dbl(q, "fromLat"));
        Node to = nearest(nodes, q.getOrDefault("toBuilding", ""), q.getOrDefault("toFloor", ""), dbl(q, "toLon"), dbl(q, "toLat"));
        if (from == null || to == null) return null;
        List<Node> path = shortestPath(nodes, from, to);
        if (path == null) return null;
        String lang = q.getOrDefault("locale", "en");

        JsonArray coords = new JsonArray();
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (Node n : path) {
            coords.add(lonLatArray(n.lon, n.lat));
            box[0] = Math.min(box[0], n.lon);
            box[1] = Math.min(box[1], n.lat);
            box[2] = Math.max(box[2], n.lon);
            box[3] = Math.max(box[3], n.lat);
        }
        JsonArray instructions = new JsonArray();
        double total = 0;
        long totalTime = 0;
        int start = 0;
        Double heading = null; // of the last segment walked
        Double before = null; // of the last segment before the leg being walked
        for (int i = 0; i + 1 < path.size(); i++) {
            Node a = path.get(i), b = path.get(i + 1);
            if (!a.floor.equals(b.floor)) {
                // close the walk on this floor, then one instruction for the ride (its point on the floor it leaves)
                if (i > start) {
                    total += addWalk(instructions, path, start, i, before, lang);
                }
                // one ride instruction (its point on the floor it leaves) up to the floor where the walk goes on
                int j = i + 1;
                double w = a.edges.get(b.index);
                while (j + 1 < path.size() && !path.get(j).floor.equals(path.get(j + 1).floor)) {
                    w += path.get(j).edges.get(path.get(j + 1).index);
                    j++;
                }
                Node off = path.get(j);
                int up = ordinal(a.building, off.floor) > ordinal(a.building, a.floor) ? 100 : -100;
                String type = a.connector.substring(0, a.connector.indexOf('|'));
                JsonObject ins = instruction(0, up, i, i, rideText(type, up, off.floor, lang), (long) (w / WALK_SPEED * 1000), a);
                ins.addProperty("type", type);
                instructions.add(ins);
                totalTime += (long) (w / WALK_SPEED * 1000);
                start = j;
                i = j - 1;
                heading = null;
                before = null;
                continue;
            }
            if (distance(a.lon, a.lat, b.lon, b.lat) < 0.01) continue; // joins at the same spot turn nowhere
            double h = bearing(a.lon, a.lat, b.lon, b.lat);
            if (i > start && heading != null && Math.abs(turn(heading, h)) > 30) {
                total += addWalk(instructions, path, start, i, before, lang);
                before = heading;
                start = i;
            }
            heading = h;
        }
        if (path.size() - 1 > start) total += addWalk(instructions, path, start, path.size() - 1, before, lang);
        Node last = path.get(path.size() - 1);
        instructions.add(instruction(0, 4, path.size() - 1, path.size() - 1, arriveText(lang), 0, last));
        for (JsonElement e : instructions) totalTime += e.getAsJsonObject().get("sign").getAsInt() == 100
                || e.getAsJsonObject().get("sign").getAsInt() == -100 ? 0 : e.getAsJsonObject().get("time").getAsLong();

        JsonObject points = new JsonObject();
        points.addProperty("type", "LineString");
        points.add("coordinates", coords);
        JsonObject p = new JsonObject();
        p.addProperty("distance", Math.round(total * 10) / 10.0);
        p.addProperty("weight", Math.round(total * 10) / 10.0);
        p.addProperty("time", totalTime);
        p.addProperty("transfers", 0);
        JsonArray bbox = new JsonArray();
        for (double v : box) bbox.add(v);
        p.add("bbox", bbox);
        p.addProperty("points_encoded", false);
        p.add("points", points);
        p.add("instructions", instructions);
        JsonArray paths = new JsonArray();
        paths.add(p);
        JsonObject info = new JsonObject();
        JsonArray copyrights = new JsonArray();
        copyrights.add("replacement map server");
        info.add("copyrights", copyrights);
        info.addProperty("took", 0);
        JsonObject hints = new JsonObject();
        hints.addProperty("visited_nodes.sum", nodes.size());
        JsonObject r = new JsonObject();
        r.add("hints", hints);
        r.add("info", info);
        r.add("paths", paths);
        return r;
    }

    /** Signed turn from heading a to heading b, -180..180 (positive = right). */
    static double turn(double a, double b) {
        return ((b - a) % 360 + 540) % 360 - 180;
    }

    /** One walking instruction over points [from, to]; its sign is the turn from the previous heading. Returns its length. */
    private double addWalk(JsonArray instructions, List<Node> path, int from, int to, Double previousHeading, String lang) {
        double d = 0;
        for (int i = from; i < to; i++) d += distance(path.get(i).lon, path.get(i).lat, path.get(i + 1).lon, path.get(i + 1).lat);
        int k = from;
        while (k + 1 < to && distance(path.get(k).lon, path.get(k).lat, path.get(k + 1).lon, path.get(k + 1).lat) < 0.01) k++;
        Node a = path.get(from), b = path.get(k + 1);
        double h = bearing(path.get(k).lon, path.get(k).lat, b.lon, b.lat);
        int sign = 0;
        if (previousHeading != null) {
            double t = turn(previousHeading, h);
            sign = t > 30 ? 2 : t < -30 ? -2 : 0;
        }
        JsonObject ins = instruction(d, sign, from, to, walkText(sign, d, lang), (long) (d / WALK_SPEED * 1000), a);
        ins.addProperty("heading", Math.round(h * 10) / 10.0);
        instructions.add(ins);
        return d;
    }

    private static JsonObject instruction(double distance, int sign, int from, int to, String text, long time, Node at) {
        JsonObject o = new JsonObject();
        o.addProperty("distance", Math.round(distance * 10) / 10.0);
        o.addProperty("sign", sign);
        JsonArray interval = new JsonArray();
        interval.add(from);
        interval.add(to);
        o.add("interval", interval);
        o.addProperty("text", text);
        o.addProperty("time", time);
        o.addProperty("floor", at.floor);
        o.addProperty("building_id", at.building);
        o.addProperty("street_name", "");
        return o;
    }

    static String walkText(int sign, double metres, String lang) {
        long m = Math.round(metres);
        switch (lang) {
            case "zh-Hant":
                return (sign == 2 ? "右轉後" : sign == -2 ? "左轉後" : "") + "直行 " + m + " 米";
            case "zh-Hans":
                return (sign == 2 ? "右转后" : sign == -2 ? "左转后" : "") + "直行 " + m + " 米";
            default:
                return (sign == 2 ? "Turn right and walk " : sign == -2 ? "Turn left and walk " : "Walk ") + m + " m";
        }
    }

    static String rideText(String type, int up, String floor, String lang) {
        boolean lift = type.equals("elevator");
        switch (lang) {
            case "zh-Hant":
                return "乘" + (lift ? "升降機" : "扶手電梯") + (up > 0 ? "上" : "下") + "到 " + floor;
            case "zh-Hans":
                return "乘" + (lift ? "电梯" : "扶手电梯") + (up > 0 ? "上" : "下") + "到 " + floor;
            default:
                return "Take the " + (lift ? "lift" : "escalator") + (up > 0 ? " up" : " down") + " to " + floor;
        }
    }

    static String arriveText(String lang) {
        switch (lang) {
            case "zh-Hant":
                return "到達目的地";
            case "zh-Hans":
                return "到达目的地";
            default:
                return "Arrive at the destination";
        }
    }
}
