package com.rsa.mobilesdk.sdk;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class RootDetectProperties {
    private static final String TAG = "RootDetectProperties";

    /**
     * Checks if the device might be rooted based on system properties.
     * @return true if any property indicating a possible root is found.
     */
    public static boolean isRootPresentwithproetirs() {
        return getBootloaderStatus() || isTestKeysEnable() ||isDeviceSecure()|| isBuildSignedWithTestKeys() ||
                isBootloaderLocked() ||isFingerTestKeys() ||isBootloaderUnlocked() ||isBootloaderOEMUnlocked()
                ||isbootmode();
    }

    /**
     * Checks if the ro.build.tags contains "test-keys".
     * This is a strong indicator of a non-standard build.
     * @return true if it might be rooted, false otherwise.
     */
    public static boolean isTestKeysEnable() {
        String buildTags = android.os.Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            RsaLogger.log(TAG, "Device might be rooted: test-keys found in ro.build.tags");
            return true;
        }
        RsaLogger.log(TAG, "Device is not rooted based on ro.build.tags");
        return false;
    }

    /**
     * A helper method to safely get system properties.
     * @param key The system property key.
     * @return The property value, or null if it cannot be read.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            java.lang.reflect.Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            return (String) getMethod.invoke(systemPropertiesClass, key);
        } catch (Exception e) {
            RsaLogger.log(TAG, "Error reading system property: " + e.getMessage());
            return null;
        }
    }

    /**
     * Checks the verified boot state.
     * An "orange" state suggests an unlocked bootloader, which might indicate root.
     * @return true if it might be rooted (bootloader unlocked), false otherwise.
     */
    public static boolean getBootloaderStatus() {
        try {
            String verifiedbootstate = getSystemProperty("ro.boot.verifiedbootstate");
            if ("orange".equals(verifiedbootstate)) {  // Bootloader is unlocked
                return true;  // Device might be rooted
            } else if ("green".equals(verifiedbootstate)) {
                return false;
            } else if ("verified".equals(verifiedbootstate)) {
                return false;
            }
        } catch (Exception e) {
            RsaLogger.log(TAG, "Error checking bootloader status: " + e.getMessage());
        }
        return false;
    }

    /**
     * Checks the secure flag property.
     * If ro.secure is 0, the device might have root access.
     * @return true if it might be rooted, false otherwise.
     */
    public static boolean isDeviceSecure() {
        String secure = getSystemProperty("ro.secure");
        android.util.Log.d("RootCheck", "ro.secure: " + secure);

        if ("0".equals(secure)) {  // ro.secure = 0 suggests that the device is not secure
            return true;  // Device might be rooted
        }
        return false;
    }

    public static boolean isBuildSignedWithTestKeys() {
        String tags = getSystemPropertyFromGetprop("ro.build.tags");
        android.util.Log.d("RootCheck", "ro.build.tags: " + tags);

        return tags != null && tags.contains("test-keys");
    }

    private static String getSystemPropertyFromGetprop(String key) {
        String value = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop " + key);
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            value = bufferedReader.readLine();
            bufferedReader.close();
            process.destroy();
        } catch (Exception e) {
            android.util.Log.e("RootDetection", "Failed to read system property: " + key, e);
        }
        return value;
    }


    public static boolean isBootloaderLocked() {
        String locked = getSystemProperty("ro.boot.flash.locked");
        android.util.Log.d("RootCheck", "ro.boot.flash.locked: " + locked);
        if ("0".equals(locked)) {  // 0 means the bootloader is unlocked
            return true;
        }
        return false;
    }

    public static boolean isBootloaderUnlocked() {
        String locked = getSystemProperty("ro.bootloader");
        return "unlocked".equalsIgnoreCase(locked);
    }

    public static boolean isBootloaderOEMUnlocked() {
        String oemUnlockAllowed = getSystemProperty("sys.oem_unlock_allowed");
        return "1".equalsIgnoreCase(oemUnlockAllowed);
    }
    //device boot mode for rooted devices
    public static boolean isbootmode() {
        String locked = getSystemProperty("ro.bootmode");
        return "fastboot".equalsIgnoreCase(locked);
    }


    public static boolean isFingerTestKeys() {
        String fingerprint = getSystemProperty("ro.build.fingerprint");
        if (fingerprint != null && fingerprint.contains("test-keys")) {
            return true; // Device may be rooted with test-keys
        }
        return false;
    }



    public static boolean isDevicebootloaderstatus() {
              if(getBootloaderCmd().contains("device unlocked: true")){
                System.out.println("true");
                  return true;
              }
              else{
                  System.out.println("false");
                  return false;
              }

    }
    public static String getBootloaderCmd() {
        StringBuilder result = new StringBuilder();
        Process process;
        try {
            // Execute the command
            process = Runtime.getRuntime().exec("fastboot oem device-info");

            // Use a reader to get the output
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            // Read the output line by line
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line).append("\n");
            }

            // Wait for the process to complete
            process.waitFor();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.toString();
    }


}
