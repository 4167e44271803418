// Stand-in replacement of the rewards-programme gateway (appgw.rewards.example), for tests and the
// start command: GET app_gateway/api/v1/external/oc/userInfo with "Authorization: bearer <token>"
// answers the member whose access token it is (stubs/server/data/splus/members.json) as the app's
// SPlusMemberInfo object, with no envelope; 401 with {"error": ...} for any other token.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;

import static stubs.server.Data.arr;
import static stubs.server.Data.str;

public final class SPlusApi implements HttpHandler {

    private final Data data;

    SPlusApi(Data data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        List<String> seg = Http.segments(ex);
        String path = String.join("/", seg.subList(1, seg.size()));
        if (!path.equals("app_gateway/api/v1/external/oc/userInfo")) {
            Http.sendJson(ex, 404, error("not_found"));
            return;
        }
        if (!"GET".equalsIgnoreCase(ex.getRequestMethod())) {
            Http.sendJson(ex, 405, error("method_not_allowed"));
            return;
        }
        String token = Http.bearer(ex);
        if (token != null) {
            for (JsonElement e : arr(data.file("splus/members.json"), "members")) {
                JsonObject m = e.getAsJsonObject();
                if (token.equals(str(m, "accessToken"))) {
                    JsonObject o = m.deepCopy();
                    o.remove("accessToken");
                    o.add("error", null);
                    Http.sendJson(ex, 200, o);
                    return;
                }
            }
        }
        Http.sendJson(ex, 401, error(token == null ? "missing_token" : "invalid_token"));
    }

    private static JsonObject error(String what) {
        JsonObject o = new JsonObject();
        o.addProperty("error", what);
        return o;
    }
}
