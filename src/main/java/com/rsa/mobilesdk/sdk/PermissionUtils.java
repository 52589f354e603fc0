/*
 * Static helpers that report, each as a plain boolean, whether the host app holds given Android
 * permissions or whether the device declares fingerprint hardware. None of them requests a
 * permission; they only read the current grant state.
 */
package com.rsa.mobilesdk.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.Objects;

public class PermissionUtils {
  /**
   * The private constructor keeps the class from being instantiated.
   */
  private PermissionUtils() {}

  public static boolean hasBluetoothConnect(Context context) {
    // A null context fails here with a NullPointerException carrying this message, before
    // ContextCompat is reached; the other ContextCompat-based checks do the same.
    Objects.requireNonNull(context, "Context should not be null");
    return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
        == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean hasQueryAllPackages(Context context) {
    Objects.requireNonNull(context, "Context should not be null");
    return ContextCompat.checkSelfPermission(context, Manifest.permission.QUERY_ALL_PACKAGES)
            == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean hasReadPhoneState(Context context) {
    Objects.requireNonNull(context, "Context should not be null");
    return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
        == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean hasReadPhoneNumbers(Context context) {
    Objects.requireNonNull(context, "Context should not be null");
    return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS)
        == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean hasLocationPermission(Context context) {
    Objects.requireNonNull(context, "Context should not be null");
    // Either grant is enough: an app holding only coarse location still gets true.
    return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED);
  }

  // Check if USE_FINGERPRINT or USE_BIOMETRIC permissions are granted
  public static boolean hasBiometricPermissions(Context context) {
    // Unlike the checks above, there is no null guard, so a null context throws from
    // getPackageManager. The permissions are checked against the app's own package name through
    // PackageManager rather than ContextCompat.
    PackageManager packageManager = context.getPackageManager();
    int fingerprintPermission = packageManager.checkPermission(Manifest.permission.USE_FINGERPRINT, context.getPackageName());
    int biometricPermission = packageManager.checkPermission(Manifest.permission.USE_BIOMETRIC, context.getPackageName());
    // Either permission alone gives true.
    return (fingerprintPermission == PackageManager.PERMISSION_GRANTED) || (biometricPermission == PackageManager.PERMISSION_GRANTED);
  }

  // Check if the device has fingerprint hardware available
  public static boolean isBiometricHardwareAvailable(Context context) {
    PackageManager packageManager = context.getPackageManager();
    // Reports only whether the system declares the fingerprint feature; it checks neither
    // permissions nor whether any fingerprint is enrolled.
    return packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
  }
}
