/*
 * Converts between the JSON bodies of the nonce and validation calls and Java objects. Two
 * builders turn arguments into request strings, and two parsers turn a response body into an
 * ApiResponse. Both parsers first run parseStatus, which copies status, statusDescription and
 * statusCode from the body, or marks the response failed with an internal message through
 * setErrorStatus. The nonce parser reads the nonce only after a true status, while the validation
 * parser reads its fields whatever the status.
 */
package com.rsa.mobilesdk.sdk.api;

import com.rsa.mobilesdk.sdk.api.model.Nonce;
import com.rsa.mobilesdk.sdk.api.model.ValidateSafetynetResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ApiJsonHelper {

    /**
     * Puts the digests into a JSON array in list order, so an empty list gives an empty array. For
     * androidId "a", package "p" and digests ["d1"], the object holds androidId "a",
     * apkPackageName "p" and apkCertificateDigests ["d1"].
     */
    static String buildNonceRequest(String androidId, String apkPackageName, List<String> apkCertificateDigests) throws JSONException {
        JSONObject jsonBuilder = new JSONObject();
        jsonBuilder.put("androidId", androidId);
        jsonBuilder.put("apkPackageName", apkPackageName);
        JSONArray jsonArray = new JSONArray();
        for (String key : apkCertificateDigests) {
            jsonArray.put(key);
        }
        jsonBuilder.put("apkCertificateDigests", jsonArray);
        return jsonBuilder.toString();
    }

    static String buildValidateRequest(String androidId, String jwsResponse) throws JSONException {

        JSONObject jsonBuilder = new JSONObject();
        jsonBuilder.put("androidId", androidId);
        jsonBuilder.put("jwsResponse", jwsResponse);
        return jsonBuilder.toString();
    }

    /**
     * A body without "status" gets STATUS_NOT_AVAILABLE. A null body, text that is not a JSON
     * object, or a status value that getBoolean cannot read all end as INVALID_JSON.
     */
    private static void parseStatus(ApiResponse apiResponse, String body) {

        try {
            if(body!=null) {
                JSONObject parser = new JSONObject(body);

                if (parser.has("status")) {
                    apiResponse.setStatus(parser.getBoolean("status"));

                    if (parser.has("statusDescription")) {
                        apiResponse.setStatusDescription(parser.getString("statusDescription"));
                    }

                    if (parser.has("statusCode")) {
                        apiResponse.setStatusCode(parser.getInt("statusCode"));
                    }
                    return;
                }else{
                    setErrorStatus(apiResponse, false, ApiConstants.InternalMessages.STATUS_NOT_AVAILABLE);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setErrorStatus(apiResponse, false, ApiConstants.InternalMessages.INVALID_JSON);
    }

    static ApiResponse<Nonce> parseNonceResponse(String body) throws JSONException{

        ApiResponse<Nonce> apiResponse = new ApiResponse<>();
        parseStatus(apiResponse, body);

        // parseStatus sets a true status only from a body it parsed, so the body is non-null here.
        if (apiResponse.isStatus()) {
            JSONObject parser = new JSONObject(body);
            // A missing key and the literal text "null" both count as no nonce, and both turn the
            // status false with NONCE_NOT_AVAILABLE.
            if (!parser.has("nonce") || parser.getString("nonce")==null || parser.getString("nonce").equals("null")) {
                setErrorStatus(apiResponse, false, ApiConstants.InternalMessages.NONCE_NOT_AVAILABLE);
            } else {
                Nonce nonce = new Nonce(parser.getString("nonce"));
                apiResponse.setResponse(nonce);
            }
        }
        return apiResponse;
    }

    static ApiResponse<ValidateSafetynetResponse> parseValidateResponse(String body) throws JSONException{

        ApiResponse<ValidateSafetynetResponse> apiResponse = new ApiResponse<>();
        parseStatus(apiResponse, body);
        if (body == null) {
            throw new JSONException("No response body");
        }
        JSONObject parser = new JSONObject(body);

        // These defaults stand for absent fields: {"status":true,"responseValidation":1} yields 1
        // with empty ctsProfileMatch and basicIntegrity.
        int responseValidation = -1;
        String ctsProfileMatch = "";
        String basicIntegrity = "";

        if (parser.has("responseValidation"))
           responseValidation = parser.getInt("responseValidation");

        if (parser.has("ctsProfileMatch"))
            ctsProfileMatch = parser.getString("ctsProfileMatch");
        if (parser.has("basicIntegrity"))
            basicIntegrity = parser.getString("basicIntegrity");

        ValidateSafetynetResponse validateSafetynetResponse = new ValidateSafetynetResponse(responseValidation,
            ctsProfileMatch, basicIntegrity);
        apiResponse.setResponse(validateSafetynetResponse);
        return apiResponse;
    }


    private static void setErrorStatus(ApiResponse apiResponse, boolean status, ApiConstants.InternalMessages message) {
        apiResponse.setStatus(status);
        apiResponse.setStatusCode(message.getCode());
        apiResponse.setStatusDescription(message.getMessage());
    }


}
