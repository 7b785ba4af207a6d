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
  public static final String apiHost = System.getProperty("dataoffice.apiHost", "https://www.server.example:9476");
  public static final String bcFrontHost = System.getProperty("dataoffice.bcFrontHost", "https://www.server.example:9406");
  public static final String cmsFrontHost = "";
  public static final String frontHost = System.getProperty("dataoffice.frontHost", "https://www.server.example:9408");
  public static final String imNavigationUrl = System.getProperty("dataoffice.imNavigationUrl", "https://www.server.example:9412");
  // Hosts of outside services, read from the same kind of setting
  public static final String ocrHost = System.getProperty("dataoffice.ocrHost", "https://aip.baidubce.com");
  public static final String meetHost = System.getProperty("dataoffice.meetHost", "https://meet.service-host.example:8443");
}
