/*
 * Holds app-wide keys and codes passed between screens: bundle and intent extra key strings,
 * permission and activity-result request codes, an alarm request code, and a cached API language.
 * The language is read lazily from the persisted locale through LocaleHelper on first use and can
 * be replaced by updateCurrentApiLanguage, so Configure's URL builders use the new language on
 * their next call.
 */
package com.oblalio.android;

public class AppConstants {

	/** Key wrds in Bundle */
    public static final String BUNDLE_WEB_URL = "bundle_web_url";

    /**
     * Permission request codes let the permission-result callback tell which request it is
     * answering; 101 and 102 stay apart from the activity-result codes below.
     */
    public static final int PERMISSION_REQUEST_COARSE_LOCATION = 101;
    public static final int PERMISSION_REQUEST_CAMERA = 102;

    /**
     * Activity-result request codes for the navigation screens; 201 to 203 and 211 must stay
     * distinct so each returned result can be matched to its request.
     */
    public static final int REQUEST_FOR_RESULT_MALL_NAVI_FROM_TO = 201;
    public static final int REQUEST_FOR_RESULT_EDIT_MALL_NAVI_FROM = 202;
    public static final int REQUEST_FOR_RESULT_EDIT_MALL_NAVI_TO = 203;
    public static final int REQUEST_FOR_RESULT_MALL_NAVI_FLOOR_PLAN_NAME = 211;

    /**
     * The QR scan request code sits in its own 3xx range, apart from the navigation codes.
     */
    public static final int REQUEST_SCAN_QR_CODE_CAR_LOCATION = 311;

    public static final String INTENT_FACILITY_CAT_ID = "bundle_facility_cat_id";

    public static final String INTENT_NAVIGATION_FROM_SHOP_NAME = "bundle_navi_from_shop_name";
    public static final String INTENT_NAVIGATION_FROM_UUID = "bundle_navi_from_uuid";

    public static final String INTENT_NAVIGATION_TO_SHOP_NAME = "bundle_navi_to_shop_name";
    public static final String INTENT_NAVIGATION_TO_UUID = "bundle_navi_to_uuid";

    public static final String INTENT_NAVIGATION_FLOORNAME = "bundle_navi_floor_name";

    public static final String INTENT_NAVIGATION_FROM_PROMO_WITH_UUID_OR_FLOORPLAN_ID = "bundle_navi_from_promo";
    public static final String INTENT_NAVIGATION_TO_UUID_PROCEED_TO_SEARCH = "bundle_navi_to_uuid_search";


    /** Key in bundle **/
    public static final String BUNDLE_PROMOTION_ID = "bundle_promo_ID";
    public static final String BUNDLE_SHOP_ID = "bundle_shop_ID";
    public static final String BUNDLE_STORY_ID = "bundle_story_ID";
    public static final String BUNDLE_PARKING_OFFER_ID = "bundle_parking_offer_ID";
    public static final String BUNDLE_STEMLAB_ACTIVITY_ID = "bundle_stemlab_Activity_ID";

    public static final String BUNDLE_SHOP_CATEGORY_NAME = "bundle_shop_cat_name";
    public static final String BUNDLE_SHOP_CATEGORY_ID = "bundle_shop_cat_id";

    public static final String BUNDLE_SHOP_LIST_TAG = "bundle_shop_list_tag";
    public static final String BUNDLE_SHOP_LIST_TAG_NAME = "bundle_shop_list_tag_name";

    public static final String BUNDLE_SHOW_TOILET_VACANCY = "bundle_show_toilet_vacancy";
    public static final String BUNDLE_SHOW_FAVOURITE = "bundle_show_favourite";
    public static final String BUNDLE_SHOW_SHOP_OFFER = "bundle_show_shop_offer";
    public static final String BUNDLE_SHOP_DIRECTORY_SHOW_DINE = "bundle_shop_dir_show_dine";

    public static final String BUNDLE_IS_SHOWING_WAY_FINDING_FROM_TO = "bundle_is_showing_way_finding_from_to";

    /** AlarmManger Action**/
	public static final int REQUESTCODE_ALARM = 4000;
    public static final String PARKING_HOUR_REMINDER = "parking_hour_reminder";

    public static final int locationHKRadius = 25000;
    public static final double[] locationHK = {22.320294, 114.135418};

    /**
     * Cache for the API language; null means not yet loaded, and the getter then reads the
     * persisted value.
     */
    private static String appAPILang = null;

    /**
     * Returns the cached language, loading it from LocaleHelper on the first call. If that lookup
     * yields null, the cache stays null and the lookup runs again on the next call.
     */
    public static String getCurrAPILanguage() {
        if(appAPILang == null) {
            appAPILang = LocaleHelper.Companion.getPersistedLanguage(AppApplication.instance, null);
        }
        return appAPILang;
    }

    /**
     * Overwrites only the in-memory cache and does not persist anything; passing null makes the
     * next getCurrAPILanguage call reload the persisted value.
     */
    public static void updateCurrentApiLanguage(String newLang) {

        appAPILang = newLang;
    }
}
