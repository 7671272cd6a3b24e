package com.welrirel.zhijianjxc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welrirel.zhijianjxc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zonghe";
  public static final int VERSION_CODE = 5285;
  public static final String VERSION_NAME = "5.2.85";
}
