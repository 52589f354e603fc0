/*
 * Gathers device, telephony, network and locale details into one shared DeviceInfo, which is then
 * turned into a payload or sent. The Builder holds the settings, and build() passes it to the
 * private constructor. The constructor copies the settings, creates a DeviceInfo carrying the
 * encryption values, starts the phone-state and app helpers, and runs the collection steps that
 * the mode selects. Root detection and the harmful-apps check start only when Google Play services
 * are available, and their listeners write results back into the same DeviceInfo later. After
 * releaseResources, getPayload and collect throw IllegalStateException because deviceInfo is null.
 */
package com.rsa.mobilesdk.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.rsa.mobilesdk.sdk.verifyapps.IVerifyApps;
import com.rsa.mobilesdk.sdk.verifyapps.VerifyAppsApi;
import com.rsa.mobilesdk.sdk.verifyapps.VerifyAppsInternal;

import org.json.JSONException;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Collects device information into a {@link DeviceInfo}. It is not possible for the client to use the 'new' operator to create an
 * instance. A Builder instance must be used, with which properties of the object can be defined.
 */
public class DeviceDataCollector {

    /**
     * Builder for {@link DeviceDataCollector}.
     */
    public static class Builder {
        /**
         * Defaults to 0, which collects only the basics; values other than 0, 1 and 2 collect
         * nothing in collectByMode.
         */
        private int mode = 0;
        private int probePort;
        private int probeLimit;
        private int probeInterval;
        private int probeRetries;
        private int probeTimeout;
        private boolean strictRootCheck;
        private String appVersion;
        private boolean emulatorCheckEnabled = false;
        private String buildTag;
        private boolean encrypted = false;
        private String key;
        private String keySalt;
        private int keyIndex;
        /**
         * Passed only to PhoneStateTracker and DeviceInfoTask; the collector keeps no copy of its
         * own.
         */
        private boolean strictMode = false;
        private boolean hashPhoneNumber;
        private String packageName;
        private String deviceSignature;
        private boolean rootDetectionEnabled;
        private int maxWifiNetworks;
        private int maxCellTowers;
        private String encryptionIv;
        private String screenSize;
        private boolean verifyAppsEnabled;

        /**
         * Setters are package-private and return the same Builder for chaining; only build() is
         * public.
         */
        Builder setVerifyAppsEnabled(boolean verifyAppsEnabled) {
            this.verifyAppsEnabled = verifyAppsEnabled;
            return this;
        }

        Builder setScreenSize(String screenSize) {
            this.screenSize = screenSize;
            return this;
        }

        Builder setEncryptionIv(String encryptionIv) {
            this.encryptionIv = encryptionIv;
            return this;
        }

        Builder setMaxCellTowers(int maxCellTowers) {
            this.maxCellTowers = maxCellTowers;
            return this;
        }
        Builder setMaxWifiNetworks(int maxWifiNetworks) {
            this.maxWifiNetworks = maxWifiNetworks;
            return this;
        }
        /**
         * Selects the branch in collectByMode; 2 is the only mode that uses the probe, Wi-Fi and
         * cell settings.
         */
        Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        Builder setBuildTag(String buildTag) {
            this.buildTag = buildTag;
            return this;
        }

        Builder setStrictRootCheck(boolean strictRootCheck) {
            this.strictRootCheck = strictRootCheck;
            return this;
        }

        Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        Builder setRootDetectionEnabled(boolean rootDetectionEnabled) {
            this.rootDetectionEnabled = rootDetectionEnabled;
            return this;
        }

        Builder setDeviceSignature(String deviceSignature) {
            this.deviceSignature = deviceSignature;
            return this;
        }

        Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        Builder setEmulatorCheckEnabled(boolean emulatorCheckEnabled) {
            this.emulatorCheckEnabled = emulatorCheckEnabled;
            return this;
        }

         /**
          * The key, key index, salt, IV and encrypted flag are not used by the collector itself;
          * they are copied straight onto the new DeviceInfo.
          */
         Builder setKey(String key) {
            this.key = key;
            return this;
        }

        Builder setKeyIndex(int keyIndex) {
            this.keyIndex = keyIndex;
            return this;
        }

        Builder setKeySalt(String keySalt) {
            this.keySalt = keySalt;
            return this;
        }

        Builder setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        Builder setStrictMode(boolean strictMode) {
            this.strictMode = strictMode;
            return this;
        }

        /**
         * When true, getPhoneNumber returns the SHA-256 of the number as 64 uppercase hex
         * characters instead of the number itself.
         */
        Builder setHashPhoneNumber(boolean hashPhoneNumber) {
            this.hashPhoneNumber = hashPhoneNumber;
            return this;
        }

        /**
         * Build a DeviceDataCollector instance with the given values.
         * @return A DeviceDataCollector instance
         */
        public DeviceDataCollector build(final Context context, final boolean sync) {
            // Collection begins inside the constructor, so this call already starts trackers and
            // reads identifiers. Values are copied from the Builder, so changing the Builder
            // afterwards does not affect the returned instance.
            return new DeviceDataCollector(context, this, sync);
        }

        /**
         * The probe settings are passed unchanged to CellProber.startProbing, which runs only in
         * mode 2.
         */
        Builder setProbePort(int probePort) {
            this.probePort = probePort;
            return this;
        }

        Builder setProbeLimit(int probeLimit) {
            this.probeLimit = probeLimit;
            return this;
        }

        Builder setProbeInterval(int probeInterval) {
            this.probeInterval = probeInterval;
            return this;
        }

        Builder setProbeRetries(int probeRetries) {
            this.probeRetries = probeRetries;
            return this;
        }

        Builder setProbeTimeout(int probeTimeout) {
            this.probeTimeout = probeTimeout;
            return this;
        }

    }

    private final TelephonyManager telephonyManager;
    private Context context;
    /**
     * Volatile because the verify-apps listeners read it from callbacks, while releaseResources
     * may set it to null.
     */
    private volatile DeviceInfo deviceInfo;
    private final int mode;
    private final boolean hashPhoneNumber;
    /**
     * The helper references are owned by this instance; releaseResources stops each one and clears
     * it.
     */
    private PhoneStateTracker phoneStateTracker;
    private RootDetector rootDetector;
    private DeviceInfoTask appCollector;
    private IVerifyApps verifyApps;
    private String appVersion;
    private boolean strictRootCheck;
    private String buildTag;
    private String packageName;
    private final boolean rootDetectionEnabled;
    private final boolean verifyAppsEnabled;
    /**
     * Created lazily by probeCells, so it stays null unless mode 2 ran.
     */
    private CellProber cellProber;
    /**
     * Passed to PhoneStateTracker, DeviceInfoTask and RootDetector as their sync flag.
     */
    private boolean synchronous;
    private final String deviceSignature;
    private boolean emulatorCheckEnabled;
    private final int probeRetries;
    private final int probeTimeout;
    private final int probePort;
    private final int probeLimit;
    private final int probeInterval;
    private final int maxCellTowers;
    private final int maxWifiNetworks;
    private final String screenSize;

    /**
     * Uppercase digits, so toHex output is uppercase, unlike the lowercase MAC text built in
     * getWifiMacAddress.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private DeviceDataCollector(final Context context, Builder builder, final boolean sync) {
        releaseResources();

        this.context = context;
        mode = builder.mode;
        synchronous = sync;
        rootDetectionEnabled = builder.rootDetectionEnabled;
        verifyAppsEnabled = builder.verifyAppsEnabled;
        deviceSignature = builder.deviceSignature;
        appVersion = builder.appVersion;
        buildTag = builder.buildTag;
        strictRootCheck = builder.strictRootCheck;
        packageName = builder.packageName;
        hashPhoneNumber = builder.hashPhoneNumber;
        emulatorCheckEnabled = builder.emulatorCheckEnabled;
        maxCellTowers = builder.maxCellTowers;
        maxWifiNetworks = builder.maxWifiNetworks;
        screenSize = builder.screenSize;
        probeTimeout = builder.probeTimeout;
        probeRetries = builder.probeRetries;
        probePort = builder.probePort;
        probeInterval = builder.probeInterval;
        probeLimit = builder.probeLimit;
        // Taken from the application context. Every telephony getter below uses this same
        // instance.
        telephonyManager = (TelephonyManager) this.context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Created before the helpers, because the trackers, the root detector and the listeners
        // all write into this one object.
        deviceInfo = new DeviceInfo(mode);
        deviceInfo.encrypted = builder.encrypted;
        deviceInfo.encryptionKey = builder.key;
        deviceInfo.keyIndex = builder.keyIndex;
        deviceInfo.keySalt = builder.keySalt;
        deviceInfo.encryptionIv = builder.encryptionIv;

        // Both helpers receive the same DeviceInfo, plus the sync and strict flags from the
        // Builder.
        phoneStateTracker = new PhoneStateTracker(this.context, sync, builder.strictMode, deviceInfo);
        appCollector = new DeviceInfoTask(this.context, deviceInfo, sync, builder.strictMode);

        // Must run last, because the collection steps read the fields and helpers assigned above.
        collectByMode(mode);
    }

    private String timeZoneOffset() {
        // The Calendar only supplies the current instant in milliseconds; the offset is that of
        // the default time zone at that moment, so daylight saving time is included.
        long offset = TimeZone.getDefault().getOffset(Calendar.getInstance(
                TimeZone.getTimeZone("GMT"),
                Locale.getDefault()
        ).getTime().getTime());
        // Converts milliseconds to hours as a double. For example, 19,800,000 ms gives "5.5", and
        // -18,000,000 ms gives "-5.0".
        double offsetInHours = (double) offset / (60 * 60 * 1000);
        return String.valueOf(offsetInHours);
    }

    private static String toHex(byte[] bytes) {
        // Each byte becomes two characters, so 32 digest bytes give 64 characters.
        final char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns the signed byte into 0–255. Without it, a negative byte
            // shifted with >>> would produce a huge index. For example, byte -1 gives v = 255, and
            // both nibbles are 15, which gives "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    private void collectBasics() {
        // start initial detections
        startDetections();

        appCollector.start();

        deviceInfo.timestamp = new Date();
        deviceInfo.timeZone = timeZoneOffset();
        deviceInfo.hardwareId = getDeviceIdentifier();
        deviceInfo.simId = getSubscriberId();
        deviceInfo.phoneNumber = getPhoneNumber();
        // The applicationKey field receives the SIM serial from DeviceIdProvider.
        deviceInfo.applicationKey = getSimSerial();
    }

    private void collectDeviceInfo() {
        deviceInfo.deviceModel = getModel();
        deviceInfo.multitaskingSupported = isSupported();
        deviceInfo.deviceName = getDeviceName();
        deviceInfo.deviceSystemName = getSystemName();
        deviceInfo.deviceSystemVersion = getSystemVersion();
        // The screen size is not measured here; it is the value given to the Builder.
        deviceInfo.screenSize = screenSize;
        deviceInfo.languages = getLanguage();
        deviceInfo.wifiMacAddress = getWifiMacAddress();
        deviceInfo.osId = getAndroidId();
    }

    // 0 collects the basics, 1 adds device details, 2 also probes cell and wifi data
    private void collectByMode(int mode) {
        // Modes build on each other: mode 2 repeats mode 1's steps before probing, and mode 1
        // repeats mode 0's.
        switch (mode) {
            case 2:
                collectBasics();
                collectDeviceInfo();
                probeCells();
                break;
            case 1:
                collectBasics();
                collectDeviceInfo();
                break;
            case 0:
                collectBasics();
                break;
            // An unknown mode leaves DeviceInfo with only its encryption settings, and no trackers
            // are started.
            default:
        }
    }

    private void probeCells() {
        // Kept in a field so that releaseResources can stop probing.
        if(cellProber == null) {
            cellProber = new CellProber();
        }
        // The completion callback does nothing, so nothing here waits for probing; the Wi-Fi and
        // cell fields below are read right away.
        cellProber.startProbing(context,
                probeTimeout,
                probeRetries,
                probePort,
                probeInterval,
                probeLimit,
                deviceInfo.geoLocation,
                new CellProber.ProbeCallback() {
                    @Override
                    public void onProbingFinished() {
                    }
                }
        );
        // Updates deviceInfo.wifiNetwork in place and ignores the returned string; nothing happens
        // if that field is null.
        updateWifiInfo(deviceInfo.wifiNetwork);
        deviceInfo.mobileCountryCode = getMcc();
        deviceInfo.mobileNetworkCode = getMnc();
        deviceInfo.cellTowerId = getCellId();
        deviceInfo.locationAreaCode = getLac();
    }

    private void startDetections() {
        // Phone-state tracking starts whether or not Play services are present.
        phoneStateTracker.startTracking();

        try {
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            // Root detection and the verify-apps check run only when Play services report SUCCESS;
            // otherwise neither starts and their DeviceInfo fields are left untouched.
            if (availability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                if (rootDetectionEnabled) {
                    rootDetector = new RootDetector(context, synchronous, strictRootCheck, deviceInfo);
                    rootDetector.startDetection();
                }
                if (verifyAppsEnabled) {
                    verifyApps = VerifyAppsInternal.getInstance(context);
                    // The result arrives later through verifyAppsEnabledListener, which may go on
                    // to request the harmful-apps list.
                    verifyApps.isVerifyAppsEnabled(verifyAppsEnabledListener);
                }

            } else {
                Logger.log("CollectDeviceData",
                        "Either UseSafetyNet" +
                                " flag is not enabled/Play service is not available" +
                                "while detecting root.");
            }
        } catch (Throwable ex) {
            // Catching Throwable also covers errors such as a missing Play services class, so the
            // constructor continues even when the library is absent.
            Logger.log("CollectDeviceData", "Missing required fields / missing SafetyNet dependency");
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String getDeviceIdentifier() {
        // There are three paths. From Android Q on, DeviceIdProvider decides. Below Q, with
        // READ_PHONE_STATE granted, the IMEI is used, falling back to the MEID on O and later, or
        // the legacy device ID on older versions. Otherwise the result is UNCOLLECTED.
        String deviceId;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deviceId = DeviceIdProvider.getDeviceId(context);
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    deviceId = telephonyManager.getImei();
                    if (deviceId == null) {
                        deviceId = telephonyManager.getMeid();
                    }
                } else {
                    deviceId = telephonyManager.getDeviceId();
                }
            } else {
                deviceId = MobileAPI.UNCOLLECTED;
            }
        } catch (SecurityException | NullPointerException ex) {
            deviceId = MobileAPI.UNCOLLECTED;
            Log.e("CollectDeviceData", ex.toString());
        }
        return deviceId;
    }

    @SuppressLint("HardwareIds")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String getPhoneNumber() {
        String strReturn;
        try {

            strReturn = telephonyManager.getLine1Number();
            // Null or empty numbers are returned as they are, even when hashing is on.
            if((strReturn != null) && (!strReturn.equals("")) && ((hashPhoneNumber))) {
                try {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    // The number is hashed as UTF-8 bytes and then hex-encoded by toHex.
                    byte[] bytes = strReturn.getBytes(StandardCharsets.UTF_8);
                    strReturn = toHex(digest.digest(bytes));
                } catch (NoSuchAlgorithmException e) {
                    Log.e("CollectDeviceData", "Unable to hash the phone number");
                    // A hashing failure returns null, while a SecurityException returns
                    // UNCOLLECTED; callers can tell the two cases apart.
                    strReturn = null;
                }

            }
        } catch (SecurityException ex) {
            strReturn = MobileAPI.UNCOLLECTED;
            Log.e("CollectDeviceData", ex.toString());
        }
        return strReturn;
    }

    private String getSimSerial(){
        // Delegated entirely to DeviceIdProvider.
        return DeviceIdProvider.getSimSerial(context);

    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String getSubscriberId() {
        String strReturn;
        try {
            // Only SecurityException is caught; the platform may return null, and that is passed
            // through.
            strReturn = telephonyManager.getSubscriberId();
        } catch (SecurityException ex) {
            strReturn = MobileAPI.UNCOLLECTED;
            Log.e("CollectDeviceData", ex.toString());
        }
        return strReturn;
    }

    @SuppressLint({"HardwareIds"})
    String getWifiMacAddress() {
        String mac;
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            // On failure the method returns UNCOLLECTED; otherwise it may return null when no
            // usable address is found.
            String address = info.getMacAddress();

            // "02:00:00:00:00:00" is the fixed value that newer Android versions return in place
            // of the real address, so it is treated like a missing value and the interfaces are
            // checked instead.
            if (address == null || address.length() == 0 || address.equals("02:00:00:00:00:00")) {
                address = null;
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                if (interfaces != null) {
                    for (NetworkInterface nif : Collections.list(interfaces)) {
                        // Only the interface named wlan0 (in any case) counts; the first match
                        // ends the loop.
                        if (!nif.getName().equalsIgnoreCase("wlan0"))
                            continue;

                        byte[] macBytes = nif.getHardwareAddress();

                        // An interface without a hardware address ends the search with null.
                        if (macBytes == null) {
                            address = null;
                            break;
                        }

                        StringBuilder macText = new StringBuilder();
                        for (byte b : macBytes) {
                            // Octets are zero-padded. For example, bytes 0x0a and 0x1b join as
                            // "0a:1b".
                            macText.append(String.format("%02x", b & 0xFF) + ":");
                        }

                        if (macText.length() > 0) {
                            // Drops the trailing colon. Six bytes give 17 characters, such as
                            // "aa:bb:cc:dd:ee:ff".
                            macText.deleteCharAt(macText.length() - 1);
                        }

                        address = macText.toString();
                        break;
                    }
                }
            }
            // Remains null if no wlan0 interface exists.
            mac = address;

        } catch (SocketException | SecurityException | NullPointerException ex) {
            mac = MobileAPI.UNCOLLECTED;
            Log.e("CollectDeviceData", ex.toString());
        }
        return mac;
    }

    String updateWifiInfo(final DeviceInfo.WifiStationInfo wifiStationInfo) {
        // A null station object returns null without querying the WifiManager.
        if (wifiStationInfo == null) {
            return null;
        }
        String wifiSSID = null;
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            if (info != null) {
                // When there is no connection info, the station keeps its previous values, and its
                // toString is still returned.
                wifiStationInfo.update(info);
            }
            wifiSSID = wifiStationInfo.toString();
        } catch (SecurityException ex) {
            // On a SecurityException the station is reset and cleared, and null is returned,
            // because wifiSSID is assigned only after a successful update.
            wifiStationInfo.reset();
            wifiStationInfo.clear();
            Log.e("CollectDeviceData", ex.toString());
        }
        return wifiSSID;
    }


    boolean isSupported() {
        // Always true; the multitasking flag does not depend on the device.
        return true;
    }

    String getModel() {
        return Build.MODEL;
    }


    String getDeviceName() {
        String strReturn = null;
        try {
            // The Bluetooth adapter name is preferred, and an empty name counts as absent.
            BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
            if (myDevice != null) {
                String name = myDevice.getName();
                if (!TextUtils.isEmpty(name)) {
                    strReturn = name;
                }
            }
        } catch (SecurityException ex) {
            // fall back to the build's device name below
        }

        String device = Build.DEVICE;
        // Falls back to Build.DEVICE only when it differs from the model. For example, if DEVICE
        // equals MODEL and there is no Bluetooth name, the result is null.
        if(TextUtils.isEmpty(strReturn) && !device.equals(getModel())) {
            strReturn = device;
        }
        return strReturn;
    }

    String getSystemName() {
        return "Android";
    }

    String getSystemVersion() {
        // Returns the API level number, such as "33", not the release name.
        return "" + Build.VERSION.SDK_INT;
    }

    String getLanguage() {
        String strReturn;
        try {
            strReturn = Locale.getDefault().getLanguage().toLowerCase();
            // Java's Locale reports the older ISO codes for Hebrew, Indonesian and Yiddish; these
            // are rewritten to "he", "id" and "yi". All other codes pass through lowercased.
            if((strReturn != null) && (strReturn.equals("iw"))) {
                strReturn = "he";
            } else {
                if ((strReturn != null) && (strReturn.equals("in"))) {
                    strReturn = "id";
                } else {
                    if ((strReturn != null) && (strReturn.equals("ji"))) {
                        strReturn = "yi";
                    }
                }
            }
        } catch (SecurityException ex) {
            strReturn = MobileAPI.UNCOLLECTED;
            Log.e("CollectDeviceData", ex.toString());
        }
        return strReturn;
    }

    String getLac() {
        String strReturn;
        try {
            strReturn = null;
            // Only GSM locations carry an area code here; CDMA or no location gives null.
            CellLocation cellLocation = telephonyManager.getCellLocation();
            if (cellLocation instanceof GsmCellLocation) {
                strReturn = "" + ((GsmCellLocation) cellLocation).getLac();
            }
        } catch (SecurityException ex) {
            strReturn = MobileAPI.UNCOLLECTED;
            Log.e("CollectDeviceData", ex.toString());
        }
        return strReturn;
    }

    String getMcc() {
        String strReturn = null;
        try {
            String networkOperator = telephonyManager.getNetworkOperator();
            // The operator string is the MCC followed by the MNC. For example, "310260" gives MCC
            // "310", and getMnc takes the rest, "260".
            if ((networkOperator != null) && (networkOperator.length() >= 3)) {
                strReturn = networkOperator.substring(0, 3);
            } else {
                // When the operator string is unusable, the resource configuration is used, and 0
                // there is treated as unknown, giving null.
                int mcc = context.getResources().getConfiguration().mcc;
                if (mcc != 0)
                    strReturn = mcc + "";
            }
        } catch (SecurityException ex) {
            strReturn = MobileAPI.UNCOLLECTED;
            Log.e("CollectDeviceData", ex.toString());
        }
        return strReturn;
    }

    String getMnc() {
        String strReturn = null;
        try {
            String networkOperator = telephonyManager.getNetworkOperator();
            if ((networkOperator != null) && (networkOperator.length() >= 3)) {
                // Everything after the first three characters is used, so two-digit and
                // three-digit MNCs both work, for example "23415" gives "15".
                strReturn = networkOperator.substring(3);
            } else {
                // Same fallback as getMcc: a configuration MNC of 0 gives null.
                int mnc = context.getResources().getConfiguration().mnc;
                if (mnc != 0)
                    strReturn = mnc + "";
            }
        } catch (SecurityException ex) {
            strReturn = MobileAPI.UNCOLLECTED;
            Log.e("CollectDeviceData", ex.toString());
        }
        return strReturn;
    }

    String getCellId() {
        String strReturn;
        try {

            strReturn = null;
            CellLocation cellLocation = telephonyManager.getCellLocation();
            // GSM gives the cell ID and CDMA gives the base station ID; any other location type,
            // or none, gives null.
            if (cellLocation instanceof GsmCellLocation) {
                strReturn = Integer.toString(((GsmCellLocation) cellLocation).getCid());
            } else if (cellLocation instanceof CdmaCellLocation) {
                strReturn = Integer.toString(((CdmaCellLocation) cellLocation).getBaseStationId());
            }
        } catch (SecurityException ex) {
            strReturn = MobileAPI.UNCOLLECTED;
            Log.e("CollectDeviceData", ex.toString());
        }
        return strReturn;
    }

    String getAndroidId() {
        // Read straight from the secure settings and not wrapped in a try block.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Releases all detectors and the collected data.
     */
    public void releaseResources() {
        // Each helper is released and set to null, so calling this again does nothing further.
        if(rootDetector != null) {
            rootDetector.releaseResources();
            rootDetector = null;
        }
        if (verifyApps != null){
            verifyApps.releaseResources();
            verifyApps = null;
        }
        if(phoneStateTracker != null) {
            phoneStateTracker.stopTracking();
            phoneStateTracker = null;
        }
        if(appCollector != null) {
            appCollector.releaseResources();
            appCollector = null;
        }
        if(cellProber != null) {
            cellProber.stopProbing();
            cellProber = null;
        }
        if(deviceInfo != null) {
            // DeviceInfo is reset and dropped last. After that, getPayload and collect throw, and
            // the listeners skip their updates.
            deviceInfo.reset();
            deviceInfo = null;
        }
    }

    /**
     * Builds the payload from the data collected so far.
     * @param forceGeo passed on to {@link DeviceInfo}
     * @param geoData passed on to {@link DeviceInfo}
     * @return the payload built by {@link DeviceInfo}
     * @throws IllegalStateException if the collected data was already released
     * @throws JSONException if the payload cannot be built
     */
    public String getPayload(boolean forceGeo, HashMap<String, Object> geoData) throws JSONException {
        // Builds from whatever has been collected so far; asynchronous detections still running
        // may not have filled their fields yet.
        if (deviceInfo != null) {
            return deviceInfo.buildPayload(forceGeo, geoData);
        } else {
            throw new IllegalStateException("Mobile SDK was not initialized");
        }
    }

    /**
     * Sends the data collected so far asynchronously.
     * @param forceGeo passed on to {@link DeviceInfo}
     * @param geoData passed on to {@link DeviceInfo}
     * @param collectionModuleCallback collectionModuleCallback
     * @throws IllegalStateException if the collected data was already released
     */
    public void collect(final boolean forceGeo, final HashMap<String, Object> geoData, final CollectionModuleCallback collectionModuleCallback) {
        // Sending and the callback are left entirely to DeviceInfo.sendAsync.
        if (deviceInfo != null) {
            deviceInfo.sendAsync(forceGeo, geoData, collectionModuleCallback);
        } else {
            throw new IllegalStateException("Mobile SDK was not initialized");
        }
    }

    //region Verify Apps
    private VerifyAppsApi.OnCompleteListener<VerifyAppsApi.VerifyAppsResponse> verifyAppsEnabledListener = new VerifyAppsApi.OnCompleteListener<VerifyAppsApi.VerifyAppsResponse>() {
        // The harmful-apps list is requested only when the response is present, reports success
        // and says verify apps is enabled. The verifyApps null check stops the request if
        // resources were already released.
        @Override
        public void onComplete(VerifyAppsApi.VerifyAppsResponse response) {
            if (response != null) {
                if (response.getStatus()) {
                    if (response.isVerifyAppsEnabled()) {
                        if (verifyApps != null && harmfulAppsListener != null)
                            verifyApps.listHarmfulApps(harmfulAppsListener);
                    }
                }
            }
        }
    };

    private VerifyAppsApi.OnCompleteListener<VerifyAppsApi.HarmfulAppsResponse> harmfulAppsListener = new VerifyAppsApi.OnCompleteListener<VerifyAppsApi.HarmfulAppsResponse>() {
        // A null response, a failed status or a null list leaves the verification result
        // unchanged.
        @Override
        public void onComplete(VerifyAppsApi.HarmfulAppsResponse response) {
            if (response != null) {
                if (response.getStatus()) {
                    if (response.getHarmfulAppsList() != null) {
                        // Copies the volatile field once, so a concurrent release cannot null it
                        // between the check and the call.
                        DeviceInfo info = deviceInfo;
                        if (info != null)
                            info.setAppVerificationResult(response.getHarmfulAppsList().size() > 0);
                    }
                }
            }
        }
    };
    //endregion

    public DeviceInfo getDeviceInfo() {
        // Returns the live shared object, not a copy; it is null after releaseResources.
        return deviceInfo;
    }
}
