package com.rsa.mobilesdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SDK's example caller: builds the collector with root and emulator checks on and prints the
 * device payload. Run: mvn -B -q test -Dtest=DeviceDataExampleTest
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesAvailable.class, instrumentedPackages = "com.google.android.gms.common")
public class DeviceDataExampleTest {
    @Test
    public void printsTheDevicePayload() throws Exception {
        DeviceDataCollector collector = new DeviceDataCollector.Builder()
                .setMode(1)
                .setRootDetectionEnabled(true)
                .setEmulatorCheckEnabled(true)
                .build(RuntimeEnvironment.getApplication(), true);
        String payload = collector.getPayload(true, null);
        System.out.println(new JSONObject(payload).toString(2));

        JSONObject json = new JSONObject(payload);
        assertEquals(Build.MODEL, json.getString("DeviceModel"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), json.getString("DeviceSystemVersion"));
        // The detectors run on the host that runs Robolectric, so their bits depend on it.
        assertTrue(json.has("Compromised") && json.has("Emulator"));
        assertTrue(json.has("TIMESTAMP"));
        collector.releaseResources();
    }
}
