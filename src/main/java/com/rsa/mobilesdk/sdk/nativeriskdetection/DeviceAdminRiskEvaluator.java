/*
 * Rates the risk of active device administrator apps. evaluateRisk gets the active admins from
 * DevicePolicyManager and returns MEDIUM_RISK at the first one whose package is not in
 * WhiteListPackages. No admins, or only whitelisted ones, give NO_ISSUES, and any exception gives
 * NO_DATA.
 */
package com.rsa.mobilesdk.sdk.nativeriskdetection;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.rsa.mobilesdk.sdk.RsaLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceAdminRiskEvaluator implements RiskEvaluator {

    @Override
    public SecurityChecker.RiskLevel evaluateRisk(Context context) {
        try {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            List<ComponentName> list = null;

            if (devicePolicyManager != null) {
                list = devicePolicyManager.getActiveAdmins();
            }
            if (list != null && !list.isEmpty()) {
                // A null whitelist becomes an empty set, so every active admin then counts as
                // non-whitelisted.
                Set<String> whiteList = WhiteListPackages.getWhiteList() != null ? new HashSet<>(WhiteListPackages.getWhiteList()) : new HashSet<>();
                for (ComponentName componentName : list) {
                    String adminName = componentName.getPackageName();
                    if (!whiteList.contains(adminName)) {
                        RsaLogger.log("RiskApps", "Non-whitelisted admin detected: " + adminName);
                        return SecurityChecker.RiskLevel.MEDIUM_RISK;
                    }
                }
            }
            return SecurityChecker.RiskLevel.NO_ISSUES;
        } catch (Exception e) {
            e.printStackTrace();
            return SecurityChecker.RiskLevel.NO_DATA;
        }
    }
}
