/*
 * Builds the ordered key/value string pairs sent with each API request. Each nested class fills
 * the inherited params list in its constructor, reading the device identifier and push token from
 * PreferenceUtils and device and app details from Configure. Callers read the finished list
 * through getParams.
 */
package com.oblalio.android.api;

import android.content.Context;

import androidx.core.util.Pair;

import com.oblalio.android.Configure;
import com.oblalio.android.PreferenceUtils;

import java.io.Serializable;
import java.util.ArrayList;

/** The object to save the api request params */
@SuppressWarnings("WeakerAccess")
public class ApiRequestObject {
    /**
     * The list stays null until a subclass constructor assigns it, so getParams on a plain
     * BaseParams returns null.
     */
    public static class BaseParams{
        ArrayList<Pair<String,String>> params;

        /**
         * Returns the field itself, so changes the caller makes to the list also change this
         * object.
         */
        @SuppressWarnings("WeakerAccess") public ArrayList<Pair<String, String>> getParams() {
            return params;
        }
    }

    /* all the request param classes need to extend the BaseParams class */
    public static class CrazyAdParams extends BaseParams implements Serializable{
        public CrazyAdParams(Context context) {
            params = new ArrayList<>();
            params.add(new Pair<>("uuid", PreferenceUtils.Companion.getUDID(context)));
        }
    }

    public static class RegisterDeviceParams extends BaseParams implements Serializable{
        public RegisterDeviceParams(Context context) {
            params = new ArrayList<>();
            params.add(new Pair<>("uuid", PreferenceUtils.Companion.getUDID(context)));
            params.add(new Pair<>("deviceModel", Configure.SYSTEM_DEVICE_NAME));
            params.add(new Pair<>("appVersion", Configure.APP_VERSION));
            // The token is read once, when the object is built, so a token stored later is not
            // picked up by this instance.
            params.add(new Pair<>("pushNotificationToken", PreferenceUtils.Companion.getPushToken(context)));
            params.add(new Pair<>("deviceOS", "Android"));
            params.add(new Pair<>("deviceOSVersion", Configure.SYSTEM_SDK_VERSION));
        }
    }

    public static class BasicUUIDParams extends BaseParams implements Serializable{
        public BasicUUIDParams(Context context) {
            params = new ArrayList<>();
            params.add(new Pair<>("uuid", PreferenceUtils.Companion.getUDID(context)));
        }
    }

    public static class FavouriteShopOrOfferParams extends BaseParams implements Serializable{
        public FavouriteShopOrOfferParams(Context context, String id, boolean setFavourite, boolean isShop) {
            params = new ArrayList<>();
            params.add(new Pair<>("uuid", PreferenceUtils.Companion.getUDID(context)));
            // The same id goes under a different key depending on isShop: true gives ("shopId",
            // id), false gives ("shopOfferId", id).
            params.add(new Pair<>(isShop?"shopId":"shopOfferId", id));
            // The flag is sent as the word "set" or "unset", not as true or false.
            params.add(new Pair<>("setFavorite", setFavourite?"set":"unset"));
        }
    }

    public static class ToiletApiLoginParams extends BaseParams implements Serializable{
        public ToiletApiLoginParams() {
            params = new ArrayList<>();
            params.add(new Pair<>("account", "ACCOUNT_PLACEHOLDER"));
            params.add(new Pair<>("password", "PASSWORD_PLACEHOLDER"));
        }
    }

}
