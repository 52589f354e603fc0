package com.rsa.mobilesdk.sdk.api;

import com.rsa.mobilesdk.sdk.api.model.Nonce;
import com.rsa.mobilesdk.sdk.api.model.ValidateSafetynetResponse;

import java.util.List;

/**
 * Both calls return an ApiResponse wrapper and, in the shown implementation, return null when any
 * step fails instead of throwing.
 */
public interface ApiService {

    // Retrieves Nonce to perform safetynet validation
    ApiResponse<Nonce> fetchNonce(String url, String accessKey, String tenantId, String androidId, String packageName,
                                  List<String> apkCertificateDigests);

    // Sends the safety net response to the server for validation
    ApiResponse<ValidateSafetynetResponse> validateSafetynet(String url, String accessKey, String tenantId, String androidId,
                                                             String safetynetResponse);

}
