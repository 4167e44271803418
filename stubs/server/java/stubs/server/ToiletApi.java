// Stand-in replacement of the toilet sensor service (api.blutech.io), for tests and the start
// command: POST api/login with the one account/password pair in stubs/server/data/toilet/toilets.json
// issues a token that lasts tokenTtlSeconds; GET api/common/user_toilets/ with
// "Authorization: Bearer <token>" answers the toilets and their cubicle states from the data file,
// 401 for a missing, unknown or expired token. Shapes: the app's ToiletLoginResult / ToiletResult.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static stubs.server.Data.arr;
import static stubs.server.Data.num;
import static stubs.server.Data.str;

public final class ToiletApi implements HttpHandler {

    private final Data data;
    /** token -> expiry (System.currentTimeMillis). */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();

    ToiletApi(Data data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        java.util.List<String> seg = Http.segments(ex);
        String path = String.join("/", seg.subList(1, seg.size()));
        if (path.equals("api/login")) {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                Http.sendJson(ex, 405, result(405, "method not allowed"));
                return;
            }
            login(ex);
        } else if (path.equals("api/common/user_toilets")) {
            if (!"GET".equalsIgnoreCase(ex.getRequestMethod())) {
                Http.sendJson(ex, 405, result(405, "method not allowed"));
                return;
            }
            toilets(ex);
        } else {
            Http.sendJson(ex, 404, result(404, "not found"));
        }
    }

    private static JsonObject result(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private void login(HttpExchange ex) throws IOException {
        JsonObject conf = data.file("toilet/toilets.json");
        Map<String, String> form = Http.form(ex);
        String account = form.get("account");
        String password = form.get("password");
        if (account == null || password == null || !account.equals(str(conf, "account")) || !password.equals(str(conf, "password"))) {
            Http.sendJson(ex, 401, result(401, "invalid account or password"));
            return;
        }
        long now = System.currentTimeMillis();
        tokens.values().removeIf(exp -> exp <= now);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, now + num(conf, "tokenTtlSeconds", 3600) * 1000L);
        JsonObject o = result(200, "success");
        JsonObject d = new JsonObject();
        d.addProperty("access_token", token);
        o.add("data", d);
        Http.sendJson(ex, 200, o);
    }

    private void toilets(HttpExchange ex) throws IOException {
        String token = Http.bearer(ex);
        Long exp = token == null ? null : tokens.get(token);
        if (exp == null || exp <= System.currentTimeMillis()) {
            if (exp != null) tokens.remove(token);
            Http.sendJson(ex, 401, result(401, token == null ? "missing token" : exp == null ? "invalid token" : "token expired"));
            return;
        }
        JsonObject conf = data.file("toilet/toilets.json");
        String now = LocalDateTime.now().format(Data.DATE_TIME);
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(conf, "toilets")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("toilet_id", str(t, "toilet_id"));
            o.addProperty("client_name", str(conf, "clientName"));
            o.addProperty("floor", str(t, "floor"));
            o.addProperty("toilet_type", str(t, "toilet_type"));
            o.addProperty("nick_name", str(t, "nick_name"));
            o.addProperty("update_time", now);
            JsonArray cubicles = arr(t, "cubicles");
            for (int i = 0; i < cubicles.size() && i < 10; i++) o.add("cubicle_" + (i + 1), cubicles.get(i));
            list.add(o);
        }
        JsonObject o = result(200, "success");
        o.add("data", list);
        Http.sendJson(ex, 200, o);
    }

    /** For inspection: how many tokens are live. */
    public int liveTokens() {
        long now = System.currentTimeMillis();
        return (int) tokens.values().stream().filter(exp -> exp > now).count();
    }

}
