package com.rsa.mobilesdk.sdk.api;

import com.rsa.mobilesdk.sdk.api.model.ValidateSafetynetRequest;
import com.rsa.mobilesdk.sdk.api.model.ValidateSafetynetResponse;

public class ValidateSafetynetTask extends ApiCallTask<ValidateSafetynetResponse> {
    private ValidateSafetynetRequest request;

    /**
     * Validates the safety net response which is retrieved from Google safetynet api
     *
     * @param request ValidateSafetynetRequest which specifies URL, headers information and all the data
     * @param listener Callback
     */
    public ValidateSafetynetTask(ValidateSafetynetRequest request, ResponseCallback<ValidateSafetynetResponse> listener) {
        super(listener);
        this.request = request;
    }

    @Override
    public void run() {
        ApiResponse<ValidateSafetynetResponse> response;
        // A null request skips the network call and the listener receives null, the same as a
        // failed call.
        if(request !=null)
            response = apiService.validateSafetynet(request.getUrl(), request.getAccessKey(), request.getTenantID(),
                request.getAndroidId(), request.getJwsResponse());
        else
            response = null;
        // If the listener has been collected, the result is dropped silently.
        if (listener != null && listener.get() != null) {
            listener.get().onResponse(response);
        }
    }
}
