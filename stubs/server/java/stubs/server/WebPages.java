// Stand-in replacement of the mall's web pages (mall.example/webview/{lang}/{page},
// mall.example/{lang}/YMLane, mall.example/{lang}/HawkerBazaar, and the share pages
// mall.example/{lang}/{promotion|offer|shop|story|beauty|movie|stemLab}/{id}), for tests and the
// start command. Small HTML pages built per language from stubs/server/data/web/pages.json and the
// mall data. Empty path segments are tolerated (the app may send "mall.example//en/YMLane").
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import static stubs.server.Data.arr;
import static stubs.server.Data.get;
import static stubs.server.Data.str;
import static stubs.server.Data.tr;

public final class WebPages implements HttpHandler {

    private final Data data;
    private final MallApi mall;

    WebPages(Data data, MallApi mall) {
        this.data = data;
        this.mall = mall;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        List<String> seg = Http.segments(ex); // mall.example, ...
        Map<String, String> q = Http.query(ex);
        boolean simple = "y".equalsIgnoreCase(q.get("isSimplePage"));
        JsonObject file = data.file("web/pages.json");
        if (seg.size() == 4 && seg.get(1).equals("webview") && Data.LANGS.contains(seg.get(2))) {
            JsonObject page = page(file, "pages", seg.get(3));
            if (page != null) {
                Http.sendHtml(ex, 200, html(seg.get(2), tr(page, "title", seg.get(2)), tr(page, "body", seg.get(2)), simple));
                return;
            }
        } else if (seg.size() == 3 && Data.LANGS.contains(seg.get(1))) {
            JsonObject page = page(file, "sitePages", seg.get(2));
            if (page != null) {
                Http.sendHtml(ex, 200, html(seg.get(1), tr(page, "title", seg.get(1)), tr(page, "body", seg.get(1)), simple));
                return;
            }
        } else if (seg.size() == 4 && Data.LANGS.contains(seg.get(1))) {
            String lang = seg.get(1);
            String[] tb = share(seg.get(2), seg.get(3), lang);
            if (tb != null) {
                Http.sendHtml(ex, 200, html(lang, tb[0], tb[1], simple));
                return;
            }
        }
        Http.sendHtml(ex, 404, html("en", "Not found", paragraph(ex.getRequestURI().getPath()), true));
    }

    private static JsonObject page(JsonObject file, String group, String name) {
        JsonElement g = get(file, group);
        if (g == null) return null;
        JsonElement p = get(g.getAsJsonObject(), name);
        return p == null ? null : p.getAsJsonObject();
    }

    /** Title and body of a share page, or null when the id is unknown. */
    private String[] share(String kind, String id, String lang) {
        JsonObject o;
        switch (kind) {
            case "promotion":
                o = mall.promotionById(id);
                return o == null ? null : new String[]{tr(o, "name", lang), paragraph(tr(o, "description", lang))};
            case "offer":
                o = mall.offerById(id);
                return o == null ? null : new String[]{tr(o, "name", lang), paragraph(tr(o, "description", lang))};
            case "shop":
                o = mall.shopById(id);
                return o == null ? null : new String[]{tr(o, "name", lang), paragraph(tr(o, "info", lang))};
            case "story":
                o = mall.storyById(id);
                return o == null ? null : new String[]{tr(o, "name", lang), tr(o, "fullDetail", lang)};
            case "movie":
                o = mall.movieById(id);
                return o == null ? null : new String[]{tr(o, "title", lang), paragraph(tr(o, "introduction", lang))};
            case "beauty": {
                int i;
                try {
                    i = Integer.parseInt(id) - 1;
                } catch (NumberFormatException e) {
                    return null;
                }
                var picks = arr(data.file("mall/shops.json"), "beautyPicks");
                if (i < 0 || i >= picks.size()) return null;
                return new String[]{tr(picks.get(i).getAsJsonObject(), "name", lang), ""};
            }
            case "stemLab":
                for (JsonElement e : arr(data.file("mall/kids.json").getAsJsonObject("stemLab"), "activities")) {
                    if (id.equals(str(e.getAsJsonObject(), "id"))) {
                        return new String[]{tr(e.getAsJsonObject(), "name", lang), paragraph(tr(e.getAsJsonObject(), "howToJoin", lang))};
                    }
                }
                return null;
            default:
                return null;
        }
    }

    /** Plain text as one escaped HTML paragraph. */
    private static String paragraph(String text) {
        return "<p>" + Http.escapeHtml(text) + "</p>";
    }

    private static String html(String lang, String title, String body, boolean simple) {
        String htmlLang = "en".equals(lang) ? "en" : "tc".equals(lang) ? "zh-Hant" : "zh-Hans";
        return "<!DOCTYPE html>\n<html lang=\"" + htmlLang + "\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + Http.escapeHtml(title) + "</title></head><body>"
                + (simple ? "" : "<h1>" + Http.escapeHtml(title) + "</h1>")
                + (body == null ? "" : body) + "</body></html>\n";
    }
}
