package com.rsa.mobilesdk.sdk;

/**
 * What RootDetector looks for: root managers, apps that need or hide root, su locations and the
 * mounts that must not be writable.
 */
final class DetectionConstants {
    /** Root managers. */
    static final String[] ROOT_PACKAGE_LIST_1 = {
            "com.noshufou.android.su", "com.noshufou.android.su.elite", "eu.chainfire.supersu",
            "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su",
            "com.topjohnwu.magisk", "me.weishu.kernelsu"
    };

    /** Apps that only work with root. */
    static final String[] ROOT_PACKAGE_LIST_2 = {
            "com.koushikdutta.rommanager", "com.koushikdutta.rommanager.license",
            "com.dimonvideo.luckypatcher", "com.chelpus.lackypatch", "com.ramdroid.appquarantine",
            "com.ramdroid.appquarantinepro"
    };

    /** Apps that hide root or hook other apps. */
    static final String[] ROOT_PACKAGE_LIST_3 = {
            "com.devadvance.rootcloak", "com.devadvance.rootcloakplus", "de.robv.android.xposed.installer",
            "com.saurik.substrate", "com.zachspong.temprootremovejb", "com.amphoras.hidemyroot",
            "com.amphoras.hidemyrootadfree", "com.formyhm.hiderootPremium", "com.formyhm.hideroot"
    };

    /** Directories that a su or magisk binary is put in; each ends with "/". */
    static final String[] SU_DIRECTORIES = {
            "/data/local/", "/data/local/bin/", "/data/local/xbin/", "/sbin/", "/su/bin/",
            "/system/bin/", "/system/bin/.ext/", "/system/bin/failsafe/", "/system/sd/xbin/",
            "/system/usr/we-need-root/", "/system/xbin/", "/cache/", "/data/", "/dev/"
    };

    /** Root manager apps installed in /system/app/. */
    static final String[] SYSTEM_APPS = {
            "Superuser.apk", "SuperSU.apk", "superuser.apk", "Superuser", "SuperSU"
    };

    /** su binaries. */
    static final String[] SU_FILES = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/data/local/su",
            "/data/local/bin/su", "/data/local/xbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/system/xbin/daemonsu"
    };

    /** System mounts that are read-only on a device that is not rooted. */
    static final String[] MOUNT_POINTS = {
            "/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sbin", "/etc"
    };

    private DetectionConstants() {
    }
}
