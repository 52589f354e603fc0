/*
 * Contract for a device-information holder: callers read battery info and the sensor data manager,
 * and push in check outcomes (Play Integrity, SafetyNet, emulator and root check arrays), an
 * advertising ID, Play Protect verdicts and log text.
 */
package com.rsa.mobilesdk.sdk;

import com.rsa.mobilesdk.sdk.models.BatteryInfo;
import com.rsa.mobilesdk.sdk.sensors.SensorDataManager;

/** Contains various static and dynamic information regarding hardware and software of the device. */
public interface DeviceInfoManager {

  BatteryInfo getBatteryInfo();

  void setPlayIntegrityResult(boolean detected);

  void setSafetyNetResult(boolean detected);

  void setPlayIntegrityEmulatorDetectResult(boolean detected);

  void setSafetyNetEmulatorDetectResult(boolean detected);

  void setEmulatorDetectResult(Boolean[] checks);

  void setRootDetectResult(Boolean[] checks);

  void setAdvertisementId(String advertisementId);

  void setPlayIntegrityPlayProtectResult(String playProtectVerdict);

  void setLogs(String logs);

  SensorDataManager getSensorDataManager();

  void setPlayIntegrityPlayProtectResult1(String playProtectVerdict);
}
