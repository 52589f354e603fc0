package com.rsa.mobilesdk.sdk;

import com.rsa.mobilesdk.sdk.models.BatteryInfo;
import com.rsa.mobilesdk.sdk.sensors.SensorDataManager;

/** Contains various static and dynamic information regarding hardware and software of the device. */
public interface DeviceInfoManager {

  BatteryInfo getBatteryInfo();

  void setPlayIntegrityResult(boolean verifyApps);

  void setSafetyNetResult(boolean verifyApps);

  void setPlayIntegrityEmulatorDetectResult(boolean verifyApps);

  void setSafetyNetEmulatorDetectResult(boolean verifyApps);

  /**
   * Boolean[] rather than boolean[], so elements can be null as well as true or false.
   */
  void setEmulatorDetectResult(Boolean[] simulatorDetector);

  /**
   * As with setEmulatorDetectResult, elements can be null.
   */
  void setRootDetectResult(Boolean[] checks);

  void setAdvertisementId(String advertisementId);

  void setPlayIntegrityPlayProtectResult(String testPlayProtectNew);

  void setLogs(String logs);

  SensorDataManager getSensorDataManager();

  void setPlayIntegrityPlayProtectResult1(String testPlayProtectNew1);
}
