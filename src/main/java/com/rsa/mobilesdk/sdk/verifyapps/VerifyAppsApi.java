/*
 * Public answer types handed to IVerifyApps listeners; each wraps an internal result and exposes
 * one value from it.
 */
package com.rsa.mobilesdk.sdk.verifyapps;

import java.util.List;

/**
 * The answers IVerifyApps hands to its listeners.
 */
public final class VerifyAppsApi {
    private VerifyAppsApi() {
    }

    public interface OnCompleteListener<T> {
        void onComplete(T response);
    }

    /**
     * The package-private constructors mean only this package creates answers, and each getter
     * reads through to the wrapped result.
     */
    public static class VerifyAppsResponse extends VerifyAppsResult<VerifyAppsResponseInternal> {
        VerifyAppsResponse() {
        }

        public boolean isVerifyAppsEnabled() {
            return getResult().isVerifyAppsEnabled();
        }
    }

    public static class HarmfulAppsResponse extends VerifyAppsResult<HarmfulAppsResponseInternal> {
        HarmfulAppsResponse() {
        }

        public List<HarmfulAppsData> getHarmfulAppsList() {
            return getResult().getHarmfulAppsDataList();
        }
    }
}
