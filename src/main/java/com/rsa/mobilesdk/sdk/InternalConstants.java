package com.rsa.mobilesdk.sdk;

/**
 * Values that stand for "not known" in the SDK's models.
 */
public final class InternalConstants {
    public static final int DEFAULT_INT_VALUE = -1;
    public static final double DEFAULT_DOUBLE_VALUE = -1.0;

    private InternalConstants() {
    }
}
