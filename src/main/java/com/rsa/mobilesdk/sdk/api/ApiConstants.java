/*
 * Fixed tables for the attestation server calls: each ApiMethods constant pairs the path segment
 * appended to the server URL with its HTTP method, and each InternalMessages constant pairs a
 * numeric code with the text the client reports when a server answer cannot be used.
 */
package com.rsa.mobilesdk.sdk.api;

/**
 * The server's methods and the client's own error messages.
 */
public final class ApiConstants {
    private ApiConstants() {
    }

    public enum ApiMethods {
        /**
         * Both server methods are sent as POST.
         */
        GET_NONCE("getNonce", "POST"),
        VALIDATE_SAFETYNET_RESPONSE("validateSafetynetResponse", "POST");

        private final String methodName;
        private final String methodType;

        ApiMethods(String methodName, String methodType) {
            this.methodName = methodName;
            this.methodType = methodType;
        }

        /** Appended to the server URL. */
        public String getMethodName() {
            return methodName;
        }

        /** The HTTP method. */
        public String getMethodType() {
            return methodType;
        }
    }

    public enum InternalMessages {
        /**
         * These codes come from the client itself, while the server's own status code is kept in
         * ApiResponse.
         */
        STATUS_NOT_AVAILABLE(1001, "Status not available in the response"),
        INVALID_JSON(1002, "Response is not valid JSON"),
        NONCE_NOT_AVAILABLE(1003, "Nonce not available in the response");

        private final int code;
        private final String message;

        InternalMessages(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
