/*
 * Checks fingerprint and biometric detection on Robolectric's device. The first test enrolls
 * fingerprints through the shadow managers, saves the count and checks that later changes to it
 * are noticed. The second checks what BiometricService reports when no biometric-bound key can be
 * made.
 */
package com.rsa.mobilesdk.sdk.biometricDetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class BiometricDetectionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets both shadows together: authentication is possible exactly when at least one fingerprint
     * is enrolled, and the fingerprint manager reports that many.
     */
    private void enroll(int fingerprints) {
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(fingerprints > 0);
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).setDefaultFingerprints(fingerprints);
    }

    @Test
    public void enrolledFingerprintChangesAreNoticed() {
        FingerprintService service = new FingerprintService(app);
        FingerprintInfoRetriever retriever = new FingerprintInfoRetriever(new FingerprintManagerWrapper(app));
        FingerprintVerifier verifier = new FingerprintVerifier(retriever, service);
        enroll(2);
        assertEquals(1, verifier.isBiometricType(app));
        // Saving records the current count of 2, which later verifications compare against.
        new FingerprintSaver(service).saveEnrolledFingerprints(retriever, app);
        assertEquals(2, service.getSavedFingerprintCount());
        assertTrue(verifier.verifyEnrolledFingerprints(app));

        // Going from 2 to 3 fingerprints must fail verification. So must removing them all, which
        // also drops the biometric type to 0.
        enroll(3);
        assertFalse(verifier.verifyEnrolledFingerprints(app));
        enroll(0);
        assertEquals(0, verifier.isBiometricType(app));
        assertFalse(verifier.verifyEnrolledFingerprints(app));
    }

    @Test
    public void deviceWithoutAKeyStoreReportsAnErrorAndNoKey() {
        // Robolectric's device has no AndroidKeyStore, so no biometric-bound key can be made.
        BiometricService service = new BiometricService(new AndroidBiometricManager(app));
        // The missing key shows up in three places: an ERROR status, no key store entry, and NOPIN
        // as the type.
        assertEquals(BiometricStatus.ERROR, service.hasBiometricsChanged());
        assertFalse(service.haskeyStorecreated());
        assertEquals(BiometricType.NOPIN, service.getBiometricTypeString());
    }
}
