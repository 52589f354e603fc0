package com.rsa.mobilesdk.sdk.nativeriskdetection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.view.accessibility.AccessibilityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SecurityCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void enableAccessibilityService(String packageName, int feedbackType) {
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.packageName = packageName;
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = serviceInfo;
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ReflectionHelpers.setField(info, "mResolveInfo", resolveInfo);
        info.feedbackType = feedbackType;
        shadowOf(app.getSystemService(AccessibilityManager.class)).setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    private String combinedRisk() {
        SecurityChecker checker = new SecurityChecker(app);
        checker.evaluateCombinedRisk(app);
        return checker.getRiskData();
    }

    @Test
    public void unlistedAccessibilityServiceRaisesTheSavedRisk() {
        WhiteListPackages.setWhiteList("[\"com.trusted.reader\"]");
        SecurityChecker checker = SecurityChecker.getInstance(app);
        checker.evaluateCombinedRisk(app);
        assertEquals("NO_ISSUES", checker.getRiskData());

        enableAccessibilityService("com.overlay.spy", AccessibilityServiceInfo.FEEDBACK_GENERIC);
        checker.evaluateCombinedRisk(app);
        assertEquals("HIGH_RISK", checker.getRiskData());
        assertEquals("HIGH_RISK", new DeviceInfoManagerDelegate(app).getSavedCombinedRisk());
    }

    @Test
    public void riskLevelsFollowFeedbackWhiteListAndAdmins() {
        WhiteListPackages.setWhiteList("[\"com.trusted.reader\"]");
        enableAccessibilityService("com.trusted.reader", AccessibilityServiceInfo.FEEDBACK_GENERIC);
        assertEquals("NO_ISSUES", combinedRisk());
        enableAccessibilityService("com.screen.reader", AccessibilityServiceInfo.FEEDBACK_SPOKEN);
        assertEquals("MEDIUM_RISK", combinedRisk());

        enableAccessibilityService("com.trusted.reader", AccessibilityServiceInfo.FEEDBACK_GENERIC);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName("com.unknown.admin", "Admin"));
        assertEquals("MEDIUM_RISK", combinedRisk());
    }
}
