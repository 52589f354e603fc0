package com.rsa.mobilesdk.sdk.api;

import com.rsa.mobilesdk.sdk.api.model.Nonce;

public class NonceTask extends  ApiCallTask<Nonce> {
    private Nonce nonce;

    /**
     * Retrieves random Nonce that can be used to perform safetynet validation
     *
     * @param nonce Nonce which specifies URL, headers information and all the data
     * @param listener Callback
     */
    public NonceTask(Nonce nonce,ResponseCallback<Nonce> listener) {
        super(listener);
        this.nonce = nonce;
    }

    @Override
    public void run() {
        ApiResponse<Nonce> response;
        // A null Nonce skips the call and delivers a null response to the listener.
        if(nonce!=null)
            response = apiService.fetchNonce(nonce.getUrl(), nonce.getAccessKey(), nonce.getTenantId(),
                nonce.getAndroidId(), nonce.getPackageName(), nonce.getApkCertificateDigests());
        else
            response = null;

        // The callback runs on whichever thread runs this task.
        if(listener!=null && listener.get()!=null) {
            listener.get().onResponse(response);
        }
    }
}
