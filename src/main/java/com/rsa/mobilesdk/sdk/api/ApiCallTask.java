package com.rsa.mobilesdk.sdk.api;

import java.lang.ref.WeakReference;

public abstract class ApiCallTask<Response> implements Runnable {
    /**
     * Callback to the main thread after making HTTP call or operation
     * @param <Response> API response
     */
    public interface ResponseCallback<Response> {
        /**
         * @param response the response after performing the API call or operation
         */
        void onResponse(ApiResponse<Response> response);
    }
    /**
     * Weak reference so a pending task does not keep the callback's owner from being collected; if
     * it is gone, no callback fires.
     */
    protected WeakReference<ResponseCallback<Response>> listener;
    protected ApiService apiService;
    public ApiCallTask(ResponseCallback<Response> listener){
        this.listener = new WeakReference<>(listener);
        apiService = ApiManagerHelper.create();
    }}
