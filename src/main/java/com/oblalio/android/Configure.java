/*
 * Central static configuration: it holds mutable device and screen values, mirrors build flags
 * from BuildConfig, and builds server, webview and map URLs. Webview page URLs join a domain from
 * MallConfigure with the current language from AppConstants.getCurrAPILanguage. API URLs hang off
 * getApiDomain(version), and several fixed-host addresses pass through ServerSetting.url. Map
 * helpers format car-park coordinates, captured from MallConfigure when the class is initialized,
 * into a link and open it with an ACTION_VIEW intent.
 */
package com.oblalio.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Configure {

    /**
     * Device and app details start empty or zero and keep those defaults until assigned; nothing
     * in this class writes them.
     */
    public static String APP_NAME = "";
    public static String APP_VERSION = "";
    public static String SYSTEM_DEVICE_NAME = "";
    public static String SYSTEM_SDK_VERSION = "";
    public static String SYSTEM_PACKAGE_NAME = "";

    public static int   SYSTEM_API_LEVEL = 0;

    public static int SCREEN_WIDTH = 0;

    public static int SCREEN_HEIGHT = 0;

    public static int SCREEN_DPI = 0;

    /**
     * Defaults to 1, so a size scaled by it before a real density is assigned stays unchanged.
     */
    public static float SCREEN_DENSITY = 1;

    public static int glMaxSize = -1;

    public static boolean tempDisableFragmentAnimations = false;

    /**
     * These flags copy BuildConfig constants at compile time, so they follow the build type rather
     * than changing at run time; SHOW_API_LOG is not tied to BuildConfig and is always true.
     */
    public static final boolean DEBUG = BuildConfig.APPDEBUG;

    public static final boolean SHOW_LOG = BuildConfig.SHOW_LOG;
    public static final boolean SHOW_API_LOG = true;

    public static final boolean UAT = BuildConfig.UAT;

    public static final boolean SHOW_ERROR = BuildConfig.SHOW_ERROR;

    public static final boolean SHOW_VERSION = false;

    public static final boolean showSPlus = false;

    /**
     * The webview domain is concatenated into the format pattern and the language fills %s. With a
     * domain D ending in a slash and language en, the result is D followed by en/aboutUs. The
     * domain must therefore end with a slash and contain no percent sign.
     */
    public static String getAboutUsURL() {
        return String.format( Configure.getWebviewDomain() + "%s/aboutUs", AppConstants.getCurrAPILanguage() );
    }

    public static String getServiceAndFacilityURL() {
        return String.format( Configure.getWebviewDomain() + "%s/servicesNFacilities", AppConstants.getCurrAPILanguage() );
    }

    /**
     * Ignores the cached API language: Utility chooses among three fixed per-language addresses,
     * passed in en, tc, sc order, and the chosen one is then routed through ServerSetting.url.
     */
    public static String getTnCURL() {

        String termsAndConditionURL = null;

        termsAndConditionURL = Utility.Companion.getCorrectString("https://mall.example/webview/en/disclaimer", "https://mall.example/webview/tc/disclaimer", "https://mall.example/webview/sc/disclaimer");
        return ServerSetting.url(termsAndConditionURL);
    }

    public static String getDisclaimerURL() {

        String disclaimerURL = null;

        // Passes the same three addresses as getPrivacyURL, so both methods ask for the same page.
        disclaimerURL = Utility.Companion.getCorrectString("https://mall.example/webview/en/customerDataPolicy", "https://mall.example/webview/tc/customerDataPolicy", "https://mall.example/webview/sc/customerDataPolicy");
        return ServerSetting.url(disclaimerURL);
    }

    public static String getPrivacyURL() {

        String privacyURL = null;

        privacyURL = Utility.Companion.getCorrectString("https://mall.example/webview/en/customerDataPolicy",
                "https://mall.example/webview/tc/customerDataPolicy",
                "https://mall.example/webview/sc/customerDataPolicy");
        return ServerSetting.url(privacyURL);
    }

    /**
     * Unlike the webview helpers, domain and language are both format arguments joined by a slash,
     * and isSimplePage=y is added as a query parameter. Language en gives the domain followed by
     * /en/YMLane?isSimplePage=y.
     */
    public static String getYMURL() {
        return String.format("%s/%s/YMLane?isSimplePage=y", Configure.getDomain(), AppConstants.getCurrAPILanguage());
    }

    public static String getYMHBURL() {
        return String.format("%s/%s/HawkerBazaar?isSimplePage=y", Configure.getDomain(), AppConstants.getCurrAPILanguage());
    }

    /**
     * The transport and parking page helpers follow the same domain-plus-language pattern as
     * getAboutUsURL and differ only in the trailing path.
     */
    public static String getTransportBus() {
        return String.format( Configure.getWebviewDomain() + "%s/transportationBus", AppConstants.getCurrAPILanguage() );
    }

    public static String getTransportMiniBus() {
        return String.format( Configure.getWebviewDomain() + "%s/transportationMinibus", AppConstants.getCurrAPILanguage() );
    }

    public static String getCrossBorderBus() {
        return String.format( Configure.getWebviewDomain() + "%s/transportationCrossBorderBus", AppConstants.getCurrAPILanguage() );
    }

    public static String getParkingInfoURL() {
        return String.format( Configure.getWebviewDomain() + "%s/parkingInfo", AppConstants.getCurrAPILanguage() );
    }

    /**
     * Car-park sites are read from MallConfigure once, when Configure is initialized; later
     * changes to what MallConfigure returns are not reflected here.
     */
    public static String carParkSite1 = MallConfigure.Companion.getCarParkSite1();
    public static String carParkSite2 = MallConfigure.Companion.getCarParkSite2();
    public static String carParkSite3 = MallConfigure.Companion.getCarParkSite3();

    /**
     * Builds a driving-directions link with carpark1[0] and carpark1[1] as the two parts of the
     * destination, so {A, B} gives destination=A,B, then opens it with ACTION_VIEW. carpark1 must
     * hold at least two elements, and startActivity throws ActivityNotFoundException if nothing
     * can view the link.
     */
    public static void startGoogleDirectionForParkingOC1(Context ctx) {

        String url = String.format("https://www.google.com/maps/dir/?api=1&destination=%1$s,%2$s&travelmode=driving", carpark1[0], carpark1[1]);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ctx.startActivity(intent);
    }

    /**
     * Identical to startGoogleDirectionForParkingOC1 apart from reading carpark2.
     */
    public static void startGoogleDirectionForParkingOC2(Context ctx) {

        String url = String.format("https://www.google.com/maps/dir/?api=1&destination=%1$s,%2$s&travelmode=driving", carpark2[0], carpark2[1]);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ctx.startActivity(intent);
    }

    /**
     * Identical again, reading carpark3.
     */
    public static void startGoogleDirectionForParkingOC3(Context ctx) {

        String url = String.format("https://www.google.com/maps/dir/?api=1&destination=%1$s,%2$s&travelmode=driving", carpark3[0], carpark3[1]);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ctx.startActivity(intent);
    }

    /**
     * Although declared after the methods that read them, these fields are assigned during class
     * initialization. That happens before any static method can run, so the methods see the loaded
     * values.
     */
    public static String[] carpark1 = MallConfigure.Companion.getCarpark1();
    public static String[] carpark2 = MallConfigure.Companion.getCarpark2();
    public static String[] carpark3 = MallConfigure.Companion.getCarpark3();

    /**
     * Uses the app URI scheme when the package is installed and the web endpoint otherwise; both
     * take the same direction path and query. currLat and currLong are inserted as given, so null
     * arguments appear as the text null, and coord_type=wgs84 declares the coordinates as WGS84.
     */
    public static void startBaiduMapDirectionForParkingOC1(Context ctx, String currLat, String currLong) {

        boolean isBaiduMapInstalled = Utility.Companion.isPackageExisted(ctx,"com.baidu.BaiduMap");
        String mapSrc = "https://api.map.baidu.com";
        if (isBaiduMapInstalled == true) {
            mapSrc = "baidumap://map";
        }

        // Values, including the fixed origin and destination labels, are placed into the query
        // without URL encoding.
        String url = String.format("%1$s/direction?origin=latlng:%2$s,%3$s|name:我的位置&destination=latlng:%4$s,%5$s|裕民坊&mode=driving&region=香港&coord_type=wgs84&output=html&src=com.oblalio.android", mapSrc, currLat, currLong, carpark1[0], carpark1[1]);
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ctx.startActivity(intent);
    }

    /**
     * Same as the carpark1 version, with carpark2 supplying the destination coordinates.
     */
    public static void startBaiduMapDirectionForParkingOC2(Context ctx, String currLat, String currLong) {

        boolean isBaiduMapInstalled = Utility.Companion.isPackageExisted(ctx,"com.baidu.BaiduMap");
        String mapSrc = "https://api.map.baidu.com";
        if (isBaiduMapInstalled == true) {
            mapSrc = "baidumap://map";
        }

        String url = String.format("%1$s/direction?origin=latlng:%2$s,%3$s|name:我的位置&destination=latlng:%4$s,%5$s|奧海城2期停車場&mode=driving&region=香港&coord_type=wgs84&output=html&src=com.oblalio.android", mapSrc, currLat, currLong, carpark2[0], carpark2[1]);
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ctx.startActivity(intent);
    }

    /**
     * Same again, with carpark3 supplying the destination coordinates.
     */
    public static void startBaiduMapDirectionForParkingOC3(Context ctx, String currLat, String currLong) {

        boolean isBaiduMapInstalled = Utility.Companion.isPackageExisted(ctx,"com.baidu.BaiduMap");
        String mapSrc = "https://api.map.baidu.com";
        if (isBaiduMapInstalled == true) {
            mapSrc = "baidumap://map";
        }

        String url = String.format("%1$s/direction?origin=latlng:%2$s,%3$s|name:我的位置&destination=latlng:%4$s,%5$s|奧海城2期停車場&mode=driving&region=香港&coord_type=wgs84&output=html&src=com.oblalio.android", mapSrc, currLat, currLong, carpark3[0], carpark3[1]);
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ctx.startActivity(intent);
    }

    private String showBaiduMapRaw(String start,String stop,Context ctx,String type){

        return "http://api.map.baidu.com/direction?origin="+start+"&destination="+stop
                +"&mode="+type+"&region=hong+kong&src=yourAppName&output=html&coord_type=wgs84";

    }


    /**
     * Root for versioned API calls: getDomain() plus api/, the version, and a slash, so domain D/
     * and version v1 give D/api/v1/. The domain must end with a slash.
     */
    private static String getApiDomain(String version) {
        return getDomain() + "api/"+ version+ "/";
    }

    public static String getDomain() {
        return MallConfigure.Companion.getDomain();
    }

    private static String getWebviewDomain() {
        return MallConfigure.Companion.getWebviewDomain();
    }

    /**
     * Four mall identifiers; no method in this class reads them.
     */
    public enum Mall { OC, TMTP, CW, YM2 };

    /**
     * The endpoint helpers below append a path to getApiDomain(version), mostly with uuid as a
     * query parameter. Arguments are inserted without URL encoding, so ids and words must already
     * be query-safe.
     */
    public static String getCrazyAdApi(String version, String authUUID) {
        return getApiDomain(version) + "crazyAd/List?uuid=" + authUUID;
    }

    public static String getRegisterDeviceApi(String version) {
        return getApiDomain(version) + "common/device";
    }

    public static String getLandingInfoApi(String version, String authUUID) {
        return getApiDomain(version) + "landing/info?uuid=" + authUUID;
    }

    public static String getPromotionListApi(String version, String authUUID) {
        return getApiDomain(version) + "promotion/list?uuid=" + authUUID;
    }

    public static String getOffersListApi(String version, String authUUID) {
        return getApiDomain(version) + "offer/list?uuid=" + authUUID;
    }

    public static String getPromoDetailApi(String version, String authUUID, String promoId) {
        // The API root is part of the format pattern and the arguments fill positional slots. v1,
        // U and 7 give D/api/v1/promotion/detail?uuid=U&promotionId=7.
        return String.format(getApiDomain(version) + "promotion/detail?uuid=%1$s&promotionId=%2$s", authUUID, promoId);
    }

    public static String getShopCats(String version, String authUUID, String type) {
        return String.format(getApiDomain(version) + "shop/category/list?uuid=%1$s&type=%2$s", authUUID, type);
    }

    public static String getShopListApi(String version, String authUUID, String getType, String searchId) {
        return String.format(getApiDomain(version) + "shop/list?uuid=%1$s&getType=%2$s&searchId=%3$s", authUUID, getType, searchId);
    }

    public static String getShopDetailApi(String version, String authUUID, String shopId) {
        return String.format(getApiDomain(version) + "shop/detail?uuid=%1$s&shopId=%2$s", authUUID, shopId);
    }

    public static String getShopDetailApiWithPoi(String version, String authUUID, String poi) {
        // Uses the same shop/detail endpoint as getShopDetailApi, but keyed by a bramerelId
        // parameter instead of shopId.
        return String.format(getApiDomain(version) + "shop/detail?uuid=%1$s&bramerelId=%2$s", authUUID, poi);
    }

    public static String getShopSearchApi(String version, String authUUID, String searchWord) {
        // searchWord is inserted raw, so a word containing an ampersand or spaces must be encoded
        // by the caller or it changes the query.
        return String.format(getApiDomain(version) + "shop/search?uuid=%1$s&searchWord=%2$s", authUUID, searchWord);
    }

    public static String getStoryDetailApi(String version, String authUUID, String storyId) {
        return String.format(getApiDomain(version) + "story/detail?uuid=%1$s&storyId=%2$s", authUUID, storyId);
    }

    //offer
    public static String getBeautyOffersListApi(String version, String authUUID) {
        return getApiDomain(version) + "beauty/offer/list?uuid=" + authUUID;
    }

    //hotpick
    public static String getBeautyHotPickApi(String version, String authUUID) {
        return getApiDomain(version) + "beauty/pick/list?uuid=" + authUUID;
    }

    public static String getStemLabApi(String version, String authUUID) {
        return String.format(getApiDomain(version) + "stemLab/info?uuid=%s", authUUID);
    }

    public static String getStemLabDetailApi(String version, String authUUID, String activityId) {
        return String.format(getApiDomain(version) + "stemLab/activity?uuid=%1$s&stemLabActivityId=%2$s", authUUID, activityId);
    }

    public static String getOCKidsApi(String version, String authUUID) {
        return getApiDomain(version) + "olympianKids/info?uuid=" + authUUID;
    }

    public static String getOCKidsGift(String version, String authUUID) {
        return getApiDomain(version) + "olympianKids/gift/list?uuid=" + authUUID;
    }

    public static String getFavouriteOffer(String version, String authUUID) {
        return getApiDomain(version) + "favorite/offer?uuid=" + authUUID;
    }


    public static String getFavouriteShop(String version, String authUUID) {
        return getApiDomain(version) + "favorite/shop?uuid=" + authUUID;
    }

    /**
     * Chooses the write endpoint: true gives the API root plus shop/favorite, and false gives the
     * root plus offer/favorite. Unlike the read helpers, no uuid is added.
     */
    public static String setFavourite(String version, boolean isFavShop ) {
        if(isFavShop == true) {
            return setFavouriteShop(version);
        } else {
            return setFavouriteOffer(version);
        }
    }

    private static String setFavouriteShop(String version) {
        return getApiDomain(version) + "shop/favorite";
    }

    private static String setFavouriteOffer(String version) {
        return getApiDomain(version) + "offer/favorite";
    }

    public static String getMTRMap(String version, String authUUID) {
        return getApiDomain(version) + "transportation/mtr?uuid=" + authUUID;
    }

    public static String getTaxiCameraApi(String version, String authUUID) {
        return getApiDomain(version) + "taxiCamera/list?uuid=" + authUUID;    }

    public static String getCCBusApi(String version, String authUUID) {
        return getApiDomain(version) + "transportation/crossBorderBus?uuid=" + authUUID;
    }

    public static String getParkingOfferApi(String version, String authUUID) {
        return getApiDomain(version) + "parking/offer/list?uuid=" + authUUID;
    }

    public static String getParkingOfferDetailApi(String version, String authUUID, String offerId) {
        return String.format(getApiDomain(version) + "parking/offer?uuid=%1$s&parkingOfferId=%2$s", authUUID, offerId);
    }

    public static String getCarParkHourlyRate(String version, String authUUID) {
        return getApiDomain(version) + "parking/hourlyRate?uuid=" + authUUID;
    }

    /**
     * Uses a fixed host instead of getDomain, appends txid to the path, and routes the result
     * through ServerSetting.url.
     */
    public static String getMyCaraParkingDuraction(String txid) {
        return ServerSetting.url("http://203.0.113.10:6000/cpma/rest/temporaryTransaction/" + txid);
    }

    /**
     * qrcodeLink becomes a query value as it is, so a link carrying its own ? or & must be encoded
     * first.
     */
    public static String getParkingQRCodeApi(String version, String authUUID, String qrcodeLink) {
        return String.format(getApiDomain(version) + "carpark/detail?uuid=%1$s&qrcodeLink=%2$s", authUUID, qrcodeLink);
    }

    public static String getParkingVacancyApi(String version, String authUUID) {
        return String.format(getApiDomain(version) + "carpark/vacancy?uuid=%s", authUUID);
    }

    public static String getParkingMyCarTransaction(String version, String authUUID, String cardNumber) {
        return String.format(getApiDomain(version) + "carpark/transaction?uuid=%1$s&cardNumber=%2$s", authUUID, cardNumber);
    }

    public static String getMovieListApi(String version, String authUUID) {
        return getApiDomain(version) + "movie/list?uuid=" + authUUID;
    }

    /**
     * Layout switches are read from MallConfigure once, at class initialization, like the car-park
     * fields.
     */
    public static boolean showMenuBeauty = MallConfigure.Companion.getLayout_show_beauty();

    public static boolean showOCKids = MallConfigure.Companion.getLayout_show_OCKids();

    public static boolean showStemLab = MallConfigure.Companion.getLayout_show_OCStemLab();

    public static boolean showLandingOCPlus = MallConfigure.Companion.getLayout_Landing_showOCPlus();

    /**
     * The parameter order differs from the link's order. %1$s takes cinema_id, the first format
     * argument, so film F, cinema C and show S give cinema_id=C&film_id=F&film_show_id=S.
     */
    public static String getMovieBuyTicketLink(String film_id, String cinema_id, String film_show_id) {
        return String.format("https://www.goldenharvest.com/film/seatPreview?cinema_id=%1$s&film_id=%2$s&film_show_id=%3$s", cinema_id, film_id, film_show_id);
    }

    public static boolean showMovie = MallConfigure.Companion.getLayout_show_movie();

    /** S+ Api start */
    public static String getSPlusMemberInfoApi() {
        // Delegates to MallConfigure with no version or uuid, unlike the helpers built on the API
        // root.
        return MallConfigure.Companion.getSPlusMemberInfoApi();
    }

    /** S+ Api end */


    /** Toilet Api start */
    public static String getToiletApiLogin() {
        // The toilet endpoints use their own fixed host and port, routed through
        // ServerSetting.url, independent of getDomain.
        return ServerSetting.url("http://api.blutech.io:5050/api/login");
    }
    public static String getToiletApiToilets() {
        // Unlike the login address, this one ends with a trailing slash.
        return ServerSetting.url("http://api.blutech.io:5050/api/common/user_toilets/");
    }
    /** Toilet Api end */

}
