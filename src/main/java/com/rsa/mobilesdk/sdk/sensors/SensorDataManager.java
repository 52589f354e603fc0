package com.rsa.mobilesdk.sdk.sensors;

/**
 * Sensor sampling of the newer collector. DeviceInfoManager only hands it on; no caller in the
 * tree uses a member of it yet.
 */
public class SensorDataManager {
}
