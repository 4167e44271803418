package com.bramerel.map.mapxusmap;

/**
 * The map module's build constants, which Gradle generates and this Maven build does not; read by
 * reflection for the sdkVersion header (CognitoContext.getVersionName). Same version as the auth module's.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.bramerel.map.mapxusmap";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 102;
  public static final String VERSION_NAME = "2.0.2";
}
