/*
 * Immutable request for the validateSafetynetResponse call: server URL, access key, tenant id,
 * Android id and the attestation JWS, all fixed at construction and read back through getters,
 * with no null checks.
 */
package com.rsa.mobilesdk.sdk.api.model;

/**
 * An attestation result (JWS) to be checked by the server.
 */
public class ValidateSafetynetRequest {
    private final String url;
    private final String accessKey;
    private final String tenantID;
    private final String androidId;
    /**
     * Kept as the raw text; nothing here parses or checks the JWS.
     */
    private final String jwsResponse;

    public ValidateSafetynetRequest(String url, String accessKey, String tenantID, String androidId, String jwsResponse) {
        this.url = url;
        this.accessKey = accessKey;
        this.tenantID = tenantID;
        this.androidId = androidId;
        this.jwsResponse = jwsResponse;
    }

    public String getUrl() {
        return url;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getTenantID() {
        return tenantID;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getJwsResponse() {
        return jwsResponse;
    }
}
