/*
 * Detects changes in biometric enrollment by keeping an AES key in the Android Keystore that is
 * set to be invalidated when a new biometric is enrolled. isBiometricChanged tries to use the key:
 * success means VALID, while a missing key, an invalidated key or any other failure calls
 * createNewBiometricKey and reports INVALIDATED or ERROR. Each key generation records in shared
 * preferences whether it succeeded, and credentialType and isKeystatus read that flag back. When
 * biometric permissions are held, generation also stores the current enrolled-fingerprint count
 * through FingerprintSaver, which FingerprintVerifier later compares against.
 */
package com.rsa.mobilesdk.sdk.biometricDetection;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import com.rsa.mobilesdk.sdk.PermissionUtils;
import com.rsa.mobilesdk.sdk.RsaLogger;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class AndroidBiometricManager implements BiometricInterface {
    private static final String PREFS_NAME = "BiometricPrefs";
    private static final String KEY_HAS_FINGERPRINT = "hasFingerprint";
    /**
     * The check and the generator use the same alias, so the check always looks for the key the
     * generator last wrote.
     */
    private final String keyName = "key_alias";
    private final Context context;

    public AndroidBiometricManager(Context context) {
        this.context = context;
    }

    @Override
    public BiometricStatus isBiometricChanged() {
        try {
            // Step 1: Access the Android Keystore
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android Keystore must be loaded, with a null parameter, before its entries can
            // be read.
            keyStore.load(null);

            // Step 2: Get the key entry by alias
            SecretKey secretKey = (SecretKey) keyStore.getKey(keyName, null);

            // Step 3: If key exists, check if it's valid
            if (secretKey != null) {
                // Attempt to initialize cipher to test if key is valid
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // If enrollment changed since the key was made, this call throws
                // KeyPermanentlyInvalidatedException, which is handled below.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);  // Test with encrypt mode (non-destructive)

                // No exception means the key is valid and hasn't been invalidated
                RsaLogger.e("KeyCheck", "Key is valid");
                return BiometricStatus.VALID;
            } else {
                // A missing key, as on first use, is also reported as INVALIDATED after a new key
                // is made. Callers cannot tell a first run from an enrollment change by the status
                // alone.
                RsaLogger.e("KeyCheck", "Key is invalidated or not found");
                createNewBiometricKey();
                return  BiometricStatus.INVALIDATED;
            }
        } catch (KeyPermanentlyInvalidatedException e) {
            // Key has been invalidated due to changes in biometric data
            createNewBiometricKey();
            return  BiometricStatus.INVALIDATED;
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
            createNewBiometricKey();
            return BiometricStatus.ERROR;  // Return error on exception
        } catch (UnrecoverableKeyException e) {
            createNewBiometricKey();
            return BiometricStatus.ERROR;  // Return error if unable to recover the key
        } catch (KeyStoreException e) {
            e.printStackTrace();
            createNewBiometricKey();
            return  BiometricStatus.ERROR;
        } catch (Exception e) {
            createNewBiometricKey();
            return BiometricStatus.ERROR;
        }
    }

    @Override
    public void createNewBiometricKey() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
            // The key requires user authentication and is bound to the current biometric
            // enrollment, which is what makes the later cipher check fail after a change.
            keyGenerator.init(
                    new KeyGenParameterSpec.Builder(
                            keyName,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .setUserAuthenticationRequired(true)

                            .setInvalidatedByBiometricEnrollment(true)  // Key invalidated when biometric data changes

                            .build());

            keyGenerator.generateKey();
            // Records that key generation succeeded. credentialType reports FINGERPRINT from this
            // flag.
            saveFingerprintStatus(true);
            // Without biometric permissions no fingerprint count is stored, so any count saved
            // earlier is left unchanged.
            if (PermissionUtils.hasBiometricPermissions(this.context)) {
                FingerprintManagerWrapper fingerprintManagerWrapper = new FingerprintManagerWrapper(this.context);
                FingerprintInfoRetriever fingerprintInfoRetriever = new FingerprintInfoRetriever(fingerprintManagerWrapper);
                FingerprintService fingerprintService = new FingerprintService(this.context);
                FingerprintSaver fingerprintSaver = new FingerprintSaver(fingerprintService);
                // Save enrolled fingerprint count
                fingerprintSaver.saveEnrolledFingerprints(fingerprintInfoRetriever, this.context);
            }
            RsaLogger.e("Key_Status", "Key generation created: "); }
        catch (Exception e) {
            // Marks generation as failed so credentialType returns NOPIN. The fingerprint count is
            // still refreshed when permissions allow.
            saveFingerprintStatus(false);
            if (PermissionUtils.hasBiometricPermissions(this.context)) {
                FingerprintManagerWrapper fingerprintManagerWrapper = new FingerprintManagerWrapper(this.context);
                FingerprintInfoRetriever fingerprintInfoRetriever = new FingerprintInfoRetriever(fingerprintManagerWrapper);
                FingerprintService fingerprintService = new FingerprintService(this.context);
                FingerprintSaver fingerprintSaver = new FingerprintSaver(fingerprintService);
                // Save enrolled fingerprint count
                fingerprintSaver.saveEnrolledFingerprints(fingerprintInfoRetriever, this.context);
            }
            RsaLogger.e("Key_Status", "Key generation failed: " + e.getMessage());}
    }

    @Override
    public BiometricType credentialType() {
        boolean hasFingerprint = getFingerprintStatus();
        RsaLogger.e("type_biometric", "Checking biometric type, hasFingerprint: " + hasFingerprint);
        if (hasFingerprint) {
            return BiometricType.FINGERPRINT;
        }else{
            return BiometricType.NOPIN;
        }
    }

    @Override
    public boolean isKeystatus() {
        boolean hasFingerprint = getFingerprintStatus();
        RsaLogger.e("type_biometric", "Checking biometric type, hasFingerprint: " + hasFingerprint);
        if (hasFingerprint) {
            return true;
        }else{
            return false;
        }
    }
    private void saveFingerprintStatus(boolean hasFingerprint) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_HAS_FINGERPRINT, hasFingerprint);
        // apply() writes to disk asynchronously, but reads through the same preferences see the
        // new value at once.
        editor.apply();
    }

    private boolean getFingerprintStatus() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_HAS_FINGERPRINT, false);  // Default to false
    }

    /**
     * Public counterpart of getFingerprintStatus, reading the same preference with the same
     * default.
     */
    public boolean getkeyStatus() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_HAS_FINGERPRINT, false);  // Default to false
    }
}
