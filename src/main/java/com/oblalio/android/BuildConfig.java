package com.oblalio.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ura.yuemansquare";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ym2";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.0.2";
  // Fields from build type: release
  public static final boolean APPDEBUG = false;
  public static final boolean SHOW_ERROR = false;
  public static final boolean SHOW_LOG = false;
  public static final boolean UAT = false;
}
