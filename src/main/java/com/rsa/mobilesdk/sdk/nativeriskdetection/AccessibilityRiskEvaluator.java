/*
 * Rates the risk of the accessibility services enabled on the device. evaluateRisk asks
 * AccessibilityManager for services of every feedback type, skips those whose package is in
 * WhiteListPackages, and lets the first other service decide the result. No enabled services, or
 * only whitelisted ones, give NO_ISSUES, and any exception gives NO_DATA.
 */
package com.rsa.mobilesdk.sdk.nativeriskdetection;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.rsa.mobilesdk.sdk.RsaLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccessibilityRiskEvaluator implements RiskEvaluator {

    @Override
    public SecurityChecker.RiskLevel evaluateRisk(Context context) {
        try {
            // Get list of active Accessibility Services
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            List<AccessibilityServiceInfo> enabledAccessibilityServiceList = null;

            if (accessibilityManager != null) {
                enabledAccessibilityServiceList = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            }

            if (enabledAccessibilityServiceList != null && !enabledAccessibilityServiceList.isEmpty()) {
                // Copied into a HashSet for constant-time lookups. If setWhiteList has not run,
                // the list is null and the set stays empty, so every service counts as
                // non-whitelisted.
                Set<String> whiteList = WhiteListPackages.getWhiteList() != null ? new HashSet<>(WhiteListPackages.getWhiteList()) : new HashSet<>();

                long startTime = System.nanoTime();
                // Iterate through active services
                for (AccessibilityServiceInfo accessibilityServiceInfo : enabledAccessibilityServiceList) {
                    // If getResolveInfo returns null this throws, and the catch makes the whole
                    // result NO_DATA.
                    String accessibilityServiceName = accessibilityServiceInfo.getResolveInfo().serviceInfo.packageName;
                    // Check if the package is in the allowed list
                    if (whiteList.contains(accessibilityServiceName)) {
                        continue;
                    }

                    // The spoken bit is tested before the generic bit, so a service that sets
                    // both, FEEDBACK_SPOKEN | FEEDBACK_GENERIC, gets MEDIUM_RISK. A service with
                    // neither bit set gets HIGH_RISK.
                    int feedbackType = accessibilityServiceInfo.feedbackType;

                    RsaLogger.log("RiskApps", "Non-whitelisted admin detected: " + accessibilityServiceName);
                    // Check for different feedback types and return corresponding risk level
                    if ((feedbackType & AccessibilityServiceInfo.FEEDBACK_SPOKEN) != 0) {
                        RsaLogger.log("RiskApps", "Non-whitelisted admin detected: " + accessibilityServiceName);
                        return SecurityChecker.RiskLevel.MEDIUM_RISK;

                    }
                    if ((feedbackType & AccessibilityServiceInfo.FEEDBACK_GENERIC) != 0) {
                        RsaLogger.log("RiskApps", "Non-whitelisted admin detected: " + accessibilityServiceName);
                        return SecurityChecker.RiskLevel.HIGH_RISK;

                    }
                    // Every path through the loop body returns, so only the first non-whitelisted
                    // service in list order is looked at.
                    return SecurityChecker.RiskLevel.HIGH_RISK;
                }
                // Reached only when every enabled service was whitelisted, so the logged time
                // covers that case alone.
                long endTime = System.nanoTime();
                long duration = endTime - startTime;
                Log.i("RiskApps", "Evaluation time: " + duration + " ns");

            }

            return SecurityChecker.RiskLevel.NO_ISSUES;
        } catch (Exception e) {
            e.printStackTrace();
            return SecurityChecker.RiskLevel.NO_DATA;
        }
    }


}
