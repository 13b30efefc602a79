package com.jaltano.sdk.unionsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jaltano.sdk.unionsdk";
  public static final String BUILD_TYPE = "bnPlatform";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.3.3";
  public static final int SDK_TYPE = 0;
  public static final boolean SHOW_BN_INFO = true;
  public static final boolean IS_REAL_NAME = true;
}
