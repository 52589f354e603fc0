package com.rsa.mobilesdk.sdk.bbsensors;

/**
 * Eagerly created singleton, so all callers share one MetadataBB. getMetadata returns that live
 * object, so later setter calls show through it.
 */
public class MetadataManager {
    // Singleton instance of MetadataManager
    private static final MetadataManager instance = new MetadataManager();
    private final MetadataBB metadataBB;

    // Private constructor to prevent instantiation
    private MetadataManager() {
        metadataBB = new MetadataBB();
    }

    // Provide access to the singleton instance
    public static MetadataManager getInstance() {
        return instance;
    }

    // Method to set load time in the shared metadata
    public void setLoadTime(long loadTime) {
        metadataBB.setLoadTime(loadTime);
    }

    // Method to set submit time in the shared metadata
    public void setSubmitTime(long submitTime) {
        metadataBB.setSubmitTime(submitTime);
    }

    // Provides access to the MetadataBB instance
    public MetadataBB getMetadata() {
        return metadataBB;
    }
}
