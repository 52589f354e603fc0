package com.rsa.mobilesdk.sdk.verifyapps;

/**
 * Outcome of a Verify Apps call: success flag, code and message.
 */
public class Status {
    private boolean status;
    private String statusCode;
    private String message;

    public boolean getStatus() {
        return status;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    void setStatus(boolean status) {
        this.status = status;
    }

    void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    void setMessage(String message) {
        this.message = message;
    }

    /**
     * Sets all three status fields together, so no field is left over from an earlier status.
     */
    void setStatus(boolean status, String statusCode, String message) {
        setStatus(status);
        setStatusCode(statusCode);
        setMessage(message);
    }
}
