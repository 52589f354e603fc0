/*
 * Compares the number of fingerprints enrolled now with the count saved by FingerprintSaver to
 * tell whether enrollment changed, and reports whether any fingerprint is enrolled at all. Both
 * methods first ask the androidx BiometricManager whether biometrics can authenticate, and only
 * then read the list through the retriever. Biometrics that are unavailable, a null list or a
 * retrieval error all count as zero fingerprints.
 */
package com.rsa.mobilesdk.sdk.biometricDetection;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.biometric.BiometricManager;

import com.rsa.mobilesdk.sdk.RsaLogger;

import java.util.Collections;
import java.util.List;

public class FingerprintVerifier {
    private final FingerprintInfoRetriever fingerprintInfoRetriever;
    private final FingerprintService fingerprintService;

    public FingerprintVerifier(FingerprintInfoRetriever fingerprintInfoRetriever, FingerprintService fingerprintService) {
        this.fingerprintInfoRetriever = fingerprintInfoRetriever;
        this.fingerprintService = fingerprintService;
    }

    public boolean verifyEnrolledFingerprints(Context context) {
        int canAuthenticate;
        BiometricManager biometricManager = BiometricManager.from(context);
        // Stays empty unless biometrics are available and the list is read successfully.
        List<?> currentFingerprints = Collections.emptyList();
        // Check if biometric authentication is supported on the device
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            canAuthenticate = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        } else {
            canAuthenticate = biometricManager.canAuthenticate();
        }

        // If biometric is supported and available
        if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
            try {
                // Retrieve enrolled fingerprints, and handle null return
                currentFingerprints = fingerprintInfoRetriever.retrieveFingerprintInfo();
                if (currentFingerprints == null) {
                    currentFingerprints = Collections.emptyList();  // Return an empty list instead of null
                }
            } catch (Exception e) {
                Log.e("FingerprintCheck", "Error retrieving fingerprint info", e);
                currentFingerprints = Collections.emptyList();  // Avoid null, use an empty list
            }
        } else {
            Log.e("FingerprintCheck", "Biometric hardware not supported or no biometric enrolled.");
        }
        int currentFingerprintCount = (currentFingerprints != null) ? currentFingerprints.size() : 0;
        // A value of -1 means no count has ever been saved.
        int savedFingerprintCount = fingerprintService.getSavedFingerprintCount();

        // If no saved count is found, treat it as valid (first time verification)
        if (savedFingerprintCount == -1) {
            return true;
        }
        // Compare the count of current fingerprints with the saved count
        if (currentFingerprintCount != savedFingerprintCount) {
            RsaLogger.log("FingerprintVerifier", "Fingerprint count has changed! Current: " + currentFingerprintCount + ", Saved: " + savedFingerprintCount);
            return false;
        }
        // If they match
        if (currentFingerprintCount == savedFingerprintCount) {
            RsaLogger.log("FingerprintVerifier", "Fingerprint data matches the saved data.");
            return true;
        } else {
            RsaLogger.log("FingerprintVerifier", "Fingerprint data does not match the saved data." + currentFingerprintCount + ", Saved: " + savedFingerprintCount);
            return false;
        }
    }
    /**
     * Returns 1 when at least one fingerprint is enrolled and 0 otherwise, the same codes
     * BiometricType uses for FINGERPRINT and NOPIN. It does not look at the saved count.
     */
    public int isBiometricType(Context context) {
        int canAuthenticate;
        BiometricManager biometricManager = BiometricManager.from(context);
        List<?> currentFingerprints = Collections.emptyList();

        // Check if biometric authentication is supported on the device
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            canAuthenticate = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        } else {
            canAuthenticate = biometricManager.canAuthenticate();
        }

        // If biometric is supported and available
        if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
            try {
                currentFingerprints = fingerprintInfoRetriever.retrieveFingerprintInfo();
                if (currentFingerprints == null) {
                    currentFingerprints = Collections.emptyList();
                }
            } catch (Exception e) {
                Log.e("FingerprintCheck", "Error retrieving fingerprint info", e);
                currentFingerprints = Collections.emptyList();
            }
        } else {
            Log.e("FingerprintCheck", "Biometric hardware not supported or no biometric enrolled.");
        }

        // Never null here, since every path above replaces null with an empty list.
        int currentFingerprintCount = currentFingerprints.size();

        if (currentFingerprintCount > 0) {
            return 1;
        }
        return 0;

    }
}
