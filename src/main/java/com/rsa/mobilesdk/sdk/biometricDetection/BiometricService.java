/*
 * Forwards each of its four calls unchanged to the BiometricInterface given to its constructor. It
 * adds no state or checks of its own, so results and side effects, such as key creation, are the
 * implementation's.
 */
package com.rsa.mobilesdk.sdk.biometricDetection;

public class BiometricService {
    private final BiometricInterface biometricManager;

    public BiometricService(BiometricInterface biometricManager) {
        this.biometricManager = biometricManager;
    }

    public BiometricStatus hasBiometricsChanged() {
        return biometricManager.isBiometricChanged();
    }
    public void createBiometriKey(){
         biometricManager.createNewBiometricKey();
    }
    public BiometricType getBiometricTypeString() {
        return biometricManager.credentialType();
    }
    public boolean haskeyStorecreated() {
        return biometricManager.isKeystatus();
    }
}
