/*
 * Each constant fixes the status flag, the string code and the text that a Status takes. Only
 * SUCCESS carries true, and the codes run from "0" to "4".
 */
package com.rsa.mobilesdk.sdk.verifyapps;

/**
 * The outcomes VerifyAppsInternal reports.
 */
enum VerifyAppsMessages {
    SUCCESS(true, "0", "Success"),
    GENERAL_ERROR(false, "1", "An error occurred"),
    GENERAL_ERROR_VERIFY_APPS(false, "2", "Verify Apps request failed"),
    SAFETY_NET_CLIENT_ERROR(false, "3", "SafetyNet client not available"),
    SAFETY_NET_DEPENDENCY_MISSING(false, "4", "SafetyNet dependency is missing");

    private final boolean status;
    /**
     * A String rather than an int, matching the type of Status.statusCode.
     */
    private final String code;
    private final String message;

    VerifyAppsMessages(boolean status, String code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }

    boolean getStatus() {
        return status;
    }

    String getCode() {
        return code;
    }

    String getMessage() {
        return message;
    }
}
