/*
 * Serves both sides of the getNonce call. The six-argument constructor builds the request from the
 * server URL, credentials and app identity, and the one-argument constructor wraps the nonce the
 * server returned. Each instance fills only its own side, and the other fields stay null.
 */
package com.rsa.mobilesdk.sdk.api.model;

import java.util.List;

/**
 * A nonce request (server, credentials and the app's identity) and the nonce it returns.
 */
public class Nonce {
    private String url;
    private String accessKey;
    private String tenantId;
    private String androidId;
    private String packageName;
    /**
     * The reference is stored as passed, so later changes to the caller's list show through here.
     */
    private List<String> apkCertificateDigests;
    /**
     * Set only by the one-argument constructor, and null on a request object.
     */
    private String nonce;

    public Nonce(String url, String accessKey, String tenantId, String androidId, String packageName,
                 List<String> apkCertificateDigests) {
        this.url = url;
        this.accessKey = accessKey;
        this.tenantId = tenantId;
        this.androidId = androidId;
        this.packageName = packageName;
        this.apkCertificateDigests = apkCertificateDigests;
    }

    public Nonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }

    public String getUrl() {
        return url;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getApkCertificateDigests() {
        return apkCertificateDigests;
    }
}
