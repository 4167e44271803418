// Stand-in replacement of the mall's servers (tests and the start command): loads the JSON data
// files under stubs/server/data (or the folder named by the system property stubs.data) and offers
// the small helpers the services share - per-language text, URLs back to this server, dates.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Data {

    public static final Set<String> LANGS = Set.of("en", "tc", "sc");
    public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final Path dir;
    private final Map<String, JsonElement> cache = new ConcurrentHashMap<>();

    Data(Path dir) {
        this.dir = dir;
    }

    static Path resolveDir() {
        String prop = System.getProperty("stubs.data");
        Path dir = (prop != null && !prop.isEmpty() ? Paths.get(prop) : Paths.get("stubs", "server", "data")).toAbsolutePath();
        if (!Files.isDirectory(dir)) {
            throw new IllegalStateException("replacement server data folder not found: " + dir
                    + " (run from the project root or set -Dstubs.data)");
        }
        return dir;
    }

    /** The parsed JSON of a data file, e.g. file("mall/shops.json"). Read once. */
    public JsonObject file(String name) {
        return cache.computeIfAbsent(name, n -> {
            try (Reader r = Files.newBufferedReader(dir.resolve(n), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read data file " + dir.resolve(n) + ": " + e, e);
            }
        }).getAsJsonObject();
    }

    public byte[] bytes(String name) throws IOException {
        return Files.readAllBytes(dir.resolve(name));
    }

    // ---- JSON reading ----

    static JsonElement get(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        return e == null || e instanceof JsonNull ? null : e;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? null : e.getAsString();
    }

    static int num(JsonObject o, String key, int dflt) {
        JsonElement e = get(o, key);
        return e == null ? dflt : e.getAsInt();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.getAsBoolean();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    /** Text in the language: a {"en","tc","sc"} object gives its lang entry (en if missing); a plain value is itself. */
    static String tr(JsonElement e, String lang) {
        if (e == null || e instanceof JsonNull) return null;
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            JsonElement v = o.has(lang) ? o.get(lang) : o.get("en");
            return v == null || v instanceof JsonNull ? null : v.getAsString();
        }
        return e.getAsString();
    }

    static String tr(JsonObject o, String key, String lang) {
        return tr(get(o, key), lang);
    }

    /**
     * A URL from data in the language: "{lang}" is replaced, and a path starting with "/" is made
     * absolute on this server's base as the client reached it.
     */
    static String url(JsonElement e, String lang, String base) {
        String s = tr(e, lang);
        if (s == null) return null;
        s = s.replace("{lang}", lang);
        return s.startsWith("/") ? base + s : s;
    }

    static String url(JsonObject o, String key, String lang, String base) {
        return url(get(o, key), lang, base);
    }

    /** The {"en","tc","sc"} object the app's MultiLangItem reads. */
    static JsonObject multiLang(JsonElement e) {
        JsonObject m = new JsonObject();
        for (String l : new String[]{"en", "tc", "sc"}) m.addProperty(l, tr(e, l));
        return m;
    }

    // ---- dates ----

    static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    /** "1 Jul 2030" in English, "2030年7月1日" in Chinese. */
    static String displayDate(LocalDate d, String lang) {
        if ("en".equals(lang)) return d.format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH));
        return d.getYear() + "年" + d.getMonthValue() + "月" + d.getDayOfMonth() + "日";
    }
}
