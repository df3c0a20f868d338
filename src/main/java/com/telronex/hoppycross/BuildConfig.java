package com.telronex.hoppycross;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telronex.hoppycross";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 95;
  public static final String VERSION_NAME = "1.2.40";
  public static final boolean ENABLE_CRASHLYTICS = true;
}
