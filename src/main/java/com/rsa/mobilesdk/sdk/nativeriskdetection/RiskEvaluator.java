/*
 * Contract for a check that rates one device condition as a RiskLevel.
 */
package com.rsa.mobilesdk.sdk.nativeriskdetection;

import android.content.Context;

public interface RiskEvaluator {
    SecurityChecker.RiskLevel evaluateRisk(Context context);
}
