package com.rsa.mobilesdk.sdk;

import android.content.Context;

/**
 * The builder for CollectDeviceData object
 */
class CollectDeviceDataBuilder {

  /**
   * Package-private builder for CollectDeviceData. Every setter stores its value unchecked and
   * returns this for chaining.
   */
  boolean enableBiometric; // Enables the Biometric framwork
  boolean enableBehavioralBiometric; // Enables the Behavioral-Biometric framwork
  boolean enableNativeRiskDetection; // Enables the Native RiskDetection framework
  

  /* configuration value */
  int configuration = 0;

  /* Flag to enbled vefify apps by google api to detect malicous apps */
  boolean useSafetyNetVerifyApps = false;

  /* Flag to enbled native root app detection */
  boolean useNativeRootDetection = false;

  /* API for safety net */
  String safetyNetApiKey;

  /* Flag to enbled hash phone number */
  boolean hashPhoneNumber;

  /* safety net threads invoke poll time */
  int safetyNetPollTime;

  /* safety net threads invoke poll interval */
  int safetyNetPollInterval;

  /* screen size */
  String screenSize;

  /* location timeout */
  int locationTimeout;

  /* location silent period */
  int locationSilentPeriod;

  /* location best age minutes */
  int locationBestAgeMinutes;

  /* location max age days */
  int locationMaxAgeDays;

  /* location max accuracy */
  int locationMaxAccuracy;

  /* Flag to enbled publickey based payload encryption */
  boolean enablePayloadEncryption = false;

  /* public key to enbled payload encryption&Decryption */
  String publicKey;

  /* pulbic key size configuration */
  int publicKeySize;

  /* public key transformation configuration */
  String publicKeyTransformation;

  /* secketkey transformation configuration */
  String secretKeyTransformation;

  /* flag to enabled logging in root detection */
  boolean enableRootDetectionLogging = false;

  /* enabled collection of sensor data */
  boolean enableSensorData = true;

  /* configuration for sensor data sampling interval */
  int sensorSamplingInterval;

  /*Flag to use play integrity*/

  boolean usePlayIntegrity;

  /**
   * Set through setuseRiskappsDetection.
   */
  boolean useRiskappsDetection = false;

  /**
   * toString labels these three project_number, Application_Name and Package_Name.
   */
  String projectNumber;

  String applicationName;

  String packageName;
  
  /* Flag to use phone call detection */
  boolean usePhoneCall;
  /* Flag to enable GCM encryption */
  boolean enableGCMEncryption;
  /* Flag to enable screen detection */
  boolean enableScreenDetection;

  /**
   * Overrided the enablePayloadEncryption
   *
   * @param flag
   * @return
   */
  CollectDeviceDataBuilder setEnablePayloadEncryption(boolean flag) {
    this.enablePayloadEncryption = flag;
    return this;
  }

  /**
   * Overrided the publicKey
   *
   * @param key
   * @return
   */
  CollectDeviceDataBuilder setPublicKey(String key) {
    this.publicKey = key;
    return this;
  }

  /**
   * Overrided the publicKeySize
   *
   * @param size
   * @return
   */
  CollectDeviceDataBuilder setPublicKeySize(int size) {
    this.publicKeySize = size;
    return this;
  }

  /**
   * Overrided the publicKeyTransformation
   *
   * @param algo
   * @return
   */
  CollectDeviceDataBuilder setPublicKeyTransformation(String algo) {
    publicKeyTransformation = algo;
    return this;
  }

  /**
   * Overrided the secretKeyTransformation
   *
   * @param algo
   * @return
   */
  CollectDeviceDataBuilder setSecretKeyTransformation(String algo) {
    secretKeyTransformation = algo;
    return this;
  }

  /**
   * Overrided the configuration
   *
   * @param configuration
   * @return
   */
  CollectDeviceDataBuilder setConfiguration(int configuration) {
    this.configuration = configuration;
    return this;
  }

  /**
   * Overrided the useSafetyNetVerifyApps
   *
   * @param useSafetyNetVerifyApps
   * @return CollectDeviceDataBuilder
   */
  CollectDeviceDataBuilder setSafetyNetVerifyAppsFlag(boolean useSafetyNetVerifyApps) {
    this.useSafetyNetVerifyApps = useSafetyNetVerifyApps;
    return this;
  }

  /**
   * Overrided the useNativeRootDetection
   *
   * @param useNativeRootDetection
   * @return CollectDeviceDataBuilder
   */
  CollectDeviceDataBuilder setNativeRootDetectionFlag(boolean useNativeRootDetection) {
    this.useNativeRootDetection = useNativeRootDetection;
    return this;
  }

  /**
   * Overrided the hashPhoneNumber
   *
   * @param hashPhoneNumber
   * @return CollectDeviceDataBuilder
   */
  CollectDeviceDataBuilder setHashPhoneNumberFlag(boolean hashPhoneNumber) {
    this.hashPhoneNumber = hashPhoneNumber;
    return this;
  }

  /**
   * Overrided the safetyNetPollTime
   *
   * @param safetyNetPollTime
   * @return CollectDeviceDataBuilder
   */
  CollectDeviceDataBuilder setSafetyNetPollTime(int safetyNetPollTime) {
    // Int setters accept any value, zero and negatives included, without range checks.
    this.safetyNetPollTime = safetyNetPollTime;
    return this;
  }

  /**
   * Overrided the safetyNetPollInterval
   *
   * @param safetyNetPollInterval
   * @return CollectDeviceDataBuilder
   */
  CollectDeviceDataBuilder setSafetyNetPollInterval(int safetyNetPollInterval) {
    this.safetyNetPollInterval = safetyNetPollInterval;
    return this;
  }

  /**
   * Overrided the screenSize
   *
   * @param screenSize
   * @return CollectDeviceDataBuilder
   */
  CollectDeviceDataBuilder setScreenSize(String screenSize) {
    this.screenSize = screenSize;
    return this;
  }

  /**
   * Overrided the locationTimeout
   *
   * @param locationTimeout
   * @return CollectDeviceDataBuilder
   */
  CollectDeviceDataBuilder setLocationTimeout(int locationTimeout) {
    this.locationTimeout = locationTimeout;
    return this;
  }

  /**
   * Overrided the locationSilentPeriod
   *
   * @param locationSilentPeriod
   * @return CollectDeviceDataBuilder
   */
  CollectDeviceDataBuilder setLocationSilentPeriod(int locationSilentPeriod) {
    this.locationSilentPeriod = locationSilentPeriod;
    return this;
  }

  /**
   * Overrided the locationBestAgeMinutes
   *
   * @param locationBestAgeMinutes
   * @return CollectDeviceDataBuilder
   */
  CollectDeviceDataBuilder setLocationBestAgeMinutes(int locationBestAgeMinutes) {
    this.locationBestAgeMinutes = locationBestAgeMinutes;
    return this;
  }

  /**
   * Overrided the locationMaxAgeDays
   *
   * @param locationMaxAgeDays
   * @return CollectDeviceDataBuilder
   */
  CollectDeviceDataBuilder setLocationMaxAgeDays(int locationMaxAgeDays) {
    this.locationMaxAgeDays = locationMaxAgeDays;
    return this;
  }

  /**
   * Overrided the locationMaxAccuracy
   *
   * @param locationMaxAccuracy
   * @return CollectDeviceDataBuilder
   */
  CollectDeviceDataBuilder setLocationMaxAccuracy(int locationMaxAccuracy) {
    this.locationMaxAccuracy = locationMaxAccuracy;
    return this;
  }

  /**
   * Overrided the enableRootDetectionLogging
   *
   * @param enableRootDetectionLogging
   * @return CollectDeviceDataBuilder
   */
  CollectDeviceDataBuilder setEnableRootDetectionLogging(boolean enableRootDetectionLogging) {
    this.enableRootDetectionLogging = enableRootDetectionLogging;
    return this;
  }

  CollectDeviceDataBuilder setEnableSensorData(boolean enableSensorData) {
    this.enableSensorData = enableSensorData;
    return this;
  }

  CollectDeviceDataBuilder setSensorSamplingInterval(int sensorSamplingInterval) {
    this.sensorSamplingInterval = sensorSamplingInterval;
    return this;
  }

  /**
   * Setter names use the lower-case prefix "setuse" for this flag and for useRiskappsDetection.
   */
  CollectDeviceDataBuilder setusePlayIntegrity(boolean flag) {
    this.usePlayIntegrity = flag;
    return this;
  }

  CollectDeviceDataBuilder setuseRiskappsDetection(boolean flag) {
    this.useRiskappsDetection = flag;
    return this;
  }

  CollectDeviceDataBuilder setProjectNumber(String projectNumber) {
    this.projectNumber = projectNumber;
    return this;
  }

  CollectDeviceDataBuilder setApplicationName(String applicationName) {
    this.applicationName = applicationName;
    return this;
  }

  CollectDeviceDataBuilder setPackageName(String packageName) {
    this.packageName = packageName;
    return this;
  }

  /**
   * Overrided the usePhoneCall
   *
   * @param usePhoneCall
   * @return CollectDeviceDataBuilder
   */
  CollectDeviceDataBuilder setUsePhoneCall(boolean usePhoneCall) {
    this.usePhoneCall = usePhoneCall;
    return this;
  }

  /**
   * Overrided the enableGCMEncryption
   *
   * @param enableGCMEncryption
   * @return CollectDeviceDataBuilder
   */
  CollectDeviceDataBuilder setEnableGCMEncryption(boolean enableGCMEncryption) {
    this.enableGCMEncryption = enableGCMEncryption;
    return this;
  }
  
  /**
   * Overrided the enableBiometric
   *
   * @param enableBiometric
   * @return CollectDeviceDataBuilder
   */
  CollectDeviceDataBuilder setEnableBiometric(boolean enableBiometric) {
    this.enableBiometric = enableBiometric;
    return this;
  }

  /**
   * Overrided the enableBehavioralBiometric
   *
   * @param enableBehavioralBiometric
   * @return CollectDeviceDataBuilder
   */
  CollectDeviceDataBuilder setEnableBehavioralBiometric(boolean enableBehavioralBiometric) {
    this.enableBehavioralBiometric = enableBehavioralBiometric;
    return this;
  }
  /**
   * Overrided the enableNativeRiskDetection
   *
   * @param enableNativeRiskDetection
   * @return CollectDeviceDataBuilder
   */
  CollectDeviceDataBuilder setEnableNativeRiskDetection(boolean enableNativeRiskDetection) {
    this.enableNativeRiskDetection = enableNativeRiskDetection;
    return this;
  }
  
  /**
   * Overrided the enableScreenDetection
   *
   * @param enableScreenDetection
   * @return CollectDeviceDataBuilder
   */
  CollectDeviceDataBuilder setEnableScreenDetection(boolean enableScreenDetection) {
    this.enableScreenDetection = enableScreenDetection;
    return this;
  }


  /**
   * Return a DeviceDataCollector configured from this builder.
   *
   * @param context
   * @return DeviceDataCollector object
   */
  public DeviceDataCollector build(Context context, boolean useProxy) {
    // The collection flags go to a DeviceDataCollector; no combination is validated here. Each
    // call creates a new collector.
    return new DeviceDataCollector.Builder().setMode(configuration).setHashPhoneNumber(hashPhoneNumber)
        .setScreenSize(screenSize).setRootDetectionEnabled(useNativeRootDetection)
        .setVerifyAppsEnabled(useSafetyNetVerifyApps).build(context, useProxy);
  }

  /* string represntation of CollectDeviceData */
  @Override
  public String toString() {
    // Includes the publicKey and safetyNetApiKey values verbatim. enableBiometric and
    // enableBehavioralBiometric are not listed.
    String strConfig = "CollectDeviceDataBuilder:{";
    strConfig += "configuration=" + configuration;
    strConfig += ", useSafetyNetVerifyApps=" + useSafetyNetVerifyApps;
    strConfig += ", useNativeRootDetection=" + useNativeRootDetection;
    strConfig += ", safetyNetApiKey='" + safetyNetApiKey + '\'';
    strConfig += ", hashPhoneNumber=" + hashPhoneNumber;
    strConfig += ", safetyNetPollTime=" + safetyNetPollTime;
    strConfig += ", safetyNetPollInterval=" + safetyNetPollInterval;
    strConfig += ", screenSize='" + screenSize + '\'';
    strConfig += ", locationTimeout=" + locationTimeout;
    strConfig += ", locationSilentPeriod=" + locationSilentPeriod;
    strConfig += ", locationBestAgeMinutes=" + locationBestAgeMinutes;
    strConfig += ", locationMaxAgeDays=" + locationMaxAgeDays;
    strConfig += ", locationMaxAccuracy=" + locationMaxAccuracy;
    strConfig += ", enablePayloadEncryption=" + enablePayloadEncryption;
    strConfig += ", publicKey='" + publicKey + '\'';
    strConfig += ", publicKeySize=" + publicKeySize;
    strConfig += ", publicKeyTransformation='" + publicKeyTransformation + '\'';
    strConfig += ", secretKeyTransformation='" + secretKeyTransformation + '\'';
    strConfig += ", enableRootDetectionLogging=" + enableRootDetectionLogging;
    strConfig += ", enableSensorData=" + enableSensorData;
    strConfig += ", sensorSamplingInterval=" + sensorSamplingInterval;
    strConfig += ", usePlayIntegrity=" + usePlayIntegrity;
    strConfig += ", useRiskappsDetection=" + useRiskappsDetection;
    strConfig += ", project_number=" + projectNumber;
    strConfig += ", Application_Name=" + applicationName;
    strConfig += ", Package_Name=" + packageName;
    strConfig += ", usePhoneCall=" + usePhoneCall;
    strConfig += ", enableGCMEncryption=" + enableGCMEncryption;
    strConfig += ", enableNativeRiskDetection=" + enableNativeRiskDetection;
    strConfig += ", enableScreenDetection=" + enableScreenDetection;
    strConfig += '}';
    return strConfig;
  }
}
