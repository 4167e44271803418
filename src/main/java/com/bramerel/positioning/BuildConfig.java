package com.bramerel.positioning;

/**
 * What the Android build generates for the positioning library; the map SDK's
 * CognitoContext reads VERSION_NAME by reflection for the sdkVersion header of "bts" requests.
 */
public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.bramerel.positioning";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.0.0";
}
