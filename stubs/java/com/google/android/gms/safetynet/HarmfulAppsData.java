/*
 * Stand-in for Google Play services' HarmfulAppsData (see SafetyNet.java).
 */
package com.google.android.gms.safetynet;

public class HarmfulAppsData {
    public final String apkPackageName;
    public final byte[] apkSha256;
    public final int apkCategory;

    public HarmfulAppsData(String apkPackageName, byte[] apkSha256, int apkCategory) {
        this.apkPackageName = apkPackageName;
        this.apkSha256 = apkSha256;
        this.apkCategory = apkCategory;
    }
}
