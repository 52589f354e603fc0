/*
 * Runs the nonce and SafetyNet validation tasks against a local RiskServerStub, and checks
 * ApiJsonHelper's parsing directly. Each test instance starts its own server in the constructor
 * and stops it afterwards. run executes a task on the test thread and returns whatever its
 * callback received. The tests cover a nonce accepted only once, unknown and malformed
 * attestations, an unreachable server and the parser's error branches.
 */
package com.rsa.mobilesdk.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.rsa.mobilesdk.sdk.api.model.Nonce;
import com.rsa.mobilesdk.sdk.api.model.ValidateSafetynetRequest;
import com.rsa.mobilesdk.sdk.api.model.ValidateSafetynetResponse;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import stubs.riskserver.RiskServerStub;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    private final RiskServerStub server;

    public ApiServiceTest() throws Exception {
        server = new RiskServerStub(0).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static <T> ApiResponse<T> run(java.util.function.Function<ApiCallTask.ResponseCallback<T>, Runnable> task) {
        // The sentinel is not an ApiResponse, so if the callback is never called the cast below
        // throws. A null result therefore means the callback really passed null.
        final Object[] answer = {"no answer"};
        ApiCallTask.ResponseCallback<T> callback = response -> answer[0] = response;
        // The task is run on the test thread, and the answer is read only after its run method
        // returns.
        task.apply(callback).run();
        @SuppressWarnings("unchecked") ApiResponse<T> response = (ApiResponse<T>) answer[0];
        return response;
    }

    private ApiResponse<Nonce> fetchNonce(String url) {
        Nonce request = new Nonce(url, "access", "tenant", "android-1", "com.sollevan.agro",
                Collections.singletonList("digest"));
        return run(callback -> new NonceTask(request, callback));
    }

    private ApiResponse<ValidateSafetynetResponse> validate(String jws) {
        ValidateSafetynetRequest request = new ValidateSafetynetRequest(server.url(), "access", "tenant", "android-1", jws);
        return run(callback -> new ValidateSafetynetTask(request, callback));
    }

    private static String jws(String payload) {
        // Builds a compact JWS from fixed header and signature parts. The payload is URL-safe
        // Base64 with no padding or line breaks.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return "e30." + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + ".c2ln";
    }

    @Test
    public void issuedNonceValidatesOnce() {
        ApiResponse<Nonce> nonce = fetchNonce(server.url());
        assertTrue(nonce.isStatus());
        String value = nonce.getResponse().getNonce();
        assertNotNull(value);
        // Two fetches must give different nonces.
        assertFalse(value.equals(fetchNonce(server.url()).getResponse().getNonce()));

        String attestation = jws("{\"nonce\":\"" + value + "\",\"ctsProfileMatch\":true,\"basicIntegrity\":true}");
        ApiResponse<ValidateSafetynetResponse> valid = validate(attestation);
        assertTrue(valid.isStatus());
        assertEquals(1, valid.getResponse().getResponseValidation());
        assertEquals("true", valid.getResponse().getCtsProfileMatch());

        // Sending the same attestation again must fail, because the nonce was already used.
        ApiResponse<ValidateSafetynetResponse> replayed = validate(attestation);
        assertFalse(replayed.isStatus());
        assertEquals(0, replayed.getResponse().getResponseValidation());
    }

    @Test
    public void unknownNonceAndMalformedRequestsFail() {
        ApiResponse<ValidateSafetynetResponse> unknown = validate(jws("{\"nonce\":\"not-issued\"}"));
        assertFalse(unknown.isStatus());
        assertEquals(0, unknown.getResponse().getResponseValidation());

        // A string that is not a JWS maps to the STATUS_NOT_AVAILABLE code and message.
        ApiResponse<ValidateSafetynetResponse> malformed = validate("not a jws");
        assertFalse(malformed.isStatus());
        assertEquals(ApiConstants.InternalMessages.STATUS_NOT_AVAILABLE.getCode(), malformed.getStatusCode());
        assertEquals(ApiConstants.InternalMessages.STATUS_NOT_AVAILABLE.getMessage(), malformed.getStatusDescription());
    }

    @Test
    public void serverDownGivesNoResponse() {
        String url = server.url();
        server.stop();
        // Both with the server stopped and with a null request, the callback receives null, and
        // run returns it as is.
        assertNull(fetchNonce(url));
        assertNull(ApiServiceTest.<Nonce>run(callback -> new NonceTask(null, callback)));
    }

    @Test
    public void responseParsingBranches() throws Exception {
        ApiResponse<Nonce> invalid = ApiJsonHelper.parseNonceResponse("not json");
        assertEquals(ApiConstants.InternalMessages.INVALID_JSON.getCode(), invalid.getStatusCode());
        // A true status with no nonce field becomes a failure carrying NONCE_NOT_AVAILABLE.
        ApiResponse<Nonce> noNonce = ApiJsonHelper.parseNonceResponse("{\"status\":true}");
        assertFalse(noNonce.isStatus());
        assertEquals(ApiConstants.InternalMessages.NONCE_NOT_AVAILABLE.getMessage(), noNonce.getStatusDescription());
        // A refusal keeps the server's own statusCode, 7 here, and leaves the response null.
        ApiResponse<Nonce> refused = ApiJsonHelper.parseNonceResponse("{\"status\":false,\"statusCode\":7,\"statusDescription\":\"no\"}");
        assertFalse(refused.isStatus());
        assertEquals(7, refused.getStatusCode());
        assertNull(refused.getResponse());
        // A null body is not caught and surfaces as a JSONException.
        assertThrows(JSONException.class, () -> ApiJsonHelper.parseValidateResponse(null));
    }
}
