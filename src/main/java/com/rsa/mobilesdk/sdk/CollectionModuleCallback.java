package com.rsa.mobilesdk.sdk;

/**
 * Receives the result of DeviceDataCollector.collect.
 */
public interface CollectionModuleCallback {
    void onSuccess(CollectionModuleResponse response);

    void onFailure(Exception e);
}
