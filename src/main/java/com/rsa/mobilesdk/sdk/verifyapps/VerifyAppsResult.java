/*
 * Public wrapper that exposes message, status and status code by delegating each to a Status
 * subtype held internally.
 */
package com.rsa.mobilesdk.sdk.verifyapps;

public class VerifyAppsResult<T extends Status> {

    private T mResult;

    VerifyAppsResult() {
    }

    public String getMessage() {
        // Throws NullPointerException if setResult has not been called yet, as do getStatus and
        // getStatusCode.
        return mResult.getMessage();
    }

    protected T getResult() {
        return mResult;
    }

    public boolean getStatus() {
        return mResult.getStatus();
    }

    public String getStatusCode() {
        return mResult.getStatusCode();
    }

    protected void setResult(T mResult) {
        this.mResult = mResult;
    }
}
