package com.rsa.mobilesdk.sdk.verifyapps;

/**
 * Verify Apps: whether it is on, turning it on, and the harmful apps it found.
 */
public interface IVerifyApps {
    void enableVerifyApps(VerifyAppsApi.OnCompleteListener<VerifyAppsApi.VerifyAppsResponse> onCompleteListener);

    void isVerifyAppsEnabled(VerifyAppsApi.OnCompleteListener<VerifyAppsApi.VerifyAppsResponse> onCompleteListener);

    void listHarmfulApps(VerifyAppsApi.OnCompleteListener<VerifyAppsApi.HarmfulAppsResponse> onCompleteListener);

    void releaseResources();
}
