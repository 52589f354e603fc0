/*
 * Contract for checking, recreating and describing a biometric-bound key.
 */
package com.rsa.mobilesdk.sdk.biometricDetection;

public interface BiometricInterface {

    BiometricStatus isBiometricChanged();
    void createNewBiometricKey();
    BiometricType credentialType();
    boolean isKeystatus();

}
