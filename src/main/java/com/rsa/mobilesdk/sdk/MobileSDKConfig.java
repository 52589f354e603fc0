package com.rsa.mobilesdk.sdk;

/** general configuration needed for the SDK. */
class MobileSDKConfig {
  /**
   * Static final constants are inlined into the classes that use them, so changing them means
   * recompiling those classes.
   */
  public static final String VERSION = "7.0";
  public static final int VERSION_CODE = 16;
}
