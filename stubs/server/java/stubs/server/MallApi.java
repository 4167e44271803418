// Stand-in replacement of the mall's API server (mall.example/api/{lang}/...), for tests and the
// start command. Every answer is computed from the data files in stubs/server/data/mall and the
// request: look-ups by id, search by word, filters by category/tag/type, favourites kept per device
// uuid in memory, device registration rules, car-park durations from the request time. Answers
// use the envelope {status, currentDatetime, errorCode, errorMsg, data} of the app's Gson classes.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static stubs.server.Data.arr;
import static stubs.server.Data.bool;
import static stubs.server.Data.get;
import static stubs.server.Data.num;
import static stubs.server.Data.str;
import static stubs.server.Data.tr;
import static stubs.server.Data.url;

public final class MallApi implements HttpHandler {

    // errorCode values of error answers
    static final int MISSING_PARAM = 400;
    static final int NOT_FOUND = 404;
    static final int WRONG_METHOD = 405;
    static final int ALERT = 409;
    static final int FORCE_UPDATE = 426;

    private final Data data;
    /** uuid -> favourite shop ids / offer ids (kept in memory while the server runs). */
    private final Map<String, Set<String>> favShops = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> favOffers = new ConcurrentHashMap<>();
    /** uuid -> the last registration's form fields. */
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();

    MallApi(Data data) {
        this.data = data;
    }

    /** Request context: language, base URL as the client sees it, query (+form) fields. */
    static final class Ctx {
        final HttpExchange ex;
        final String lang;
        final String base;
        final Map<String, String> p;

        Ctx(HttpExchange ex, String lang, Map<String, String> p) {
            this.ex = ex;
            this.lang = lang;
            this.base = Http.base(ex);
            this.p = p;
        }

        String param(String k) {
            String v = p.get(k);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        boolean isPost() {
            return "POST".equalsIgnoreCase(ex.getRequestMethod());
        }
    }

    /** An error answer, thrown from anywhere in a handler. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final String msg;
        final int http;

        ApiError(int http, int code, String msg) {
            super(msg);
            this.http = http;
            this.code = code;
            this.msg = msg;
        }
    }

    static ApiError notFound(String what) {
        return new ApiError(200, NOT_FOUND, what);
    }

    static String require(Ctx c, String key) {
        String v = c.param(key);
        if (v == null) throw new ApiError(200, MISSING_PARAM, "missing parameter: " + key);
        return v;
    }

    static JsonObject envelope(String status, int errorCode, String errorMsg, JsonElement body) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("currentDatetime", Data.now());
        o.addProperty("errorCode", errorCode);
        o.addProperty("errorMsg", errorMsg);
        o.add("data", body);
        return o;
    }

    static JsonObject ok(JsonElement body) {
        return envelope("ok", 0, null, body);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        List<String> seg = Http.segments(ex); // mall.example, api, lang, endpoint...
        JsonObject answer;
        int http = 200;
        try {
            if (seg.size() < 4) throw new ApiError(404, NOT_FOUND, "no endpoint");
            String lang = seg.get(2);
            if (!Data.LANGS.contains(lang)) throw new ApiError(404, NOT_FOUND, "unsupported language: " + lang);
            String endpoint = String.join("/", seg.subList(3, seg.size()));
            Ctx c = new Ctx(ex, lang, Http.params(ex));
            answer = route(endpoint, c);
        } catch (ApiError e) {
            http = e.http;
            answer = envelope("error", e.code, e.msg, null);
        }
        Http.sendJson(ex, http, answer);
    }

    private JsonObject route(String endpoint, Ctx c) throws IOException {
        boolean post = endpoint.equals("common/device") || endpoint.equals("shop/favorite") || endpoint.equals("offer/favorite");
        if (post != c.isPost()) throw new ApiError(405, WRONG_METHOD, "method not allowed: " + c.ex.getRequestMethod());
        switch (endpoint) {
            case "common/device": return registerDevice(c);
            case "crazyAd/List": return ok(crazyAds(c));
            case "landing/info": return ok(landing(c));
            case "promotion/list": return ok(promotionList(c));
            case "promotion/detail": return ok(promotionDetail(c, findPromotion(require(c, "promotionId"))));
            case "offer/list": return ok(offerList(c));
            case "shop/category/list": return ok(shopCategories(c));
            case "shop/list": return ok(shopList(c));
            case "shop/detail": return ok(shopDetail(c));
            case "shop/search": return ok(shopSearch(c));
            case "story/detail": return ok(storyDetail(c));
            case "beauty/offer/list": return ok(beautyOffers(c));
            case "beauty/pick/list": return ok(beautyPicks(c));
            case "stemLab/info": return ok(stemLabInfo(c));
            case "stemLab/activity": return ok(stemLabActivity(c));
            case "olympianKids/info": return ok(kidsInfo(c));
            case "olympianKids/gift/list": return ok(kidsGifts(c));
            case "favorite/offer": return ok(favouriteOffers(c));
            case "favorite/shop": return ok(favouriteShops(c));
            case "shop/favorite": return setFavourite(c, true);
            case "offer/favorite": return setFavourite(c, false);
            case "transportation/mtr": return ok(mtr(c));
            case "taxiCamera/list": return ok(taxiCameras(c));
            case "transportation/crossBorderBus": return ok(crossBorderBus(c));
            case "parking/offer/list": return ok(parkingOffers(c));
            case "parking/offer": return ok(parkingOfferDetail(c));
            case "parking/hourlyRate": return ok(hourlyRate(c));
            case "carpark/detail": return ok(qrCode(c));
            case "carpark/vacancy": return ok(vacancy(c));
            case "carpark/transaction": return ok(transactions(c));
            case "movie/list": return ok(movies(c));
            default: throw new ApiError(404, NOT_FOUND, "unknown endpoint: " + endpoint);
        }
    }

    // ------------------------------------------------------------------ device

    private JsonObject registerDevice(Ctx c) {
        String uuid = c.param("uuid");
        if (uuid == null) {
            // no errorMsg: the app retries (an errorMsg would read as a forced update)
            return envelope("error", MISSING_PARAM, null, null);
        }
        String appVersion = c.param("appVersion");
        String model = c.param("deviceModel");
        JsonObject rules = data.file("mall/devices.json");
        JsonObject force = get(rules, "forceUpdate") == null ? null : rules.getAsJsonObject("forceUpdate");
        if (appVersion != null && force != null) {
            for (JsonElement v : arr(force, "versions")) {
                if (v.getAsString().equals(appVersion)) {
                    return envelope("error", FORCE_UPDATE, tr(force, "message", c.lang), null);
                }
            }
        }
        JsonObject alert = null;
        if (appVersion != null && get(rules, "alertsByAppVersion") != null) {
            alert = obj(rules.getAsJsonObject("alertsByAppVersion"), appVersion);
        }
        if (alert == null && model != null && get(rules, "alertsByDeviceModel") != null) {
            alert = obj(rules.getAsJsonObject("alertsByDeviceModel"), model);
        }
        if (alert != null) {
            JsonObject a = new JsonObject();
            a.addProperty("title", tr(alert, "title", c.lang));
            a.addProperty("content", tr(alert, "content", c.lang));
            JsonArray buttons = new JsonArray();
            for (JsonElement b : arr(alert, "buttons")) {
                JsonObject bo = b.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.addProperty("label", tr(bo, "label", c.lang));
                out.addProperty("action", url(bo, "action", c.lang, c.base));
                buttons.add(out);
            }
            a.add("buttons", buttons);
            JsonObject d = new JsonObject();
            d.add("alert", a);
            d.addProperty("isCreate", false);
            return envelope("error", ALERT, null, d);
        }
        Map<String, String> fields = new LinkedHashMap<>(c.p);
        boolean created = devices.put(uuid, fields) == null;
        JsonObject d = new JsonObject();
        d.add("alert", null);
        d.addProperty("isCreate", created);
        return ok(d);
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? null : e.getAsJsonObject();
    }

    /** Registration fields last sent by a device (for inspection), or null. */
    public Map<String, String> device(String uuid) {
        return devices.get(uuid);
    }

    // ------------------------------------------------------------------ home

    private JsonObject crazyAds(Ctx c) {
        LocalDate today = LocalDate.now();
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(data.file("mall/crazyads.json"), "ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (today.isBefore(LocalDate.parse(str(ad, "start"))) || today.isAfter(LocalDate.parse(str(ad, "end")))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("actionUrl", url(ad, "actionUrl", c.lang, c.base));
            o.addProperty("imageUrl", url(ad, "imageUrl", c.lang, c.base));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("crazyAdList", list);
        return d;
    }

    private JsonObject landing(Ctx c) {
        JsonObject l = data.file("mall/landing.json");
        JsonObject d = new JsonObject();
        d.addProperty("hideWhatsHotShop", bool(l, "hideWhatsHotShop"));
        d.addProperty("stemLabThumbnail", url(l, "stemLabThumbnail", c.lang, c.base));
        d.addProperty("olympianKidsThumbnail", url(l, "olympianKidsThumbnail", c.lang, c.base));
        JsonArray promos = new JsonArray();
        for (JsonElement id : arr(l, "highlightPromotionIds")) {
            JsonObject p = promotionById(id.getAsString());
            if (p != null) promos.add(promotionSummary(c, p));
        }
        d.add("highlightPromotion", promos);
        JsonArray hot = new JsonArray();
        for (JsonElement id : arr(l, "whatsHotShopIds")) {
            JsonObject s = shopById(id.getAsString());
            if (s == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("name", tr(s, "name", c.lang));
            o.addProperty("imageUrl", url(s, "image", c.lang, c.base));
            o.addProperty("shopId", Integer.parseInt(str(s, "id")));
            hot.add(o);
        }
        d.add("whatsHotShop", hot);
        JsonArray banners = new JsonArray();
        for (JsonElement e : arr(l, "campaignBanners")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("actionUrl", url(b, "actionUrl", c.lang, c.base));
            o.addProperty("imageUrl", url(b, "imageUrl", c.lang, c.base));
            banners.add(o);
        }
        d.add("campaignBanner", banners);
        return d;
    }

    // ------------------------------------------------------------------ promotions

    private JsonArray promotions() {
        return arr(data.file("mall/promotions.json"), "promotions");
    }

    JsonObject promotionById(String id) {
        return withId(promotions(), id);
    }

    /** The element of list whose "id" is id, or null. */
    static JsonObject withId(Iterable<JsonElement> list, String id) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject findPromotion(String id) {
        JsonObject p = promotionById(id);
        if (p == null) throw notFound("promotion not found: " + id);
        return p;
    }

    private JsonObject promotionSummary(Ctx c, JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("name", tr(p, "name", c.lang));
        o.addProperty("imageUrl", url(p, "image", c.lang, c.base));
        o.addProperty("promotionId", num(p, "id", 0));
        o.addProperty("trackingName", str(p, "trackingName"));
        return o;
    }

    /** The last day a promotion runs, or null when open-ended. */
    private static LocalDate lastDay(JsonObject p) {
        LocalDate last = null;
        for (JsonElement e : arr(p, "eventDatetime")) {
            JsonObject t = e.getAsJsonObject();
            if ("dateStart".equals(str(t, "dateType"))) return null;
            JsonArray dates = arr(t, "dates");
            if (dates.size() == 0) continue;
            LocalDate d = LocalDate.parse(dates.get(dates.size() - 1).getAsString());
            if (last == null || d.isAfter(last)) last = d;
        }
        return last;
    }

    private JsonObject promotionList(Ctx c) {
        JsonObject file = data.file("mall/promotions.json");
        LocalDate today = LocalDate.now();
        JsonArray promos = new JsonArray();
        JsonArray events = new JsonArray();
        for (JsonElement e : promotions()) {
            JsonObject p = e.getAsJsonObject();
            LocalDate last = lastDay(p);
            if (last != null && last.isBefore(today)) continue; // over
            if ("event".equals(str(p, "type"))) events.add(eventItem(c, p, new JsonObject()));
            else promos.add(promotionSummary(c, p));
        }
        JsonObject d = new JsonObject();
        JsonObject hot = promotionById(str(file, "whatsHotPromotionId") == null ? "" : str(file, "whatsHotPromotionId"));
        d.add("whatsHotPromotionDetail", hot == null ? null : promotionSummary(c, hot));
        d.add("promotionList", promos);
        d.add("eventList", events);
        return d;
    }

    /** Fills PromotionEventItem fields (name, eventDate, eventTime, organizer, place) into o. */
    private JsonObject eventItem(Ctx c, JsonObject p, JsonObject o) {
        o.addProperty("name", tr(p, "name", c.lang));
        JsonArray times = arr(p, "eventDatetime");
        if (times.size() > 0) {
            JsonObject t = times.get(0).getAsJsonObject();
            o.addProperty("eventDate", dateDisplay(t, c.lang));
            o.addProperty("eventTime", str(t, "startTime") + " - " + str(t, "endTime"));
        } else {
            o.add("eventDate", null);
            o.add("eventTime", null);
        }
        o.addProperty("organizer", tr(p, "organizer", c.lang));
        o.add("place", promoPlace(c, obj(p, "place")));
        return o;
    }

    private static JsonObject promoPlace(Ctx c, JsonObject pl) {
        if (pl == null) return null;
        JsonObject o = new JsonObject();
        String floor = tr(pl, "floor", c.lang);
        String name = tr(pl, "name", c.lang);
        o.addProperty("placeStr", join(c.lang, floor, name));
        o.addProperty("placePhase", num(pl, "phase", 1));
        o.add("placePhaseFloor", Data.multiLang(get(pl, "floor")));
        o.add("placeName", Data.multiLang(get(pl, "name")));
        o.addProperty("mallNavId", str(pl, "mallNavId"));
        return o;
    }

    private static String join(String lang, String a, String b) {
        String sep = "en".equals(lang) ? ", " : "，";
        if (a == null) return b;
        if (b == null) return a;
        return a + sep + b;
    }

    private static String dateDisplay(JsonObject t, String lang) {
        JsonArray dates = arr(t, "dates");
        if (dates.size() == 0) return "";
        LocalDate first = LocalDate.parse(dates.get(0).getAsString());
        if ("dateStart".equals(str(t, "dateType"))) {
            return "en".equals(lang) ? "From " + Data.displayDate(first, lang) : Data.displayDate(first, lang) + "起";
        }
        LocalDate last = LocalDate.parse(dates.get(dates.size() - 1).getAsString());
        if (last.equals(first)) return Data.displayDate(first, lang);
        return Data.displayDate(first, lang) + " - " + Data.displayDate(last, lang);
    }

    private static JsonArray eventDatetimes(Ctx c, JsonObject p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(p, "eventDatetime")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("startTime", str(t, "startTime"));
            o.addProperty("endTime", str(t, "endTime"));
            o.addProperty("dateType", str(t, "dateType"));
            JsonArray dates = arr(t, "dates");
            JsonArray days = new JsonArray();
            if (dates.size() > 0) {
                LocalDate first = LocalDate.parse(dates.get(0).getAsString());
                if ("dateStart".equals(str(t, "dateType"))) {
                    days.add(first.toString());
                } else {
                    LocalDate last = LocalDate.parse(dates.get(dates.size() - 1).getAsString());
                    for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) days.add(d.toString());
                }
                o.addProperty("dateStart", first.toString());
            } else {
                o.add("dateStart", null);
            }
            o.add("date", days);
            o.addProperty("dateDisplay", dateDisplay(t, c.lang));
            out.add(o);
        }
        return out;
    }

    private JsonObject promotionDetail(Ctx c, JsonObject p) {
        JsonObject o = eventItem(c, p, new JsonObject());
        o.addProperty("type", str(p, "type"));
        o.addProperty("remark", tr(p, "remark", c.lang));
        o.add("eventDatetime", eventDatetimes(c, p));
        o.add("imageList", urls(c, arr(p, "images")));
        o.addProperty("description", tr(p, "description", c.lang));
        o.addProperty("termsNConditions", tr(p, "termsNConditions", c.lang));
        JsonArray subs = new JsonArray();
        for (JsonElement e : arr(p, "subPromotions")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject so = new JsonObject();
            so.addProperty("name", tr(s, "name", c.lang));
            so.addProperty("description", tr(s, "description", c.lang));
            so.add("place", promoPlace(c, obj(s, "place")));
            so.add("eventDatetime", eventDatetimes(c, s));
            subs.add(so);
        }
        o.add("subPromotionList", subs);
        o.addProperty("shareUrl", shareUrl(c, "promotion", str(p, "id")));
        return o;
    }

    private static JsonArray urls(Ctx c, JsonArray paths) {
        JsonArray out = new JsonArray();
        for (JsonElement e : paths) out.add(url(e, c.lang, c.base));
        return out;
    }

    static String shareUrl(Ctx c, String kind, String id) {
        return c.base + "/mall.example/" + c.lang + "/" + kind + "/" + id;
    }

    // ------------------------------------------------------------------ offers

    private JsonObject offersFile() {
        return data.file("mall/offers.json");
    }

    JsonObject offerById(String id) {
        return withId(arr(offersFile(), "offers"), id);
    }

    private static boolean active(JsonObject offer) {
        String till = str(offer, "validTill");
        return till == null || !LocalDate.parse(till).isBefore(LocalDate.now());
    }

    private JsonObject offerItem(Ctx c, JsonObject f) {
        String uuid = c.param("uuid");
        JsonObject o = new JsonObject();
        o.addProperty("name", tr(f, "name", c.lang));
        o.addProperty("imageUrl", url(f, "image", c.lang, c.base));
        o.addProperty("shopOfferId", num(f, "id", 0));
        o.addProperty("description", tr(f, "description", c.lang));
        o.addProperty("termsNConditions", tr(f, "termsNConditions", c.lang));
        String till = str(f, "validTill");
        o.addProperty("validTill", till);
        o.addProperty("validTillDisplay", till == null ? null : Data.displayDate(LocalDate.parse(till), c.lang));
        o.addProperty("isFavorite", uuid != null && favOffers.getOrDefault(uuid, Set.of()).contains(str(f, "id")));
        o.addProperty("shareUrl", shareUrl(c, "offer", str(f, "id")));
        o.addProperty("trackingName", str(f, "trackingName"));
        return o;
    }

    /** Offers grouped by offer category, categories in data order, empty ones left out. */
    private JsonObject offerCategories(Ctx c, java.util.function.Predicate<JsonObject> keep) {
        JsonArray cats = new JsonArray();
        for (JsonElement ce : arr(offersFile(), "categories")) {
            JsonObject cat = ce.getAsJsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(offersFile(), "offers")) {
                JsonObject f = e.getAsJsonObject();
                if (str(f, "categoryId").equals(str(cat, "id")) && active(f) && keep.test(f)) list.add(offerItem(c, f));
            }
            if (list.size() == 0) continue;
            JsonObject co = new JsonObject();
            co.addProperty("name", tr(cat, "name", c.lang));
            co.add("offerList", list);
            cats.add(co);
        }
        JsonObject d = new JsonObject();
        d.add("categoryList", cats);
        return d;
    }

    private JsonObject offerList(Ctx c) {
        return offerCategories(c, f -> true);
    }

    private JsonObject favouriteOffers(Ctx c) {
        Set<String> fav = favOffers.getOrDefault(require(c, "uuid"), Set.of());
        return offerCategories(c, f -> fav.contains(str(f, "id")));
    }

    private JsonObject beautyOffers(Ctx c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(offersFile(), "offers")) {
            JsonObject f = e.getAsJsonObject();
            if (bool(f, "beauty") && active(f)) list.add(offerItem(c, f));
        }
        JsonObject d = new JsonObject();
        d.add("offerList", list);
        return d;
    }

    // ------------------------------------------------------------------ shops

    private JsonObject shopsFile() {
        return data.file("mall/shops.json");
    }

    JsonObject shopById(String id) {
        return withId(arr(shopsFile(), "shops"), id);
    }

    private JsonObject category(String id) {
        for (JsonElement e : arr(shopsFile(), "categories")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject tag(String id) {
        for (JsonElement e : arr(shopsFile(), "tags")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean hasTag(JsonObject shop, String tagId) {
        for (JsonElement t : arr(shop, "tags")) if (t.getAsString().equals(tagId)) return true;
        return false;
    }

    private static JsonObject shopPlace(Ctx c, JsonObject s) {
        JsonObject pl = obj(s, "place");
        if (pl == null) return null;
        JsonObject o = new JsonObject();
        String unit = tr(pl, "unit", c.lang);
        o.addProperty("placeStr", join(c.lang, tr(pl, "floor", c.lang), unit));
        o.addProperty("placePhase", num(pl, "phase", 1));
        o.addProperty("placeName", unit);
        o.add("placePhaseFloor", Data.multiLang(get(pl, "floor")));
        o.addProperty("mallNavId", str(s, "bramerelId"));
        return o;
    }

    private JsonObject shopItem(Ctx c, JsonObject s) {
        String uuid = c.param("uuid");
        JsonObject o = new JsonObject();
        o.addProperty("shopId", str(s, "id"));
        o.addProperty("name", tr(s, "name", c.lang));
        o.addProperty("imageUrl", url(s, "image", c.lang, c.base));
        o.add("place", shopPlace(c, s));
        o.addProperty("isFavorite", uuid != null && favShops.getOrDefault(uuid, Set.of()).contains(str(s, "id")));
        o.addProperty("isEmpty", false);
        o.addProperty("trackingName", "shop_" + str(s, "id"));
        return o;
    }

    private static JsonObject shopListData(JsonArray list) {
        JsonObject d = new JsonObject();
        d.add("shopList", list);
        return d;
    }

    private JsonObject shopCategories(Ctx c) {
        String type = require(c, "type");
        if (!type.equals("shop") && !type.equals("dining")) throw new ApiError(200, MISSING_PARAM, "type must be shop or dining");
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(shopsFile(), "categories")) {
            JsonObject cat = e.getAsJsonObject();
            if (!type.equals(str(cat, "type"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("name", tr(cat, "name", c.lang));
            o.addProperty("shopCategoryId", str(cat, "id"));
            o.addProperty("iconUrl", url(cat, "icon", c.lang, c.base));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("categoryList", list);
        return d;
    }

    private JsonObject shopList(Ctx c) {
        String getType = require(c, "getType");
        JsonArray list = new JsonArray();
        switch (getType) {
            case "new":
                for (JsonElement e : arr(shopsFile(), "shops")) {
                    if (bool(e.getAsJsonObject(), "isNew")) list.add(shopItem(c, e.getAsJsonObject()));
                }
                break;
            case "category": {
                String id = require(c, "searchId");
                if (category(id) == null) throw notFound("category not found: " + id);
                for (JsonElement e : arr(shopsFile(), "shops")) {
                    if (id.equals(str(e.getAsJsonObject(), "categoryId"))) list.add(shopItem(c, e.getAsJsonObject()));
                }
                break;
            }
            case "tag": {
                String id = require(c, "searchId");
                if (tag(id) == null) throw notFound("tag not found: " + id);
                for (JsonElement e : arr(shopsFile(), "shops")) {
                    if (hasTag(e.getAsJsonObject(), id)) list.add(shopItem(c, e.getAsJsonObject()));
                }
                break;
            }
            default:
                throw new ApiError(200, MISSING_PARAM, "getType must be new, category or tag");
        }
        return shopListData(list);
    }

    private JsonObject shopDetail(Ctx c) {
        String shopId = c.param("shopId");
        String poi = c.param("bramerelId");
        JsonObject s = null;
        if (shopId != null) {
            s = shopById(shopId);
            if (s == null) throw notFound("shop not found: " + shopId);
        } else if (poi != null) {
            for (JsonElement e : arr(shopsFile(), "shops")) {
                if (poi.equals(str(e.getAsJsonObject(), "bramerelId"))) s = e.getAsJsonObject();
            }
            if (s == null) throw notFound("no shop at map place: " + poi);
        } else {
            throw new ApiError(200, MISSING_PARAM, "missing parameter: shopId or bramerelId");
        }
        JsonObject o = shopItem(c, s);
        JsonObject cat = category(str(s, "categoryId"));
        o.addProperty("categoryName", cat == null ? null : tr(cat, "name", c.lang));
        o.addProperty("info", tr(s, "info", c.lang));
        o.add("imageList", urls(c, arr(s, "images")));
        o.addProperty("openingHour", str(s, "openingHour"));
        o.addProperty("phone", str(s, "phone"));
        o.addProperty("websiteUrl", url(s, "websiteUrl", c.lang, c.base));
        o.addProperty("shareUrl", shareUrl(c, "shop", str(s, "id")));
        JsonArray offers = new JsonArray();
        for (JsonElement e : arr(offersFile(), "offers")) {
            JsonObject f = e.getAsJsonObject();
            if (str(s, "id").equals(str(f, "shopId")) && active(f)) offers.add(offerItem(c, f));
        }
        o.add("offerList", offers);
        o.add("recommendShop", recommend(c, s));
        JsonArray pay = new JsonArray();
        JsonObject names = obj(shopsFile(), "paymentMethods");
        for (JsonElement p : arr(s, "payment")) {
            pay.add(names != null && names.has(p.getAsString()) ? tr(names.get(p.getAsString()), c.lang) : p.getAsString());
        }
        o.add("paymentMethod", pay);
        JsonArray tags = new JsonArray();
        for (JsonElement t : arr(s, "tags")) {
            JsonObject tag = tag(t.getAsString());
            if (tag == null) continue;
            JsonObject to = new JsonObject();
            to.addProperty("name", tr(tag, "name", c.lang));
            to.addProperty("shopTagId", str(tag, "id"));
            tags.add(to);
        }
        o.add("tag", tags);
        o.addProperty("bramerelId", str(s, "bramerelId"));
        return o;
    }

    /** Up to three other shops: same category first, then same type (shop/dining), then any. */
    private JsonArray recommend(Ctx c, JsonObject s) {
        List<JsonObject> picks = new ArrayList<>();
        JsonObject cat = category(str(s, "categoryId"));
        String type = cat == null ? null : str(cat, "type");
        for (int pass = 0; pass < 3 && picks.size() < 3; pass++) {
            for (JsonElement e : arr(shopsFile(), "shops")) {
                JsonObject o = e.getAsJsonObject();
                if (picks.size() >= 3) break;
                if (o == s || picks.contains(o)) continue;
                JsonObject oc = category(str(o, "categoryId"));
                boolean sameCat = str(s, "categoryId").equals(str(o, "categoryId"));
                boolean sameType = oc != null && type != null && type.equals(str(oc, "type"));
                if ((pass == 0 && sameCat) || (pass == 1 && sameType) || pass == 2) picks.add(o);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : picks) out.add(shopItem(c, o));
        return out;
    }

    private JsonObject shopSearch(Ctx c) {
        String word = c.param("searchWord");
        JsonArray list = new JsonArray();
        if (word != null) {
            String w = word.toLowerCase(Locale.ROOT);
            for (JsonElement e : arr(shopsFile(), "shops")) {
                JsonObject s = e.getAsJsonObject();
                if (matches(s, w, c.lang)) list.add(shopItem(c, s));
            }
        }
        return shopListData(list);
    }

    /** The word is in the name, the unit or the category name in the request's language, or a keyword. */
    private boolean matches(JsonObject s, String w, String l) {
        List<String> texts = new ArrayList<>();
        texts.add(tr(s, "name", l));
        JsonObject pl = obj(s, "place");
        if (pl != null) texts.add(tr(pl, "unit", l));
        JsonObject cat = category(str(s, "categoryId"));
        if (cat != null) texts.add(tr(cat, "name", l));
        for (JsonElement k : arr(s, "keywords")) texts.add(k.getAsString());
        for (String t : texts) if (t != null && t.toLowerCase(Locale.ROOT).contains(w)) return true;
        return false;
    }

    private JsonObject beautyPicks(Ctx c) {
        JsonArray list = new JsonArray();
        int i = 0;
        for (JsonElement e : arr(shopsFile(), "beautyPicks")) {
            JsonObject p = e.getAsJsonObject();
            i++;
            JsonObject s = shopById(str(p, "shopId"));
            if (s == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("shopId", str(s, "id"));
            o.addProperty("name", tr(p, "name", c.lang));
            o.addProperty("shopName", tr(s, "name", c.lang));
            o.addProperty("imageUrl", url(p, "image", c.lang, c.base));
            o.add("place", shopPlace(c, s));
            o.addProperty("shareUrl", shareUrl(c, "beauty", String.valueOf(i)));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("pickList", list);
        return d;
    }

    // ------------------------------------------------------------------ favourites

    private JsonObject favouriteShops(Ctx c) {
        Set<String> fav = favShops.getOrDefault(require(c, "uuid"), Set.of());
        JsonArray cats = new JsonArray();
        for (JsonElement ce : arr(shopsFile(), "categories")) {
            JsonObject cat = ce.getAsJsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(shopsFile(), "shops")) {
                JsonObject s = e.getAsJsonObject();
                if (str(cat, "id").equals(str(s, "categoryId")) && fav.contains(str(s, "id"))) list.add(shopItem(c, s));
            }
            if (list.size() == 0) continue;
            JsonObject co = new JsonObject();
            co.addProperty("name", tr(cat, "name", c.lang));
            co.add("shopList", list);
            cats.add(co);
        }
        JsonObject d = new JsonObject();
        d.add("categoryList", cats);
        return d;
    }

    /** Answers the bare envelope (BaseResponseObj: no data). */
    private JsonObject setFavourite(Ctx c, boolean shop) {
        String uuid = require(c, "uuid");
        String id = require(c, shop ? "shopId" : "shopOfferId");
        String set = require(c, "setFavorite");
        if (!set.equals("set") && !set.equals("unset")) throw new ApiError(200, MISSING_PARAM, "setFavorite must be set or unset");
        if (shop ? shopById(id) == null : offerById(id) == null) throw notFound((shop ? "shop" : "offer") + " not found: " + id);
        Set<String> fav = (shop ? favShops : favOffers).computeIfAbsent(uuid, u -> ConcurrentHashMap.newKeySet());
        if (set.equals("set")) fav.add(id);
        else fav.remove(id);
        JsonObject answer = ok(null);
        answer.remove("data");
        return answer;
    }

    // ------------------------------------------------------------------ stories

    JsonObject storyById(String id) {
        return withId(arr(data.file("mall/stories.json"), "stories"), id);
    }

    private JsonObject storyDetail(Ctx c) {
        String id = require(c, "storyId");
        JsonObject st = storyById(id);
        if (st == null) throw notFound("story not found: " + id);
        JsonObject o = new JsonObject();
        o.addProperty("type", str(st, "type"));
        o.addProperty("name", tr(st, "name", c.lang));
        o.addProperty("fullDetail", tr(st, "fullDetail", c.lang));
        o.add("imageList", urls(c, arr(st, "images")));
        o.addProperty("shareUrl", shareUrl(c, "story", id));
        JsonObject s = shopById(str(st, "shopId") == null ? "" : str(st, "shopId"));
        if (s != null) {
            JsonObject si = new JsonObject();
            si.addProperty("shopId", str(s, "id"));
            si.addProperty("name", tr(s, "name", c.lang));
            JsonObject cat = category(str(s, "categoryId"));
            si.addProperty("categoryName", cat == null ? null : tr(cat, "name", c.lang));
            si.addProperty("openingHour", str(s, "openingHour"));
            si.addProperty("phone", str(s, "phone"));
            si.addProperty("bramerelId", str(s, "bramerelId"));
            si.add("place", shopPlace(c, s));
            o.add("shopInfo", si);
        } else {
            o.add("shopInfo", null);
        }
        JsonArray subs = new JsonArray();
        for (JsonElement e : arr(st, "subStoryList")) subs.add(e.getAsInt());
        o.add("subStoryList", subs);
        return o;
    }

    // ------------------------------------------------------------------ STEM lab and kids

    private JsonObject kidsFile() {
        return data.file("mall/kids.json");
    }

    /** StemLabActivity fields of an activity: the dates from today on go into lastestActivityDate. */
    private JsonObject activity(Ctx c, JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("stemLabActivityId", str(a, "id"));
        o.addProperty("trackingName", str(a, "trackingName"));
        o.addProperty("name", tr(a, "name", c.lang));
        o.addProperty("imageUrl", url(a, "image", c.lang, c.base));
        o.addProperty("activityTime", tr(a, "activityTime", c.lang));
        o.addProperty("ageMin", str(a, "ageMin"));
        o.addProperty("ageMax", str(a, "ageMax"));
        JsonArray upcoming = new JsonArray();
        for (LocalDate d : upcomingDates(a)) upcoming.add(d.toString());
        o.add("lastestActivityDate", upcoming);
        return o;
    }

    private static List<LocalDate> upcomingDates(JsonObject a) {
        List<LocalDate> out = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (JsonElement e : arr(a, "dates")) {
            LocalDate d = LocalDate.parse(e.getAsString());
            if (!d.isBefore(today)) out.add(d);
        }
        out.sort(null);
        return out;
    }

    private JsonObject stemLabInfo(Ctx c) {
        JsonObject lab = kidsFile().getAsJsonObject("stemLab");
        JsonObject o = new JsonObject();
        o.addProperty("whatIsOCStemLab", tr(lab, "whatIsOCStemLab", c.lang));
        o.addProperty("banner", url(lab, "banner", c.lang, c.base));
        o.addProperty("openingHour", str(lab, "openingHour"));
        o.add("place", promoPlace(c, obj(lab, "place")));
        JsonArray member = new JsonArray();
        JsonArray general = new JsonArray();
        for (JsonElement e : arr(lab, "activities")) {
            JsonObject a = e.getAsJsonObject();
            (bool(a, "member") ? member : general).add(activity(c, a));
        }
        o.add("stemLabActivityList", member);
        o.add("stemLabActivityGeneralList", general);
        return o;
    }

    private JsonObject stemLabActivity(Ctx c) {
        String id = require(c, "stemLabActivityId");
        JsonObject lab = kidsFile().getAsJsonObject("stemLab");
        for (JsonElement e : arr(lab, "activities")) {
            JsonObject a = e.getAsJsonObject();
            if (!id.equals(str(a, "id"))) continue;
            JsonObject o = activity(c, a);
            o.addProperty("websiteUrl", url(a, "websiteUrl", c.lang, c.base));
            o.add("place", promoPlace(c, obj(lab, "place")));
            o.addProperty("activityDurationMin", str(a, "durationMin"));
            JsonArray all = new JsonArray();
            List<String> shown = new ArrayList<>();
            for (LocalDate d : upcomingDates(a)) {
                all.add(d.toString());
                shown.add(Data.displayDate(d, c.lang));
            }
            o.add("activityDate", all);
            o.addProperty("activityDateDisplay", String.join("en".equals(c.lang) ? ", " : "、", shown));
            o.addProperty("redemptionVenue", tr(a, "redemptionVenue", c.lang));
            o.addProperty("howToJoin", tr(a, "howToJoin", c.lang));
            return o;
        }
        throw notFound("activity not found: " + id);
    }

    private JsonObject kidsInfo(Ctx c) {
        JsonObject k = kidsFile().getAsJsonObject("olympianKids");
        JsonObject o = new JsonObject();
        o.addProperty("stemLabActivityId", str(k, "stemLabActivityId"));
        o.addProperty("trackingName", str(k, "trackingName"));
        o.addProperty("name", tr(k, "name", c.lang));
        o.addProperty("imageUrl", url(k, "image", c.lang, c.base));
        o.addProperty("activityTime", tr(k, "activityTime", c.lang));
        o.addProperty("ageMin", str(k, "ageMin"));
        o.addProperty("ageMax", str(k, "ageMax"));
        o.add("lastestActivityDate", new JsonArray());
        o.addProperty("banner", url(k, "banner", c.lang, c.base));
        o.addProperty("howToJoin", tr(k, "howToJoin", c.lang));
        o.add("place", promoPlace(c, obj(k, "place")));
        o.addProperty("whatIsOlympianKids", tr(k, "whatIsOlympianKids", c.lang));
        return o;
    }

    /** The gift list in its own format (names in all three languages, status 0), images made absolute. */
    private JsonObject kidsGifts(Ctx c) {
        JsonObject g = kidsFile().getAsJsonObject("gifts");
        JsonObject list = new JsonObject();
        list.addProperty("status", 0);
        list.add("errorMsg", null);
        list.addProperty("remark", str(g, "remark"));
        JsonArray groups = new JsonArray();
        for (JsonElement e : arr(g, "giftGroup")) {
            JsonObject grp = absoluteImages(c, e.getAsJsonObject().deepCopy());
            JsonArray details = new JsonArray();
            for (JsonElement d : arr(grp, "giftDetail")) details.add(absoluteImages(c, d.getAsJsonObject()));
            grp.add("giftDetail", details);
            groups.add(grp);
        }
        list.add("giftGroup", groups);
        list.add("fullCategory", arr(g, "fullCategory").deepCopy());
        JsonObject d = new JsonObject();
        d.add("giftList", list);
        return d;
    }

    private static JsonObject absoluteImages(Ctx c, JsonObject o) {
        for (String k : new String[]{"thumbnail", "images"}) {
            if (get(o, k) != null) o.addProperty(k, url(o, k, c.lang, c.base));
        }
        return o;
    }

    // ------------------------------------------------------------------ transport

    private JsonObject transportFile() {
        return data.file("mall/transport.json");
    }

    private JsonObject mtr(Ctx c) {
        JsonObject o = new JsonObject();
        o.addProperty("mapImage", url(transportFile(), "mtrMap", c.lang, c.base));
        return o;
    }

    private JsonObject taxiCameras(Ctx c) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(transportFile(), "taxiCameras")) {
            JsonObject cam = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("name", tr(cam, "name", c.lang));
            o.addProperty("description", tr(cam, "description", c.lang));
            o.addProperty("imageUrl", url(cam, "image", c.lang, c.base));
            String img = str(cam, "image");
            o.addProperty("imageData", img == null ? null : Base64.getEncoder().encodeToString(data.bytes(img.substring(1))));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("cameraList", list);
        return d;
    }

    private JsonObject crossBorderBus(Ctx c) {
        JsonObject o = new JsonObject();
        o.add("mapImage", urls(c, arr(transportFile(), "crossBorderBusMaps")));
        return o;
    }

    // ------------------------------------------------------------------ parking

    private JsonObject parkingFile() {
        return data.file("mall/parking.json");
    }

    JsonObject parkingOfferById(String id) {
        return withId(arr(parkingFile(), "offers"), id);
    }

    private JsonObject parkingOfferItem(Ctx c, JsonObject f) {
        JsonObject o = new JsonObject();
        o.addProperty("parkingOfferId", str(f, "id"));
        o.addProperty("name", tr(f, "name", c.lang));
        o.addProperty("trackingName", str(f, "trackingName"));
        o.addProperty("imageUrl", url(f, "image", c.lang, c.base));
        return o;
    }

    private JsonObject parkingOffers(Ctx c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(parkingFile(), "offers")) list.add(parkingOfferItem(c, e.getAsJsonObject()));
        JsonObject d = new JsonObject();
        d.add("parkingOfferList", list);
        return d;
    }

    private JsonObject parkingOfferDetail(Ctx c) {
        String id = require(c, "parkingOfferId");
        JsonObject f = parkingOfferById(id);
        if (f == null) throw notFound("parking offer not found: " + id);
        JsonObject o = parkingOfferItem(c, f);
        o.addProperty("offerDetail", tr(f, "offerDetail", c.lang));
        o.addProperty("termsNConditions", tr(f, "termsNConditions", c.lang));
        return o;
    }

    private JsonObject hourlyRate(Ctx c) {
        JsonObject r = parkingFile().getAsJsonObject("hourlyRate");
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : r.entrySet()) {
            String k = e.getKey();
            if (k.equals("mapImage")) o.addProperty(k, url(e.getValue(), c.lang, c.base));
            else if (k.endsWith("Popup")) o.addProperty(k, tr(e.getValue(), c.lang));
            else o.add(k, e.getValue());
        }
        return o;
    }

    private JsonObject qrCode(Ctx c) {
        String link = require(c, "qrcodeLink");
        for (JsonElement e : arr(parkingFile(), "qrcodes")) {
            JsonObject q = e.getAsJsonObject();
            String code = str(q, "qrcodeLink");
            if (link.equals(code) || link.endsWith("/" + code)) {
                JsonObject item = new JsonObject();
                item.addProperty("exitId", str(q, "exitId"));
                item.addProperty("name", tr(q, "name", c.lang));
                item.addProperty("imageUrl", url(q, "image", c.lang, c.base));
                JsonObject d = new JsonObject();
                d.add("shopList", item);
                return d;
            }
        }
        throw notFound("unknown car park QR code: " + link);
    }

    private JsonObject vacancy(Ctx c) {
        JsonArray list = new JsonArray();
        String now = Data.now();
        for (JsonElement e : arr(parkingFile(), "sites")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("siteId", str(s, "siteId"));
            o.addProperty("numberOfHourlyVehicles", String.valueOf(Math.max(0, num(s, "capacity", 0) - num(s, "occupied", 0))));
            o.addProperty("vacancyDatetime", now);
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("vacancyList", list);
        return d;
    }

    /** The cars parked on an Octopus card: entry time and duration from the request time; amount = started hours x rate. */
    private JsonObject transactions(Ctx c) {
        String card = require(c, "cardNumber").replace(" ", "");
        LocalDateTime now = LocalDateTime.now().withNano(0);
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(parkingFile(), "transactions")) {
            JsonObject t = e.getAsJsonObject();
            if (!card.equals(str(t, "cardNumber"))) continue;
            int minutes = num(t, "parkedMinutes", 0);
            LocalDateTime in = now.minusMinutes(minutes);
            Duration d = Duration.between(in, now);
            int rate = 0;
            for (JsonElement se : arr(parkingFile(), "sites")) {
                if (str(se.getAsJsonObject(), "siteId").equals(str(t, "siteId"))) rate = num(se.getAsJsonObject(), "hourlyRate", 0);
            }
            long hours = Math.max(1, (d.toMinutes() + 59) / 60);
            JsonObject o = new JsonObject();
            o.addProperty("id", str(t, "id"));
            o.addProperty("inDatetime", in.format(Data.DATE_TIME));
            o.addProperty("amount", String.valueOf(hours * rate));
            o.addProperty("cardId", card);
            o.addProperty("siteId", str(t, "siteId"));
            JsonObject dur = new JsonObject();
            dur.addProperty("hour", d.toHours());
            dur.addProperty("minute", d.toMinutesPart());
            dur.addProperty("second", d.toSecondsPart());
            o.add("duration", dur);
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("transactionList", list);
        return d;
    }

    // ------------------------------------------------------------------ movies

    JsonObject movieById(String id) {
        return withId(arr(data.file("mall/movies.json"), "movies"), id);
    }

    private JsonObject movies(Ctx c) {
        long start = System.nanoTime();
        LocalDate today = LocalDate.now();
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(data.file("mall/movies.json"), "movies")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject f = new JsonObject();
            f.addProperty("id", str(m, "id"));
            f.addProperty("title", tr(m, "title", c.lang));
            f.addProperty("start_date", str(m, "start_date"));
            f.addProperty("director", str(m, "director"));
            f.addProperty("player", str(m, "player"));
            f.addProperty("language", tr(m, "language", c.lang));
            f.addProperty("subtitle", tr(m, "subtitle", c.lang));
            f.addProperty("level", str(m, "level"));
            f.addProperty("duration", str(m, "duration"));
            f.addProperty("introduction", tr(m, "introduction", c.lang));
            f.addProperty("image", url(m, "image", c.lang, c.base));
            f.addProperty("image_mini", url(m, "image_mini", c.lang, c.base));
            f.addProperty("display_days", str(m, "display_days"));
            f.addProperty("trailer", url(m, "trailer", c.lang, c.base));
            f.addProperty("trackingName", str(m, "trackingName"));
            JsonArray cinemas = new JsonArray();
            for (JsonElement ce : arr(m, "cinemas")) {
                JsonObject cin = ce.getAsJsonObject();
                JsonObject co = new JsonObject();
                co.addProperty("cinema_id", str(cin, "cinema_id"));
                co.addProperty("cinema_name", tr(cin, "cinema_name", c.lang));
                JsonArray shows = new JsonArray();
                for (JsonElement se : arr(cin, "shows")) {
                    JsonObject s = se.getAsJsonObject();
                    int max = Integer.parseInt(str(s, "seats_max"));
                    int sold = Integer.parseInt(str(s, "seats_sold"));
                    JsonObject so = new JsonObject();
                    so.addProperty("id", str(s, "id"));
                    so.addProperty("code", str(s, "code"));
                    so.addProperty("date", today.plusDays(num(s, "dayOffset", 0)).toString());
                    so.addProperty("time", str(s, "time"));
                    so.addProperty("seats_max", String.valueOf(max));
                    so.addProperty("seats_sold", String.valueOf(sold));
                    so.addProperty("seats_held", "0");
                    so.addProperty("seats_damaged", "0");
                    so.addProperty("display", bool(s, "display"));
                    so.addProperty("hall_name", str(s, "hall"));
                    so.addProperty("pre_ticket_fee", "0");
                    so.addProperty("seat_sold_status", sold >= max ? "full" : sold * 2 >= max ? "limited" : "available");
                    so.addProperty("ticket_link", shareUrl(c, "movie", str(m, "id")) + "?show=" + str(s, "id"));
                    so.add("type", arr(s, "types").deepCopy());
                    shows.add(so);
                }
                co.add("film_show", shows);
                cinemas.add(co);
            }
            f.add("cinema_list", cinemas);
            JsonObject item = new JsonObject();
            item.add("film_detail", f);
            item.addProperty("share_link", shareUrl(c, "movie", str(m, "id")));
            list.add(item);
        }
        JsonObject d = new JsonObject();
        d.add("movieList", list);
        d.addProperty("asOf", Data.now());
        d.addProperty("loadApiDuration", String.valueOf((System.nanoTime() - start) / 1_000_000));
        return d;
    }
}
