/*
 * Holds the fixed tables that EmulatorDetector matches against: boolean results of Build field
 * tests, file and socket paths, and package names. It also holds further private tables and a
 * small type that pairs a name with a value. Entry order matters, because the detector logs the
 * index of the entry that matched.
 */
package com.rsa.mobilesdk.sdk;

import android.os.Build;

public class EmulatorIndicators {
	/**
	 * Each entry is worked out once, when the class is first loaded, from the platform Build
	 * fields, and later reads return those stored results. Each test checks its field for null
	 * first, and an entry's position is the index that checkBuildProperties logs.
	 */
	public static final Boolean[] emulatorChecks = new Boolean[] {
            Build.FINGERPRINT != null && Build.FINGERPRINT.contains("generic"),
            Build.FINGERPRINT != null && Build.FINGERPRINT.startsWith("unknown"),
            Build.MODEL != null && Build.MODEL.contains("google_sdk"),
            Build.MODEL != null && Build.MODEL.toLowerCase().contains("droid4x"),
            Build.MODEL != null && Build.MODEL.contains("Emulator"),
            Build.MODEL != null && Build.MODEL.contains("Android SDK built for x86"),
            Build.MANUFACTURER != null && Build.MANUFACTURER.contains("Genymotion"),
            Build.HARDWARE != null && Build.HARDWARE.equals("goldfish"),
            Build.HARDWARE != null && Build.HARDWARE.equals("vbox86"),
            Build.PRODUCT != null && Build.PRODUCT.equals("sdk"),
            Build.PRODUCT != null && Build.PRODUCT.equals("google_sdk"),
            Build.PRODUCT != null && Build.PRODUCT.equals("sdk_x86"),
            Build.PRODUCT != null && Build.PRODUCT.equals("vbox86p"),
            Build.BOARD != null && Build.BOARD.toLowerCase().contains("nox"),
            Build.BOOTLOADER != null && Build.BOOTLOADER.toLowerCase().contains("nox"),
            Build.HARDWARE != null && Build.HARDWARE.toLowerCase().contains("nox"),
            Build.HARDWARE != null && Build.HARDWARE.contains("vbox86"),
            Build.PRODUCT != null && Build.PRODUCT.toLowerCase().contains("nox"),
            Build.SERIAL != null && Build.SERIAL.toLowerCase().contains("nox"),
            Build.DEVICE != null && Build.DEVICE.contains("vbox86p"),
            Build.BRAND != null && Build.BRAND.startsWith("generic") && Build.DEVICE != null && Build.DEVICE.startsWith("generic"),
            Build.PRODUCT != null && Build.PRODUCT.equals("google_sdk")
	};

	/**
	 * checkFiles tests these absolute paths for existence in order and logs the index of the first
	 * one present.
	 */
	public static final String[] qemuDevicePaths = new String[]
        {
                "/dev/qemu_pipe", "/dev/socket/baseband_genyd", "/dev/socket/genyd",
                "/dev/socket/qemud", "/sys/qemu_trace", "/system/lib/libc_malloc_debug_qemu.so",
                "/dev/bst_gps", "/dev/bst_time", "/dev/socket/bstfolderd",
                "/system/lib/libbstfolder_jni.so"
	};

    /**
     * checkInstalledPackages looks up each of these package names for a launchable activity and
     * logs the index of the first match.
     */
    public static final String[] emulatorPackages = new String[]
            {
                    "com.google.android.launcher.layouts.genymotion", "com.bluestacks",
                    "com.bignox.app", "com.bluestacks.appmart", "com.bignox.app", "com.vphone.launcher"
            };

    /**
     * Private tables like this one can be read only from inside this class.
     */
    private static final String[] emulatorSerials = new String[]
            {
                    "15555215554","15555215556","15555215558","15555215560","15555215562",
                    "15555215564","15555215566","15555215568","15555215570",
                    "15555215572","15555215574","15555215576","15555215578",
                    "15555215580","15555215582","15555215584"
            };

    private static final String[] emulatorDeviceIds = new String[]
            {
                    "000000000000000",
                    "e21833235b6eef10",
                    "012345678912345"
            };

    private static final String[] emulatorSubscriberIds = new String[]
            {
                    "310260000000000"
            };

	/**
	 * These are checked right after qemuDevicePaths, which already lists both paths, so a device
	 * with either one is reported through the earlier table and its code.
	 */
	public static final String[] genymotionSockets = new String[]
            {
                    "/dev/socket/genyd","/dev/socket/baseband_genyd"
            };

	/**
	 * A single-entry table; the same value is also tested directly against Build.HARDWARE in
	 * emulatorChecks.
	 */
	public static final String[] goldfishHardware = new String[]
            {
                    "goldfish"
            };

	private static final String[] x86FilePaths = new String[]
            {
                    "ueventd.android_x86.rc", "x86.prop", "ueventd.ttVM_x86.rc",
                    "init.ttVM_x86.rc", "fstab.ttVM_x86", "fstab.vbox86",
                    "init.vbox86.rc", "ueventd.vbox86.rc"
            };

    /**
     * Bare file names with no directory part; java.io.File resolves them against the process's
     * current working directory when checkFiles tests whether they exist.
     */
    public static final String[] andyFiles = new String[]
            {
                    "fstab.andy", "ueventd.andy.rc"
            };

    /**
     * Checked last by checkFiles, after andyFiles, and resolved the same way as relative names.
     */
    public static final String[] noxFiles = new String[]
            {
                    "fstab.nox", "init.nox.rc", "ueventd.nox.rc"
            };

    /**
     * Pairs of system property name and value; the entries with a null second argument carry only
     * a name.
     */
    private static final SystemProperty[] emulatorProperties = new SystemProperty[]
            {
                    new SystemProperty("init.svc.qemud", null),
                    new SystemProperty("init.svc.qemu-props", null),
                    new SystemProperty("qemu.hw.mainkeys", null),
                    new SystemProperty("qemu.sf.fake_camera", null),
                    new SystemProperty("qemu.sf.lcd_density", null),
                    new SystemProperty("ro.bootloader", "unknown"),
                    new SystemProperty("ro.bootmode", "unknown"),
                    new SystemProperty("ro.hardware", "goldfish"),
                    new SystemProperty("ro.kernel.android.qemud", null),
                    new SystemProperty("ro.kernel.qemu.gles", null),
                    new SystemProperty("ro.kernel.qemu", "1"),
                    new SystemProperty("ro.product.device", "generic"),
                    new SystemProperty("ro.product.model", "sdk"),
                    new SystemProperty("ro.product.name", "sdk"),
                    new SystemProperty("ro.serialno", null)
            };

    /**
     * A plain holder that pairs a property name with the value given for it; both fields are
     * public and can be changed after construction.
     */
    static class SystemProperty {
        public String propertyName;
        public String expectedValue;

        public SystemProperty(String propertyName, String expectedValue) {
            this.propertyName = propertyName;
            this.expectedValue = expectedValue;
        }
    }
}
