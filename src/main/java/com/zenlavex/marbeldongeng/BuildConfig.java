package com.zenlavex.marbeldongeng;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zenlavex.marbeldongeng";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 638;
  public static final String VERSION_NAME = "6.3.2";
}
