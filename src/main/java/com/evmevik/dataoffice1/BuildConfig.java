package com.evmevik.dataoffice1;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evmevik.dataoffice1";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 240314011;
  public static final String VERSION_NAME = "V0.9.240314011-ecebb13";
  // Fields from build type: release
  public static final String apiHost = "https://www.server.example:9476";
  public static final String bcFrontHost = "https://www.server.example:9406";
  public static final String cmsFrontHost = "";
  public static final String frontHost = "https://www.server.example:9408";
  public static final String imNavigationUrl = "https://www.server.example:9412";
}
