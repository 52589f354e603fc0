/*
 * Lets callers pass detection flags, an advertising identifier and log lines to an object that
 * stores them; DeviceInfo implements it.
 */
package com.rsa.mobilesdk.sdk;

interface DetectionResultSink {
    void setSafetyNetRootResult(boolean result);
    void setEmulatorResults(Boolean[] result);
    void setSafetyNetEmulatorResult(boolean result);
    void addLog(String log);
    void setAdvertisementId(String advertisementId);
    void setRootResults(Boolean[] result);
}
