// Stand-in replacement of the positioning server (bts.bramerel.example), for tests and the start
// command: POST positioning/v1/locate with the SDK's PositioningRequestBody (a Wi-Fi scan, and for a
// single-floor request the building and floor) answers the building, the floor and a position
// distribution computed from the fingerprints in stubs/server/data/positioning/fingerprints.json:
// the K fingerprints nearest to the scan in signal space (RMS of the RSSI differences over the
// access points either side heard, -100 dBm for one not heard) that share at least MIN_COMMON
// access points with it; the floor is the nearest one's, and the points on that floor are weighted
// by 1/(1 + distance). A scan that matches no fingerprint answers code 1001010 (out of service; for
// a single-floor request 1001011, floor not served; an unknown building 1001012), with HTTP 200,
// as the SDK reads them. A request without the SDK's "token" header gets 401.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class PositioningServer implements HttpHandler {

    public static final int OK = 200;
    public static final int OUT_OF_SERVICE = 1001010;
    public static final int FLOOR_NOT_SERVED = 1001011;
    public static final int UNKNOWN_BUILDING = 1001012;
    static final int K = 3;
    static final int MIN_COMMON = 2;
    static final double NOT_HEARD = -100;

    private final Data data;

    PositioningServer(Data data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        List<String> seg = Http.segments(ex);
        String path = String.join("/", seg.subList(1, seg.size()));
        if (!path.equals("positioning/v1/locate")) {
            Http.sendJson(ex, 404, answer(404, "no such service: " + path));
            return;
        }
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            Http.sendJson(ex, 405, answer(405, "method not allowed"));
            return;
        }
        String token = ex.getRequestHeaders().getFirst("token");
        if (token == null || token.isBlank()) {
            Http.sendJson(ex, 401, answer(401, "no token"));
            return;
        }
        JsonObject body;
        try (InputStream in = ex.getRequestBody()) {
            body = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            Http.sendJson(ex, 400, answer(400, "body is not a locate request"));
            return;
        }
        Http.sendJson(ex, 200, locate(body));
    }

    /** The answer to one locate request body. */
    JsonObject locate(JsonObject request) {
        Map<String, Double> scan = new HashMap<>();
        JsonArray list = Data.get(request, "wifiDataList") == null ? new JsonArray() : request.getAsJsonArray("wifiDataList");
        for (JsonElement e : list) {
            JsonObject ap = e.getAsJsonObject();
            if (Data.get(ap, "mac") != null && Data.get(ap, "rssi") != null) {
                scan.put(ap.get("mac").getAsString().toLowerCase(Locale.ROOT), ap.get("rssi").getAsDouble());
            }
        }
        String buildingId = Data.get(request, "buildingId") == null ? null : request.get("buildingId").getAsString();
        String floorId = Data.get(request, "floorId") == null ? null : request.get("floorId").getAsString();

        List<Match> matches = new ArrayList<>();
        boolean buildingKnown = buildingId == null;
        for (JsonElement b : data.file("positioning/fingerprints.json").getAsJsonArray("buildings")) {
            JsonObject building = b.getAsJsonObject();
            String id = building.get("buildingId").getAsString();
            if (buildingId != null && !buildingId.equals(id)) continue;
            buildingKnown = true;
            for (JsonElement f : building.getAsJsonArray("fingerprints")) {
                JsonObject fp = f.getAsJsonObject();
                if (floorId != null && !floorId.equals(fp.get("floorId").getAsString())) continue;
                Match m = match(scan, fp);
                if (m != null) {
                    m.building = building;
                    matches.add(m);
                }
            }
        }
        if (!buildingKnown) return answer(UNKNOWN_BUILDING, "unknown building " + buildingId);
        if (matches.isEmpty()) {
            return floorId != null ? answer(FLOOR_NOT_SERVED, "no fingerprint of this floor matches the scan")
                    : answer(OUT_OF_SERVICE, "no fingerprint matches the scan: out of service");
        }
        matches.sort(Comparator.comparingDouble(m -> m.distance));
        Match nearest = matches.get(0);
        String floor = nearest.fingerprint.get("floorId").getAsString();
        JsonArray latLons = new JsonArray();
        double total = 0;
        List<Match> chosen = new ArrayList<>();
        for (Match m : matches) {
            if (chosen.size() == K) break;
            if (m.building == nearest.building && floor.equals(m.fingerprint.get("floorId").getAsString())) {
                chosen.add(m);
                total += 1 / (1 + m.distance);
            }
        }
        for (Match m : chosen) {
            JsonObject p = new JsonObject();
            p.addProperty("lat", m.fingerprint.get("lat").getAsDouble());
            p.addProperty("lon", m.fingerprint.get("lon").getAsDouble());
            p.addProperty("weight", (1 / (1 + m.distance)) / total);
            latLons.add(p);
        }
        JsonArray floors = new JsonArray();
        for (JsonElement f : nearest.building.getAsJsonArray("floors")) {
            if (floor.equals(f.getAsJsonObject().get("id").getAsString())) floors.add(f);
        }
        JsonObject out = answer(OK, "OK");
        out.addProperty("buildingId", nearest.building.get("buildingId").getAsString());
        out.add("floors", floors);
        out.add("latLons", latLons);
        return out;
    }

    /** The signal distance of a scan to a fingerprint, or null when they share too few access points. */
    static Match match(Map<String, Double> scan, JsonObject fingerprint) {
        JsonObject rssi = fingerprint.getAsJsonObject("rssi");
        Set<String> union = new HashSet<>(scan.keySet());
        int common = 0;
        for (String mac : rssi.keySet()) {
            if (!union.add(mac.toLowerCase(Locale.ROOT))) common++;
        }
        if (common < MIN_COMMON) return null;
        double sum = 0;
        for (String mac : union) {
            double s = scan.getOrDefault(mac, NOT_HEARD);
            JsonElement f = rssi.get(mac);
            double d = s - (f == null ? NOT_HEARD : f.getAsDouble());
            sum += d * d;
        }
        Match m = new Match();
        m.fingerprint = fingerprint;
        m.distance = Math.sqrt(sum / union.size());
        return m;
    }

    static JsonObject answer(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    static final class Match {
        JsonObject fingerprint;
        JsonObject building;
        double distance;
    }
}
