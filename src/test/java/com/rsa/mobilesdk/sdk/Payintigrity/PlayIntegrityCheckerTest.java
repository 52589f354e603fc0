package com.rsa.mobilesdk.sdk.Payintigrity;

import static org.junit.Assert.assertFalse;

import com.rsa.mobilesdk.sdk.MobileAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlayIntegrityCheckerTest {
    @Test
    public void withoutPlayStoreNoTokenIsReported() {
        // Robolectric's device has no Play Store to issue a token, so the checker takes its
        // failure path and reports nothing.
        RootedDeviceCheckerPayIntegrity.getInstance(RuntimeEnvironment.getApplication(), "123456789", "agro",
                "com.sollevan.agro", null, null, true, false).execute();
        ShadowLooper.idleMainLooper();
        assertFalse(MobileAPI.PLAY_INTEGRITY_TOKEN);
        assertFalse(MobileAPI.PLAY_INTEGRITY_VALIDATION);
    }
}
