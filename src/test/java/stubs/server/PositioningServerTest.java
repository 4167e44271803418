package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/** The positioning stand-in: nearest fingerprints of its data, and the codes of a scan it cannot place. */
public class PositioningServerTest {

    static final String SECOND_FLOOR_SCAN = "[{mac:'02:00:5E:02:01:01',rssi:-75},{mac:'02:00:5e:02:02:01',rssi:-77},"
            + "{mac:'02:00:5e:02:03:01',rssi:-78},{mac:'02:00:5e:02:04:01',rssi:-79}]";

    private final PositioningServer server = new PositioningServer(new Data(Data.resolveDir()));

    @Test
    public void aScanIsPlacedOnTheFloorAndNearTheFingerprintsItMatchesBest() {
        JsonObject answer = server.locate(request("{wifiDataList:" + SECOND_FLOOR_SCAN + "}"));
        assertEquals(200, answer.get("code").getAsInt());
        assertEquals("f0a97eb7874f47e39a249e2306ff54a7", answer.get("buildingId").getAsString());
        assertEquals("2F", answer.getAsJsonArray("floors").get(0).getAsJsonObject().get("code").getAsString());
        JsonArray points = answer.getAsJsonArray("latLons");
        assertEquals(PositioningServer.K, points.size());
        double weights = 0;
        JsonObject best = points.get(0).getAsJsonObject();
        for (JsonElement p : points) {
            weights += p.getAsJsonObject().get("weight").getAsDouble();
            assertTrue(best.get("weight").getAsDouble() >= p.getAsJsonObject().get("weight").getAsDouble());
        }
        assertEquals(1.0, weights, 1e-9);
        assertEquals(22.31405, best.get("lat").getAsDouble(), 1e-9);
        assertEquals(114.225, best.get("lon").getAsDouble(), 1e-9);
    }

    @Test
    public void unmatchedScansUnknownBuildingsAndMissingTokensAreRefused() throws Exception {
        String unknownAps = "[{mac:'02:00:5e:99:01:01',rssi:-60},{mac:'02:00:5e:99:02:01',rssi:-70}]";
        assertEquals(PositioningServer.OUT_OF_SERVICE, server.locate(request("{wifiDataList:" + unknownAps + "}")).get("code").getAsInt());
        assertEquals(PositioningServer.FLOOR_NOT_SERVED, server.locate(request("{buildingId:'f0a97eb7874f47e39a249e2306ff54a7',"
                + "floorId:'nowhere',wifiDataList:" + SECOND_FLOOR_SCAN + "}")).get("code").getAsInt());
        assertEquals(PositioningServer.UNKNOWN_BUILDING, server.locate(request("{buildingId:'x',wifiDataList:" + SECOND_FLOOR_SCAN + "}"))
                .get("code").getAsInt());

        ReplacementServer running = ReplacementServer.start(0);
        try {
            HttpRequest.Builder post = HttpRequest.newBuilder(URI.create(running.baseUrl() + "/bts.bramerel.example/positioning/v1/locate"))
                    .POST(HttpRequest.BodyPublishers.ofString("{\"wifiDataList\":[]}"));
            HttpClient http = HttpClient.newHttpClient();
            assertEquals(401, http.send(post.build(), HttpResponse.BodyHandlers.ofString()).statusCode());
            HttpResponse<String> withToken = http.send(post.header("token", "t").build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, withToken.statusCode());
            assertEquals(PositioningServer.OUT_OF_SERVICE, JsonParser.parseString(withToken.body()).getAsJsonObject().get("code").getAsInt());
        } finally {
            running.stop();
        }
    }

    private static JsonObject request(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
