/*
 * Source of the enrolled-fingerprint list, whose element type is left open.
 */
package com.rsa.mobilesdk.sdk.biometricDetection;

import java.util.List;

public interface FingerprintManagerInterface {
    List<?> getEnrolledFingerprints();
}
