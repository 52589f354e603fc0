/*
 * Carries out the nonce and validation calls end to end. Each method checks its required
 * arguments, builds a JSON body with ApiJsonHelper, adds headers, sends the request through its
 * own NetworkConnection with retry, and parses the reply into an ApiResponse. Any exception along
 * the way, including the argument checks, is logged and becomes a null return, so callers must
 * treat null as failure.
 */
package com.rsa.mobilesdk.sdk.api;

import com.rsa.mobilesdk.sdk.api.model.Nonce;
import com.rsa.mobilesdk.sdk.api.model.ValidateSafetynetResponse;
import com.rsa.mobilesdk.sdk.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common class to perform api calls
 */
public class ApiManagerHelper implements ApiService {

    private NetworkConnection networkConnection;

    private ApiManagerHelper() {
        networkConnection = NetworkConnection.create();
    }

    /**
     * The body is always declared as JSON and AccessKey carries the key. TenantId is sent only
     * when non-null, so a null tenant gives a request with two headers.
     */
    private Map<String,String> buildHeaders(String appAccessKey, String tenantId){
        Map<String, String> mapHeadersWithData = new HashMap<>();
        mapHeadersWithData.put("Content-Type", "application/json");
        mapHeadersWithData.put("AccessKey", appAccessKey);
        if(tenantId!=null)
            mapHeadersWithData.put("TenantId", tenantId);
        return mapHeadersWithData;
    }
    /**
     * Creates a new instance of the class
     */
    public static ApiService create()  {
        // Each call builds a separate instance with its own NetworkConnection, and instances share
        // no state.
        return new ApiManagerHelper();
    }

    @Override
    public ApiResponse<Nonce> fetchNonce(String url, String accessKey, String tenantId, String androidId, String packageName,
                                         List<String> apkCertificateDigests) {

        ApiResponse<Nonce> response;
        try {
            if (accessKey == null) {
                throw new IllegalArgumentException("AccessKey should not be null");
            }
            if (androidId == null) {
                throw new IllegalArgumentException("Android Id should not be null");
            }
            if (packageName == null) {
                throw new IllegalArgumentException("PackageName should not be null");
            }
            // tenantId is the only argument left unchecked, because buildHeaders accepts null for
            // it.
            if (apkCertificateDigests == null) {
                throw new IllegalArgumentException("apkCertificateDigests should not be null");
            }

            String requestBody = ApiJsonHelper.buildNonceRequest(androidId, packageName, apkCertificateDigests);
            Map<String, String> mapHeadersWithData = buildHeaders(accessKey, tenantId);

            // The url is a base that executeWithRetry extends with the GET_NONCE method name.
            String responseBody = networkConnection.executeWithRetry(url, ApiConstants.ApiMethods.GET_NONCE, mapHeadersWithData, requestBody);
            response = ApiJsonHelper.parseNonceResponse(responseBody);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException("ApiManagerHelper", e);
            response = null;
        }
        return response;
    }

    @Override
    public ApiResponse<ValidateSafetynetResponse> validateSafetynet(String url, String accessKey, String tenantId, String androidId,
                                                                    String jwsResponse) {
        ApiResponse<ValidateSafetynetResponse> response;
        try {
            if (accessKey == null) {
                throw new IllegalArgumentException("AccessKey should not be null");
            }
            if (androidId == null) {
                throw new IllegalArgumentException("Android Id should not be null");
            }
            // Unlike fetchNonce, validation needs no package name or digests, only the device id
            // and the JWS text.
            if (jwsResponse == null) {
                throw new IllegalArgumentException("JWS response should not be null");
            }

            String requestBody = ApiJsonHelper.buildValidateRequest(androidId, jwsResponse);

            Map<String, String> mapHeadersWithData = buildHeaders(accessKey, tenantId);

            String responseBody = networkConnection.executeWithRetry(url, ApiConstants.ApiMethods.VALIDATE_SAFETYNET_RESPONSE, mapHeadersWithData, requestBody);

            // parseValidateResponse throws on a null body, and the catch below turns that into a
            // null return.
            response = ApiJsonHelper.parseValidateResponse(responseBody);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException("ApiManagerHelper", e);
            response = null;
        }
        return response;
    }

}
