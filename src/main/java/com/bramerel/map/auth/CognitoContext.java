/*
 * Keeps one process-wide instance, built from an app id and secret that are either passed in or
 * read from manifest meta-data, and uses it to obtain a verification token through UserRepository.
 * init starts an asynchronous fetch, and getIdToken later fetches again synchronously when no
 * token is held or the held one is near expiry. Each request sent carries the app id, the secret,
 * the SHA-1 of the signing certificate and the package name. The class also supplies a stored
 * per-install identifier and SDK version names, which the interceptors put into request headers.
 * getCognitoContext returns null until an initCognito call has completed.
 */
package com.bramerel.map.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bramerel.map.auth.user.UserRepository;
import com.bramerel.map.auth.user.UserVerificationRequest;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public class CognitoContext {

    private static final String TAG = "CognitoContext";

    private Context mContext;

    private UserRepository userRepository;

    private String appid;

    private String secret;

    private UserVerificationInfo userVerificationInfo;

    /**
     * Meta-data names looked up in the application's manifest entry by initCognito(Context); a
     * missing entry yields null for that value, which is passed on unchanged.
     */
    private static final String APPID_KEY = "com.bramerel.api.v1.appid";

    private static final String SECRET_KEY = "com.bramerel.api.v1.secret";

    /**
     * Replaced on every initCognito call; the interceptors reach it through getCognitoContext.
     */
    private static CognitoContext cognitoContext;
    //ShareParam名称
    private static final String IDENTIFIER_SHARED_PREFERENCES_NAME = "com.bramerel.sdk.Identifier";
    /**
     * Key under which the generated UUID is stored in the preferences file named above.
     */
    private static final String IDENTIFIER_KEY = "identifier";

    /**
     * 该方法在clientId和secret不需要使用application中的设置时候。可以调用该方法进行初始化。
     */
    public static synchronized void initCognito(Context context, String appId, String secret) {
        Log.i(TAG, "initCognito: ");
        // Each call creates a new instance and starts a new asynchronous fetch, so the previous
        // instance and its cached token are dropped.
        cognitoContext = new CognitoContext(context, appId, secret);
        cognitoContext.init();
    }

    /**
     * 该方法在clientId和secret在application中的设置读取使用。可以调用该方法进行初始化。
     */
    public static synchronized void initCognito(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "initCognito: get meta data error", e);
        }
        // If the lookup failed or there is no meta-data, the method returns without creating a
        // context, so getCognitoContext keeps its previous value (null on a first call).
        if (appInfo == null) {
            Log.e(TAG, "initCognito: appInfo is null");
            return;
        }
        if (appInfo.metaData == null) {
            Log.e(TAG, "initCognito: meta data is null");
            return;
        }
        String appid = appInfo.metaData.getString(APPID_KEY);
        String secret = appInfo.metaData.getString(SECRET_KEY);
        initCognito(context, appid, secret);
    }

    public static synchronized CognitoContext getCognitoContext() {
        return cognitoContext;
    }

    public CognitoContext(Context mContext, String appId, String secret) {
        this.mContext = mContext;
        this.appid = appId;
        this.secret = secret;
    }

    /**
     * Must run before getIdToken, because it creates the userRepository that getIdToken uses. The
     * asynchronous result replaces the cached info only when it is non-null; failures are only
     * logged, which leaves getIdToken to fetch on demand.
     */
    public void init() {
        userRepository = new UserRepository(mContext);
        userRepository.getVerificationInfo(createVerificationRequest(), new RequestVerificationCallBack() {
            @Override
            public void onSuccess(UserVerificationInfo userVerificationInfo) {
                if (userVerificationInfo != null) {
                    CognitoContext.this.userVerificationInfo = userVerificationInfo;
                }
            }

            @Override
            public void onFail(Exception e) {
                Log.e(TAG, "onFail: ", e);
            }
        });
    }

    /**
     * Returns the cached token while more than five minutes remain before expiry. Otherwise it
     * fetches synchronously on the calling thread, and it returns an empty string when that fetch
     * yields nothing or a token that is already near expiry; RequestBuilderUtils then cancels the
     * call.
     */
    public synchronized String getIdToken() {
        if (userVerificationInfo == null || userVerificationInfo.isExpire()) { //无token或者token过期
            this.userVerificationInfo = userRepository.getVerificationInfo(createVerificationRequest());
            if (userVerificationInfo == null || userVerificationInfo.isExpire()) {
                return "";
            } else {
                return userVerificationInfo.getIdToken();
            }
        } else {
            return userVerificationInfo.getIdToken();
        }
    }

    /**
     * Synchronized so that concurrent first calls on this instance cannot each generate and store
     * a different UUID; commit writes synchronously before the value is returned.
     */
    public synchronized String getIdentifier() {
        SharedPreferences sp = mContext.getSharedPreferences(IDENTIFIER_SHARED_PREFERENCES_NAME, 0);
        String identifier = sp.getString(IDENTIFIER_KEY, null);
        if (identifier == null) {
            //第一次使用则没有，则生成一个identifier,并存到sharedPreferences中
            identifier = UUID.randomUUID().toString();
            SharedPreferences.Editor ed = sp.edit();
            ed.putString(IDENTIFIER_KEY, identifier);
            ed.commit();
        }
        return identifier;
    }

    public synchronized String getPackageName() {
        return mContext.getPackageName();
    }

    /**
     * Formats the SHA-1 of the first signing certificate as uppercase hex pairs joined by colons,
     * e.g. bytes 0x0A,0xFF give "0A:FF". Returns null if the package or algorithm is unavailable, or the package is unsigned.
     */
    public synchronized String getSignature() {
        try {
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] signatures = pinfo.signatures[0].toByteArray();
            MessageDigest ms = MessageDigest.getInstance("SHA1");
            byte[] digest = ms.digest(signatures);
            StringBuilder sb = new StringBuilder();
            String dex;
            for (int count = 0; count < digest.length; count++) {
                // Masking with 0xFF widens the signed byte to the range 0..255, so the byte -1
                // becomes "ff" rather than "ffffffff".
                dex = Integer.toHexString(0xFF & digest[count]).toUpperCase(Locale.US);
                if (dex.length() == 1) {
                    sb.append("0");
                }
                sb.append(dex);
                if (count != digest.length - 1){
                    sb.append(":");
                }
            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException | NullPointerException e) {
            Log.e(TAG, "getSignature: fail", e);
        }
        return null;
    }

    /**
     * A new request is built on every fetch, so the signature hash is recomputed each time;
     * getSignature may put null into it.
     */
    private UserVerificationRequest createVerificationRequest() {
        UserVerificationRequest userVerificationRequest = new UserVerificationRequest();
        userVerificationRequest.setAppId(this.appid);
        userVerificationRequest.setSecret(this.secret);
        userVerificationRequest.setSha1(getSignature());
        userVerificationRequest.setPackageName(getPackageName());
        return userVerificationRequest;
    }

    /**
     * Only URLs containing "maphive" or "bramerel" and one of bms, brm or bts get a version. Every
     * other URL gets a single space.
     */
    public synchronized String getVersionName(String url) {
        // The default value for URLs that match no case.
        String versionName = " ";
        if (url.contains("maphive") || url.contains("bramerel")) {
            if (url.contains("bms")) {
                // 根据url判断接口类型，返回对应sdk的版本号
                versionName = getVersionName(101);
            } else if (url.contains("brm")) {
                versionName = getVersionName(101);
            } else if (url.contains("bts")) {
                versionName = getVersionName(102);
            }
        }
        return versionName;
    }

    /**
     * 101 selects the map SDK's BuildConfig and any other value selects the positioning SDK's.
     * VERSION_NAME is read reflectively, so a missing class or field is logged and yields "". For
     * example, a URL containing "bramerel" and "bts" gets the positioning version, or "" if that
     * library is absent.
     */
    private String getVersionName(int sdkType) {
        String sdkClass = "com.bramerel.positioning.BuildConfig";
        if (sdkType == 101) {
            sdkClass = "com.bramerel.map.mapxusmap.BuildConfig";
        }

        String versionName = "";
        try {
            Class<?> clazz = Class.forName(sdkClass);
            Field field = clazz.getField("VERSION_NAME");
            versionName = (String) field.get(null);
        } catch (Exception e) {
            Log.e(TAG, "getVersionName: ", e);
        }
        return versionName;
    }
}
