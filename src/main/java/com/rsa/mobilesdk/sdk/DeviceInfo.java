/*
 * Gathers device attributes and detection results into one object, turns them into a JSON payload
 * and hands it, plain or encrypted and signed, to a callback. The sink methods write detection
 * results into fixed-size Boolean arrays, and buildPayload packs those arrays into integers under
 * Compromised and Emulator. sendAsync runs buildPayload on a new thread; when encrypted is set, it
 * encrypts the JSON with PayloadEncryptor and signs it with PayloadSigner before wrapping it in a
 * CollectionModuleResponse. Location and Wi-Fi holders exist only for device type 2, and reset
 * clears them between collections.
 */
package com.rsa.mobilesdk.sdk;

import android.annotation.TargetApi;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.os.Build;

import com.rsa.mobilesdk.sdk.crypto.PayloadEncryptor;
import com.rsa.mobilesdk.sdk.crypto.PayloadSigner;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfo implements DetectionResultSink {
    boolean encrypted = false;
    String advertisementId;
    String applicationKey;
    String keySalt;
    int keyIndex;
    String encryptionKey;
    String encryptionIv;
    String simId;
    Date timestamp = null;
    String timeZone = null;
    String hardwareId = null;
    String phoneNumber = null;
    String deviceModel = null;
    String deviceName = null;
    String deviceSystemName = null;
    String deviceSystemVersion = null;
    String languages = null;
    WifiStationInfo wifiNetwork = null;
    String cellTowerId = null;
    LocationInfo geoLocation = null;
    String locationAreaCode = null;
    String wifiMacAddress = null;
    String screenSize = null;
    boolean multitaskingSupported = false;

    String mobileCountryCode = null;
    String mobileNetworkCode = null;
    String osId = null;

    String extraInfo = null;
    /**
     * Six root flags: setRootResults fills them in order from index 0, setSafetyNetRootResult sets
     * index 4 and setAppVerificationResult sets index 5.
     */
    private volatile Boolean[] rootDetectionResults = new Boolean[]{false, false, false, false, false, false};
    /**
     * Four emulator flags: setEmulatorResults fills them from index 0, and
     * setSafetyNetEmulatorResult sets the last one, index 3.
     */
    private volatile Boolean[] emulatorDetectionResults = new Boolean[]{false, false, false, false};
    private int deviceType;

    private List<String> logs;

    public DeviceInfo(int deviceType) {
        logs = new ArrayList<>();
        // Only device type 2 gets location and Wi-Fi holders; for any other type buildPayload
        // leaves out GeoLocationInfo and WiFiNetworksData.
        if (deviceType == 2) {
            geoLocation = new LocationInfo();
            wifiNetwork = new WifiStationInfo();
        }

        this.deviceType = deviceType;
    }

    private int rootDetectionBits() {
        int result = 0;

        for (boolean r : rootDetectionResults) {
            // Shifts left and adds each flag, so the first array entry ends up as the highest bit:
            // {true,false,false,false,true,false} gives binary 100010, which is 34.
            result = (result << 1) + (r ? 1 : 0);
        }
        return result;
    }

    private int emulatorDetectionBits() {
        int result = 0;

        // Packs the four flags the same way: {false,true,false,true} gives binary 0101, which is
        // 5.
        for (boolean e : emulatorDetectionResults) {
            result = (result << 1) + (e ? 1 : 0);
        }
        return result;
    }

    private String sanitize(String value){
        if(value == null || value.length() == 0){
            return value;
        }
        // Drops every double quote, ampersand, angle bracket and single quote and keeps all other
        // characters, so a<b>'c becomes abc; null and empty input come back unchanged.
        StringBuilder builder = new StringBuilder();
        for(int i=0; i < value.length(); i++){
            char ch = value.charAt(i);
            if(ch == '"' || ch == '&' || ch == '<' || ch == '>' || ch == '\''){
                continue;
            }
            builder.append(ch);
        }
        return builder.toString();
    }

    @Override
    public synchronized void setSafetyNetRootResult(boolean isSuccess) {
        if (!isSuccess) {
            return;
        }

        Logger.log("DeviceInfo", "SafetyNet root detection result");
        if (rootDetectionResults != null && rootDetectionResults.length - 2 >= 0) {
            // Sets the second-to-last root flag, which counts as 2 in the packed Compromised
            // value; a false argument returns early and does not clear an earlier true.
            rootDetectionResults[rootDetectionResults.length - 2] = true;
        }
    }

    @Override
    public void setEmulatorResults(Boolean[] result) {
        if (result == null) {
            return;
        }

        Logger.log("DeviceInfo", "Emulator detection result");
        int index = 0;

        // Copies entries into slots from index 0, so the input may hold at most four; slots past
        // its length keep their old values. For example, {false,true,false} from EmulatorDetector
        // leaves index 3 as it was, which gives Emulator 4 when that slot is false.
        for (boolean b : result) {
            emulatorDetectionResults[index] = b;
            index++;
        }
    }

    @Override
    public void setSafetyNetEmulatorResult(boolean isSuccess) {
        if (!isSuccess) {
            return;
        }

        Logger.log("DeviceInfo", "SafetyNet Emulator detection result");
        if (emulatorDetectionResults != null && emulatorDetectionResults.length - 1 >= 0) {
            // Sets the last emulator flag, which is the lowest bit of the packed Emulator value.
            emulatorDetectionResults[emulatorDetectionResults.length - 1] = true;
        }
    }

    @Override
    public synchronized void addLog(String log) {
        if (log == null || logs == null) {
            return;
        }

        Logger.log("DeviceInfo", "Set logs");
        logs.add(log);
    }

    @Override
    public synchronized void setAdvertisementId(String advertisementId) {
        Logger.log("DeviceInfo", "Setting advertisementId=");
        this.advertisementId = advertisementId;
    }

    @Override
    public synchronized void setRootResults(Boolean[] result) {
        if (result == null) {
            return;
        }

        Logger.log("DeviceInfo", "Root detection result");
        int index = 0;

        // Fills root slots from index 0; the input may hold at most six entries, and any later
        // slots keep their values.
        for (boolean b : result) {
            rootDetectionResults[index] = b;
            index++;
        }
    }

    void sendAsync(final boolean generateReport, final HashMap<String, Object> data, CollectionModuleCallback callback) {
        // Each call's thread reports to the callback it was given.
        final WeakReference<CollectionModuleCallback> ref = new WeakReference<>(callback);

        // The work runs on a new thread, so onSuccess and onFailure are called on that thread and
        // not on the caller's. The weak reference lets a discarded callback be collected, and in
        // that case the result is dropped.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String payload = buildPayload(generateReport, data);

                    CollectionModuleResponse response;
                    if (encrypted) {
                        PayloadEncryptor.EncryptedPayload encryptedPayload = PayloadEncryptor.encrypt(payload, encryptionIv);
                        // A null result from the encryptor becomes an IllegalArgumentException, so
                        // it reaches onFailure through the catch below.
                        if (encryptedPayload == null) {
                            throw new IllegalArgumentException("Failed to encrypt the generated payload");
                        }

                        String encIv = encryptedPayload.getIv();
                        String encPayload = encryptedPayload.getPayload();
                        String encKeyId = encryptedPayload.getKeyId();

                        PayloadSigner signer = new PayloadSigner(keyIndex, keySalt);
                        // The signature covers the IV and the ciphertext.
                        String signature = signer.sign(encIv + encPayload, encryptionKey);
                        // The signature string is sent as its UTF-8 bytes, together with the key
                        // id and IV that the encryptor returned.
                        response = new CollectionModuleResponse(encKeyId, encIv, encPayload, signature.getBytes(StandardCharsets.UTF_8));
                    } else {
                        // Without encryption, only the plain JSON is sent; the key id, IV and
                        // signature are null.
                        response = new CollectionModuleResponse(null, null, payload, null);
                    }

                    if(ref.get() != null) {
                        ref.get().onSuccess(response);
                    }
                } catch (JSONException | InvalidKeyException | BadPaddingException | NoSuchAlgorithmException | IllegalBlockSizeException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalArgumentException e) {
                    // Only the exception types listed in this catch are passed to onFailure.
                    e.printStackTrace();
                    if(ref.get() != null) {
                        ref.get().onFailure(e);
                    }
                }
            }
        });
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Clears only the location and Wi-Fi holders; identifiers, detection flags and logs stay as
     * they are.
     */
    public void reset() {
        if (geoLocation != null) {
            geoLocation.reset();
        }

        if (wifiNetwork != null) {
            wifiNetwork.reset();
        }
    }

    void setAppVerificationResult(boolean isSuccess) {
        if (!isSuccess) {
            return;
        }

        Logger.log("DeviceInfo", "SafetyNet verify apps result");
        // Sets the last root flag, which is the lowest bit of the packed Compromised value.
        if (rootDetectionResults != null && rootDetectionResults.length - 1 >= 0) {
            rootDetectionResults[rootDetectionResults.length - 1] = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    String buildPayload(boolean generateReport, HashMap<String, Object> data) throws JSONException {
        boolean otherIdAdded = false;
        JSONObject payload = new JSONObject();
        JSONArray geoLocations;

        if (generateReport) {
            // The report timestamp is written only when a report is requested; every string value
            // passes through sanitize before it is stored.
            payload.put("TIMESTAMP", sanitize(ReportFormatter.formatDate(timestamp)));
        }

        if (timeZone != null) payload.put("TimeZone", sanitize(timeZone));

        if((hardwareId != null) && !hardwareId.isEmpty()) {
            payload.put("HardwareID", sanitize(hardwareId));
            // Each non-empty hardware, SIM, phone or Wi-Fi MAC identifier marks that an identifier
            // is present, which stops applicationKey from being written as otherId at the end.
            otherIdAdded = true;
        }
        if((simId != null) && !simId.isEmpty()) {
            payload.put("SIM_ID", sanitize(simId));
            otherIdAdded = true;
        }
        if((phoneNumber != null) && !phoneNumber.isEmpty()) {
            payload.put("PhoneNumber", sanitize(phoneNumber));
            otherIdAdded = true;
        }
        if (advertisementId != null) payload.put("AdvertiserId", sanitize(advertisementId));

        if (geoLocation != null) {
            // no location value was read: set status 2
            if(geoLocation.status == 0 && !geoLocation.hasLongitude && !geoLocation.hasLatitude && !geoLocation.hasHeading && !geoLocation.hasSpeed
                    && !geoLocation.hasHorizontalAccuracy && !geoLocation.hasAltitude && !geoLocation.hasAltitudeAccuracy){
                // This changes the stored status, so the value carries into later payloads until
                // update sets a new one.
                geoLocation.status = 2;
            }
            geoLocations = new JSONArray();
            JSONObject location = new JSONObject();

            if (geoLocation.hasLongitude) {
                location.put("Longitude", ReportFormatter.formatDecimal(geoLocation.longitude));
            }
            if (geoLocation.hasLatitude) {
                location.put("Latitude", ReportFormatter.formatDecimal(geoLocation.latitude));
            }
            if (geoLocation.hasHorizontalAccuracy) {
                // Accuracy, altitude and speed are rounded to whole numbers and written as
                // strings, so 12.6 becomes "13"; coordinates and heading go through
                // ReportFormatter instead.
                location.put("HorizontalAccuracy", "" + (int) Math.round(geoLocation.horizontalAccuracy));
            }
            if (geoLocation.hasAltitude) {
                location.put("Altitude", "" + (int) Math.round(geoLocation.altitude));
            }
            if (geoLocation.hasAltitudeAccuracy) {
                location.put("AltitudeAccuracy", "" + (int) Math.round(geoLocation.altitudeAccuracy));
            }

            // Timestamp is always written, and it is 0 when no location has been read since the
            // last reset.
            location.put("Timestamp", sanitize("" + geoLocation.timeMillis));

            if (geoLocation.hasHeading) {
                location.put("Heading", ReportFormatter.formatDecimal(geoLocation.heading));
            }
            if (geoLocation.hasSpeed) {
                location.put("Speed", "" + (int) Math.round(geoLocation.speed));
            }

            location.put("Status", "" + geoLocation.status);
            geoLocations.put(location);

            // GeoLocationInfo is an array that holds exactly one location object.
            payload.put("GeoLocationInfo", geoLocations);
        }

        if (deviceModel != null) payload.put("DeviceModel", sanitize(deviceModel));

        if (deviceType == 1 || deviceType == 2) {
            // MultitaskingSupported is included only for device types 1 and 2.
            payload.put("MultitaskingSupported", multitaskingSupported);
        }

        if (deviceName != null) payload.put("DeviceName", sanitize(deviceName));
        if (deviceSystemName != null) payload.put("DeviceSystemName", sanitize(deviceSystemName));
        if (deviceSystemVersion != null) payload.put("DeviceSystemVersion", sanitize(deviceSystemVersion));
        if (languages != null) payload.put("Languages", sanitize(languages));

        if (wifiMacAddress != null && !wifiMacAddress.isEmpty()) {
            payload.put("WiFiMacAddress", sanitize(wifiMacAddress));
            otherIdAdded = true;
        }

        // hasData treats a signal strength of 0 as missing, and the same test below leaves it out
        // of the object.
        if (wifiNetwork != null && wifiNetwork.hasData()) {
            JSONObject network = new JSONObject();

            if (wifiNetwork.stationName != null) {
                network.put("StationName", sanitize(wifiNetwork.stationName));
            }
            if (wifiNetwork.bssid != null) {
                // The BSSID is written under the key BBSID, spelled as here, and toString uses the
                // same label.
                network.put("BBSID", sanitize(wifiNetwork.bssid));
            }
            if (wifiNetwork.signalStrength != 0) {
                network.put("SignalStrength", "" + wifiNetwork.signalStrength);
            }
            if (wifiNetwork.channel != null) {
                network.put("Channel", "" + sanitize(wifiNetwork.channel));
            }
            if (wifiNetwork.ssid != null) {
                network.put("SSID", sanitize(wifiNetwork.ssid));
            }

            // The network object is added only when at least one field went into it.
            if (network.length() > 0) {
                payload.put("WiFiNetworksData", network);
            }
        }

        if (cellTowerId != null) payload.put("CellTowerId", sanitize(cellTowerId));
        if (locationAreaCode != null) payload.put("LocationAreaCode", sanitize(locationAreaCode));
        if (screenSize != null) payload.put("ScreenSize", sanitize(screenSize));
        if (applicationKey != null) payload.put("RSA_ApplicationKey", sanitize(applicationKey));

        if (mobileCountryCode != null) payload.put("MCC", sanitize(mobileCountryCode));
        if (mobileNetworkCode != null) payload.put("MNC", sanitize(mobileNetworkCode));
        if (osId != null) payload.put("OS_ID", sanitize(osId));

        payload.put("SDK_VERSION", sanitize("4.2.0"));
        // Compromised and Emulator are always sent, as 0 when no detection flag is set.
        payload.put("Compromised", rootDetectionBits());
        payload.put("Emulator", emulatorDetectionBits());

        if (data != null) {
            // Entries from data are written last, so a key that matches a built-in one replaces
            // it; string values are sanitized, and other values are stored as given.
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                if(entry.getValue() instanceof String) {
                    payload.put(entry.getKey(), sanitize((String)entry.getValue()));
                } else {
                    payload.put(entry.getKey(), entry.getValue());
                }
            }

            // A caller-supplied otherId counts only when it is not blank after trimming, so a
            // value such as "   " is overwritten by applicationKey below.
            if (!otherIdAdded && data.containsKey("otherId")
                    && data.get("otherId") != null
                    && String.valueOf(data.get("otherId")).trim().length() > 0) {
                otherIdAdded = true;
            }
        }
        // without any identifier, the application key is sent as otherId
        if (!otherIdAdded) {
            // With org.json, putting a null applicationKey removes the key instead of storing
            // null, so the payload then has no otherId.
            payload.put("otherId", applicationKey);
        }

        return payload.toString();
    }

    /**
     * Holds the Wi-Fi station fields sent under WiFiNetworksData; as an inner class, each instance
     * belongs to one DeviceInfo.
     */
    public class WifiStationInfo {
        public String stationName = null;
        public String bssid = null;
        public int signalStrength = 0;
        public String channel = null;
        public String ssid = null;

        public boolean hasData() {
            return stationName != null ||
                    bssid != null ||
                    signalStrength != 0 ||
                    channel != null ||
                    ssid != null;
        }

        public void clear() {
            stationName = null;
            bssid = null;
            signalStrength = 0;
            channel = null;
            ssid = null;
        }

        /**
         * Refreshes from the platform's WifiInfo; station name and channel are always cleared here
         * because only the BSSID, RSSI and SSID are read.
         */
        public void update(WifiInfo wifiInfo) {
            stationName = null;
            bssid = wifiInfo.getBSSID();
            signalStrength = wifiInfo.getRssi();
            channel = null;
            ssid = wifiInfo.getSSID();

            // An SSID that contains angle brackets, or that equals 0x in any case, is dropped;
            // this covers placeholders such as the platform's unknown-SSID marker.
            if (ssid != null) {
                if (ssid.contains("<") || ssid.contains(">") || ssid.equalsIgnoreCase("0x")) {
                    ssid = null;
                }
            }
        }

        public void reset() {
            stationName = null;
            bssid = null;
            // Unlike clear, reset sets signal strength to -1 rather than 0.
            signalStrength = -1;
            channel = null;
            ssid = null;
        }

        @Override
        public String toString() {
            return new StringBuffer()
                    .append("Station Name: ").append(ReportFormatter.displayValue(stationName)).append("\n")
                    .append("BBSID: ").append(ReportFormatter.displayValue(bssid)).append("\n")
                    .append("Signal Strength: ").append(signalStrength).append("\n")
                    .append("Channel: ").append(ReportFormatter.displayValue(channel)).append("\n")
                    .append("SSID: ").append(ReportFormatter.displayValue(ssid)).append("\n")
                    .toString();
        }
    }

    /**
     * Holds one location reading; each has flag says whether its matching value is valid, and
     * buildPayload writes only the values whose flag is set.
     */
    class LocationInfo {
        public double longitude;

        public double latitude;

        public double horizontalAccuracy;

        public boolean hasLongitude;

        public boolean hasLatitude;

        public boolean hasHorizontalAccuracy;

        public double altitude;

        public boolean hasAltitude;

        public double altitudeAccuracy;

        public boolean hasAltitudeAccuracy;

        public long timeMillis;

        public double heading;

        public boolean hasHeading;

        public double speed;

        public boolean hasSpeed;

        public int status;

        void reset() {
            // Clears only the validity flags and the time; the numeric values and status remain,
            // but they are ignored while their flags are false.
            hasLongitude = hasLatitude = hasHorizontalAccuracy =
                    hasAltitude = hasAltitudeAccuracy =
                            hasHeading = hasSpeed = false;
            timeMillis = 0L;
        }

        void update(Location location, int status) {

            // Resetting first stops flags left from an earlier reading from marking values that
            // this reading lacks.
            reset();

            // The status is stored even when location is null, and in that case every flag stays
            // false.
            this.status = status;

            if (location != null) {
                latitude = location.getLatitude();
                hasLatitude = true;

                longitude = location.getLongitude();
                hasLongitude = true;

                if (location.hasAccuracy()) {
                    horizontalAccuracy = location.getAccuracy();
                    hasHorizontalAccuracy = true;
                }

                if (location.hasAltitude()) {
                    altitude = location.getAltitude();
                    hasAltitude = true;

                    // Altitude accuracy is set only when the reading has both an altitude and an
                    // accuracy.
                    if (location.hasAccuracy()) {
                        altitudeAccuracy = location.getAccuracy();
                        hasAltitudeAccuracy = true;
                    }
                }

                if (location.hasBearing()) {
                    heading = location.getBearing();
                    hasHeading = true;
                }

                if (location.hasSpeed()) {
                    speed = location.getSpeed();
                    hasSpeed = true;
                }

                timeMillis = location.getTime();
            }
        }
    }
}
