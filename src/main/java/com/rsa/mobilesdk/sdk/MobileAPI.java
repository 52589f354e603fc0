package com.rsa.mobilesdk.sdk;

/**
 * Values the SDK's parts share: the marker for data that could not be collected, and the Play
 * Integrity outcome flags that RootedDeviceCheckerPayIntegrity sets.
 */
public final class MobileAPI {
    /** Stands in a payload field whose value the device refused (missing permission). */
    public static final String UNCOLLECTED = "UNCOLLECTED";

    /** Set once a Play Integrity token was obtained. */
    public static boolean PLAY_INTEGRITY_TOKEN = false;

    /** Set once a Play Integrity token was decoded and validated. */
    public static boolean PLAY_INTEGRITY_VALIDATION = false;

    private MobileAPI() {
    }
}
