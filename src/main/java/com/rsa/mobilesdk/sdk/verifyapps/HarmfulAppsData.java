/*
 * Immutable record of one flagged app: package name, SHA-256 of its APK and a numeric category,
 * constructed only inside this package.
 */
package com.rsa.mobilesdk.sdk.verifyapps;

/**
 * A potentially harmful app that Verify Apps found.
 */
public class HarmfulAppsData {
    public final String apkPackageName;
    /**
     * The array is stored as passed, so every holder shares the same bytes.
     */
    public final byte[] apkSha256;
    public final int apkCategory;

    HarmfulAppsData(String apkPackageName, byte[] apkSha256, int apkCategory) {
        this.apkPackageName = apkPackageName;
        this.apkSha256 = apkSha256;
        this.apkCategory = apkCategory;
    }
}
