package com.veldaro.pastelkeyboard;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.veldaro.pastelkeyboardfree";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "freeProd";
  public static final int VERSION_CODE = 114;
  public static final String VERSION_NAME = "2.11.0";
  public static final String PROVIDER_AUTHORITY = "com.veldaro.pastelkeyboardfree.inputcontent";
  public static final String FLAVOR_business_model = "free";
  public static final String FLAVOR_environment = "prod";
}
