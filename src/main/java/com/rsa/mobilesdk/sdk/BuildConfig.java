package com.rsa.mobilesdk.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG =
      Boolean.parseBoolean(
          null);

  // Field from build type: release
  public static final String BUILD_TYPE = "release";

  // Field from product flavor: phoneNumber
  public static final String FLAVOR = "phoneNumber";

  public static final boolean DECODE_SAFETYNET_RESPONSE =
      false;

  public static final String LIBRARY_PACKAGE_NAME = "com.rsa.mobilesdk.sdk";
}
