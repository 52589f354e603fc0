/*
 * Receives status changes: 1 extra displays present, 0 none, 3 error.
 */
package com.rsa.mobilesdk.sdk.screenMonitor;

public interface ScreenShareResponse {
    void onScreenMirroringStatusChanged(int status);
}
