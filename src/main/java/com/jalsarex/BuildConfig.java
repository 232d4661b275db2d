package com.jalsarex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.jalsarex";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 17;

  public static final String VERSION_NAME = "0.2.5";

  public static final String MAPS_API_KEY = "";
}
