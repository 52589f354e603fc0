/*
 * Robolectric tests of DeviceDataCollector that shape the simulated device and then read its JSON
 * payload. The shaping covers installed packages, the phone-state permission, a GPS fix and
 * harmful apps. The payload helper reads getPayload(false, null) synchronously, while collect and
 * callback wait on a latch for the asynchronous path. PlayServicesAvailable makes Play services
 * report as present, and SafetyNet client settings are reset after each test.
 */
package com.rsa.mobilesdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.android.gms.safetynet.HarmfulAppsData;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.rsa.mobilesdk.sdk.crypto.AESCipher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.Reference;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesAvailable.class, instrumentedPackages = "com.google.android.gms.common")
public class DeviceDataCollectorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Settings made through SafetyNetClient, such as the harmful-app list, would otherwise carry
     * over from one test into the next.
     */
    @After
    public void resetStandIn() {
        SafetyNetClient.reset();
    }

    /**
     * A fresh collector is built on every call, so each assertion sees the device as it is at that
     * moment.
     */
    private JSONObject payload(DeviceDataCollector.Builder builder) throws Exception {
        return new JSONObject(builder.build(app, true).getPayload(false, null));
    }

    /**
     * Registers a package with the simulated package manager. With launcher set, it also adds a
     * Main activity that answers MAIN with the LAUNCHER and DEFAULT categories, so the package
     * resolves as a launchable app and not only as an installed one.
     */
    private void install(String packageName, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (launcher) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void rootAndEmulatorIndicatorsSetTheirBits() throws Exception {
        install("com.topjohnwu.magisk", false);
        install("com.bluestacks", true);
        JSONObject json = payload(new DeviceDataCollector.Builder().setRootDetectionEnabled(true));
        // First root slot: a root manager package; second emulator slot: an emulator package.
        assertEquals(0b100000, json.getInt("Compromised"));
        assertEquals(0b0100, json.getInt("Emulator"));
    }

    @Test
    public void rootChecksOnlyRunWhenEnabled() throws Exception {
        install("eu.chainfire.supersu", false);
        // The root package is present, yet with root detection left off, Compromised stays 0.
        assertEquals(0, payload(new DeviceDataCollector.Builder()).getInt("Compromised"));
    }

    @Test
    public void missingPermissionGivesUncollectedAndGrantedGivesTheValue() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        JSONObject denied = payload(new DeviceDataCollector.Builder());
        // With READ_PHONE_STATE denied, both SIM_ID and RSA_ApplicationKey carry
        // MobileAPI.UNCOLLECTED.
        assertEquals(MobileAPI.UNCOLLECTED, denied.getString("SIM_ID"));
        assertEquals(MobileAPI.UNCOLLECTED, denied.getString("RSA_ApplicationKey"));

        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(true);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("310260000000000");
        // Once the permission is granted, the subscriber id set above must appear verbatim as
        // SIM_ID.
        assertEquals("310260000000000", payload(new DeviceDataCollector.Builder()).getString("SIM_ID"));
    }

    @Test
    public void lastKnownPositionFillsTheLocationSection() throws Exception {
        // Fine-location permission, an enabled GPS provider and a simulated fix are all in place
        // before the collector is built, since the section is filled from the last known position.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        fix.setAccuracy(12f);
        fix.setTime(1700000000000L);
        shadowOf(locations).simulateLocation(fix);

        JSONObject geo = payload(new DeviceDataCollector.Builder().setMode(2))
                .getJSONArray("GeoLocationInfo").getJSONObject(0);
        // Coordinates come back as strings with six decimals, so 37.5665 becomes 37.566500.
        // Accuracy 12f becomes the integer string 12, and Status is 0.
        assertEquals("37.566500", geo.getString("Latitude"));
        assertEquals("126.978000", geo.getString("Longitude"));
        assertEquals("12", geo.getString("HorizontalAccuracy"));
        assertEquals("0", geo.getString("Status"));
    }

    @Test
    public void encryptedCollectDecryptsToThePayloadAndIsSigned() throws Exception {
        DeviceDataCollector collector = new DeviceDataCollector.Builder()
                .setEncrypted(true).setKey("app-key").setKeySalt("salt").setKeyIndex(3)
                .build(app, true);
        CollectionModuleResponse response = collect(collector);
        // Decrypting the payload with the returned encrypted AES key and IV must give exactly the
        // unencrypted payload of the same collector.
        String clear = AESCipher.decryptPayload(response.getPayload(), response.getEncryptedAesKey(),
                response.getIv(), AESCipher.DEFAULT_TRANSFORMATION);
        assertEquals(collector.getPayload(false, null), clear);

        // The signature is HMAC-SHA256 keyed with the salt followed by the key (saltapp-key). It
        // covers the IV string followed by the cipher payload, is Base64 without line wraps, and
        // is prefixed with the key index and a colon, here 3:.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("saltapp-key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = "3:" + Base64.encodeToString(mac.doFinal((response.getIv() + response.getPayload()).getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        assertEquals(expected, new String(response.getEncryptPayload(), StandardCharsets.UTF_8));

        // Overlapping collects each report to their own callback.
        CountDownLatch first = new CountDownLatch(1);
        CountDownLatch second = new CountDownLatch(1);
        CollectionModuleCallback one = callback(first, new CollectionModuleResponse[1]);
        CollectionModuleCallback two = callback(second, new CollectionModuleResponse[1]);
        // Both collects start before either finishes. The second latch is awaited first, so the
        // check does not depend on callbacks arriving in call order.
        collector.collect(false, null, one);
        collector.collect(false, null, two);
        assertTrue(second.await(10, TimeUnit.SECONDS));
        assertTrue(first.await(10, TimeUnit.SECONDS));
        // Both callbacks must stay strongly reachable until after the waits, for the same reason
        // as in collect.
        Reference.reachabilityFence(one);
        Reference.reachabilityFence(two);

        // Without encryption no IV is returned, and the payload is plain JSON that carries
        // SDK_VERSION.
        CollectionModuleResponse plain = collect(new DeviceDataCollector.Builder().build(app, true));
        assertNull(plain.getIv());
        assertNotEquals(null, new JSONObject(plain.getPayload()).getString("SDK_VERSION"));
    }

    private static CollectionModuleResponse collect(DeviceDataCollector collector) throws Exception {
        // The array carries the response out of the callback. It stays null if onFailure runs,
        // since that path only releases the latch.
        final CollectionModuleResponse[] result = new CollectionModuleResponse[1];
        final CountDownLatch done = new CountDownLatch(1);
        CollectionModuleCallback callback = callback(done, result);
        collector.collect(false, null, callback);
        // The ten-second limit turns a callback that never arrives into a failed assertion instead
        // of a hung test.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The collector holds its callback weakly.
        Reference.reachabilityFence(callback);
        return result[0];
    }

    private static CollectionModuleCallback callback(final CountDownLatch done, final CollectionModuleResponse[] result) {
        return new CollectionModuleCallback() {
            @Override
            public void onSuccess(CollectionModuleResponse response) {
                result[0] = response;
                done.countDown();
            }

            @Override
            public void onFailure(Exception e) {
                done.countDown();
            }
        };
    }

    @Test
    public void harmfulAppsFoundByVerifyAppsMarkThePayload() throws Exception {
        // The client reports a harmful app from the start, but it only counts once verify apps is
        // enabled.
        SafetyNetClient.setHarmfulApps(Collections.singletonList(new HarmfulAppsData("com.bad.app", new byte[32], 1)));
        DeviceDataCollector.Builder builder = new DeviceDataCollector.Builder().setVerifyAppsEnabled(true);
        DeviceDataCollector off = builder.build(app, true);
        // Idling the main looper runs whatever work the build posted there before the payload is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(0, new JSONObject(off.getPayload(false, null)).getInt("Compromised"));

        SafetyNetClient client = com.google.android.gms.safetynet.SafetyNet.getClient(app);
        client.enableVerifyApps();
        DeviceDataCollector on = builder.build(app, true);
        ShadowLooper.idleMainLooper();
        // With verify apps on, the same builder now yields Compromised 1.
        assertEquals(1, new JSONObject(on.getPayload(false, null)).getInt("Compromised"));
    }
}
