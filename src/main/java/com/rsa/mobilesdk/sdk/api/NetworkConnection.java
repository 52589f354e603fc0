/*
 * Sends one HTTP request and reads the reply body as a string, with a wrapper that repeats the
 * request on failure. executeWithRetry checks its arguments, appends the method name to the base
 * url, then calls sendRequest up to three times. sendRequest opens the connection through
 * SecureConnectionBase, writes the body, checks the status code and reads the reply. Only the last
 * failure reaches the caller.
 */
package com.rsa.mobilesdk.sdk.api;

import com.rsa.mobilesdk.sdk.Logger;
import com.rsa.mobilesdk.sdk.ReportFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;

class NetworkConnection extends SecureConnectionBase {
    private NetworkConnection() {
    }

    private String sendRequest(String urlString, String httpMethod, Map<String, String> headers, String body)
        throws IOException,
        KeyManagementException,
        KeyStoreException,
        NoSuchAlgorithmException,
        CertificateException {
        // Stays null when the connection yields no input stream, so callers can receive a null
        // body.
        String result = null;
        final String LOG_TAG = "NetworkConnection";
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            // No certificate path is passed, so HTTPS requests use the platform's default trust
            // settings.
            urlConnection = openConnection(urlString, httpMethod, headers, null);
            if (urlConnection == null) {
                throw new IllegalStateException("HttpURLConnection/HttpsUrlConnection object should not be null");
            }
            // Writing a body opens the output stream, which needs doOutput, so it must happen before
            // connect and reading the response.
            if (body != null) {
                Logger.logDebug(LOG_TAG, "API POST Request=" + body);
                urlConnection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(
                    urlConnection.getOutputStream());
                wr.write(body);
                wr.flush();
            }
            urlConnection.connect();
            int statusCode = urlConnection.getResponseCode();
            String message = urlConnection.getResponseMessage();
            // Any code above 210, for example 404 or 500, becomes an IOException, which
            // executeWithRetry counts as a failed attempt.
            if (statusCode > 210) {
                throw new IOException("HTTP error code: " + statusCode + "HTTP message: " + message);
            }
            in = urlConnection.getInputStream();
            if (in != null) {
                result = ReportFormatter.readStream(in);
            }
            Logger.logDebug(LOG_TAG, "API Response=" + result);
        } finally {
            if (in != null) {
                in.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }


    /**
     * Creates a new instance of the class
     */
    public static NetworkConnection create() {
        return new NetworkConnection();
    }

    /**
     * Sends HTTP request and returns the string response from the server,
     * trying up to 3 times before the last error is thrown
     *
     * @param url      complete url of the request
     * @param method   API method, its name is appended to the url
     * @param headers  Map object, includes the header information
     * @param body     request body
     */
    String executeWithRetry(String url, ApiConstants.ApiMethods method, Map<String, String> headers, String body)
        throws IOException,
        KeyManagementException,
        KeyStoreException,
        NoSuchAlgorithmException,
        CertificateException {

        final String LOG_TAG = "NetworkConnection";

        if(url == null){
            throw new IllegalArgumentException("URL should not be null");
        }

        if(method == null){
            throw new IllegalArgumentException("ApiMethods should not be null");
        }

        if(method.getMethodName() == null){
            throw new IllegalArgumentException("Method name should not be null");
        }

        if(method.getMethodType() == null){
            throw new IllegalArgumentException("Method type should not be null");
        }

        // The method name is appended directly to the base url with no separator added, so the
        // base must already end the way the server expects.
        url += method.getMethodName();

        Logger.log(LOG_TAG, "Request Url=" + url);

        int tryCount = 0;
        String response = null;

        // Success sets tryCount to 3 to leave the loop, and each failure adds one. Trace: fail,
        // fail, success returns the third reply, while three failures rethrow the third exception.
        // There is no wait between attempts, and unchecked exceptions such as
        // IllegalStateException are retried too.
        while (tryCount < 3) {
            try {
                response = sendRequest(url, method.getMethodType(), headers, body);
                tryCount = 3;
            } catch (Exception e) {

                if(e.getMessage() != null){
                    Logger.log(LOG_TAG, e.getMessage());
                }

                tryCount++;
                if(tryCount >= 3) throw e;
            }
        }
        return response;
    }

}
