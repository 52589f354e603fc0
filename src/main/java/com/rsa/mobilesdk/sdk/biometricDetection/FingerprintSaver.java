package com.rsa.mobilesdk.sdk.biometricDetection;

import android.content.Context;
import android.os.Build;

import androidx.biometric.BiometricManager;

import com.rsa.mobilesdk.sdk.RsaLogger;

import java.util.List;

/**
 * Stores the enrolled fingerprint count that FingerprintVerifier later compares against.
 */
public class FingerprintSaver {
    private final FingerprintService fingerprintService;

    public FingerprintSaver(FingerprintService fingerprintService) {
        this.fingerprintService = fingerprintService;
    }

    public void saveEnrolledFingerprints(FingerprintInfoRetriever retriever, Context context) {
        int canAuthenticate;
        BiometricManager biometricManager = BiometricManager.from(context);

        // Check if biometric authentication is supported on the device
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            canAuthenticate = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        } else {
            canAuthenticate = biometricManager.canAuthenticate();
        }

        // If biometric is supported and available
        if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
            List<?> enrolledFingerprints = retriever.retrieveFingerprintInfo();

            // Only save fingerprints if the list is not null
            if (enrolledFingerprints != null) {
                int fingerprintCount = enrolledFingerprints.size();
                fingerprintService.saveFingerprintData(fingerprintCount);  // Save the number of fingerprints
                RsaLogger.e("FingerprintSaver", "Enrolled fingerprints saved: " + fingerprintCount);
            } else {
                // No enrolled fingerprints found, just save 0
                fingerprintService.saveFingerprintData(0);
                RsaLogger.e("FingerprintSaver", "No enrolled fingerprints found.");
            }
        } else {
            RsaLogger.e("FingerprintSaver", "Biometric not supported or not available.");
            // Save 0 if biometric is not available
            fingerprintService.saveFingerprintData(0);
        }
    }
}
