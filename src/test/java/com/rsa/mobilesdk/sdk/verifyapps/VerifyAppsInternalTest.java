/*
 * Checks, under Robolectric, how the SDK's Verify Apps wrapper reports Play services answers
 * through its completion listeners. The tests cover turning Verify Apps on, reading its state,
 * listing harmful apps, and mapping a failed call to the SDK's general Verify Apps error. Each
 * test sets answers through SafetyNetClient's static setters, and the After method clears them so
 * no test sees another's. await turns each listener call into a plain return value.
 */
package com.rsa.mobilesdk.sdk.verifyapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.safetynet.SafetyNetClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VerifyAppsInternalTest {
    private final IVerifyApps verifyApps = VerifyAppsInternal.getInstance(RuntimeEnvironment.getApplication());

    @After
    public void resetStandIn() {
        SafetyNetClient.reset();
    }

    /**
     * The one-slot array lets the lambda store the response. Idling the main looper runs the
     * callbacks the call posted there, and if none fires the result stays null.
     */
    private <T> T await(java.util.function.Consumer<VerifyAppsApi.OnCompleteListener<T>> call) {
        final Object[] answer = new Object[1];
        VerifyAppsApi.OnCompleteListener<T> listener = response -> answer[0] = response;
        call.accept(listener);
        ShadowLooper.idleMainLooper();
        @SuppressWarnings("unchecked") T result = (T) answer[0];
        return result;
    }

    @Test
    public void verifyAppsTurnsOnAndListsHarmfulApps() {
        SafetyNetClient.setHarmfulApps(Collections.singletonList(
                new com.google.android.gms.safetynet.HarmfulAppsData("com.bad.app", new byte[] {1, 2}, 4)));

        VerifyAppsApi.VerifyAppsResponse before = await(verifyApps::isVerifyAppsEnabled);
        assertTrue(before.getStatus());
        assertFalse(before.isVerifyAppsEnabled());
        // The explicit type argument gives T where there is no assignment to infer it from.
        assertTrue(this.<VerifyAppsApi.VerifyAppsResponse>await(verifyApps::enableVerifyApps).isVerifyAppsEnabled());
        assertTrue(this.<VerifyAppsApi.VerifyAppsResponse>await(verifyApps::isVerifyAppsEnabled).isVerifyAppsEnabled());

        VerifyAppsApi.HarmfulAppsResponse apps = await(verifyApps::listHarmfulApps);
        assertTrue(apps.getStatus());
        assertEquals("0", apps.getStatusCode());
        assertEquals(1, apps.getHarmfulAppsList().size());
        // This HarmfulAppsData is the SDK's own type in this package, not the Play services class
        // built above.
        HarmfulAppsData app = apps.getHarmfulAppsList().get(0);
        assertEquals("com.bad.app", app.apkPackageName);
        assertEquals(4, app.apkCategory);

        // A listener that only the call holds still hears the result.
        final Object[] answer = new Object[1];
        verifyApps.listHarmfulApps(response -> answer[0] = response);
        // The lambda is reachable only through the pending call, so a collection requested here
        // must not stop the delivery checked after the looper runs.
        System.gc();
        ShadowLooper.idleMainLooper();
        assertNotNull(answer[0]);
    }

    @Test
    public void failingCallsReportTheVerifyAppsError() {
        SafetyNetClient.setFailure(new IllegalStateException("Play services unavailable"));
        VerifyAppsApi.VerifyAppsResponse enabled = await(verifyApps::isVerifyAppsEnabled);
        assertFalse(enabled.getStatus());
        assertEquals(VerifyAppsMessages.GENERAL_ERROR_VERIFY_APPS.getCode(), enabled.getStatusCode());
        VerifyAppsApi.HarmfulAppsResponse apps = await(verifyApps::listHarmfulApps);
        assertFalse(apps.getStatus());
        assertEquals(VerifyAppsMessages.GENERAL_ERROR_VERIFY_APPS.getMessage(), apps.getMessage());
        // On failure the list is null rather than empty, so readers must check getStatus first.
        assertNull(apps.getHarmfulAppsList());
    }
}
