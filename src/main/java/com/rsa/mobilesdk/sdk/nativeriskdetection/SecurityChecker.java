/*
 * Combines the device-admin and accessibility checks into one risk level. evaluateCombinedRisk
 * runs both evaluators, keeps the higher result in memory and saves its name through
 * DeviceInfoManagerDelegate. getRiskData reads the value held in memory, so evaluateCombinedRisk
 * must run first.
 */
package com.rsa.mobilesdk.sdk.nativeriskdetection;

import android.content.Context;

import java.util.Arrays;
import java.util.Comparator;

public class SecurityChecker {
    private final DeviceAdminRiskEvaluator deviceAdminEvaluator;
    private final AccessibilityRiskEvaluator accessibilityEvaluator;
    private final DeviceInfoManagerDelegate deviceInfoManagerDelegate;
    private RiskLevel combinedRisk = null;
    /**
     * Declaration order is the ranking used when combining: NO_ISSUES, then NO_DATA, then
     * MEDIUM_RISK, then HIGH_RISK. Reordering the constants changes every combined result.
     */
    public enum RiskLevel {
        NO_ISSUES,
        NO_DATA,
        MEDIUM_RISK,
        HIGH_RISK
    }

    private static volatile SecurityChecker instance;
    public SecurityChecker(Context context) {
        deviceInfoManagerDelegate = new DeviceInfoManagerDelegate(context);
        deviceAdminEvaluator = new DeviceAdminRiskEvaluator();
        accessibilityEvaluator = new AccessibilityRiskEvaluator();
    }

    /**
     * Double-checked locking on a volatile field creates one shared instance. The context from the
     * first call is the one kept, and contexts passed in later calls are ignored.
     */
    public static SecurityChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (SecurityChecker.class) {
                if (instance == null) {
                    instance = new SecurityChecker(context);
                }
            }
        }
        return instance;
    }

    public void evaluateCombinedRisk(Context context) {
        // Example: NO_ISSUES from the admin check and NO_DATA from the accessibility check give
        // NO_DATA, because it has the higher ordinal.
        RiskLevel deviceAdminRisk = deviceAdminEvaluator.evaluateRisk(context);
        RiskLevel accessibilityRisk = accessibilityEvaluator.evaluateRisk(context);

        // The combined risk is the highest of the individual risk levels
        SecurityChecker.RiskLevel combinedRisk =
                Arrays.asList(deviceAdminRisk, accessibilityRisk)
                        .parallelStream()
                        .max(Comparator.comparingInt(SecurityChecker.RiskLevel::ordinal))
                        .orElse(RiskLevel.NO_DATA);
        this.combinedRisk = combinedRisk;
        System.out.println("Play Integrity Result: " + combinedRisk.name());
        deviceInfoManagerDelegate.saveCombinedRisk(combinedRisk.name());
    }

    public String getRiskData() {
        // Throws NullPointerException if evaluateCombinedRisk has not run on this instance.
        return combinedRisk.name();
    }
}
