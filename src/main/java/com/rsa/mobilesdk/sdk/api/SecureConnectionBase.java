/*
 * Prepares an HttpURLConnection for a URL without connecting it. It uses a plain connection when
 * ReportFormatter.isHttpUrl says so, and otherwise HTTPS, optionally with an SSL context that
 * trusts one CA certificate read from a path. Both kinds get 10 second timeouts, the given request
 * method and headers, and input enabled. Callers then write, connect and read themselves.
 */
package com.rsa.mobilesdk.sdk.api;

import android.annotation.SuppressLint;

import com.rsa.mobilesdk.sdk.Logger;
import com.rsa.mobilesdk.sdk.ReportFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public  abstract class SecureConnectionBase {


    /**
     * Builds a TLS context whose trust store holds only the one X.509 certificate read from the
     * path, so servers must chain to that CA. load(null, null) initializes the empty key store,
     * which setCertificateEntry requires. Errors are printed and rethrown, and the input stream is
     * closed either way.
     */
    private SSLContext createSslContext(String certificatePath)
        throws IOException, KeyManagementException, KeyStoreException,
        NoSuchAlgorithmException, CertificateException {
        InputStream caInput = null;
        SSLContext sslContext = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            caInput = ReportFormatter.openInputStream(certificatePath);
            Certificate ca = cf.generateCertificate(caInput);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        } catch (Exception exception) {
            exception.printStackTrace();
            throw exception;
        } finally {
            if (caInput != null) {
                caInput.close();
            }
        }
        return sslContext;
    }

    /**
     * Failures such as a malformed URL, or a method name that setRequestMethod rejects, are logged
     * and rethrown, so they reach the caller as exceptions rather than as a returned value.
     */
    @SuppressLint("AllowAllHostnameVerifier")
     HttpURLConnection openConnection(String urlString,
                                      String httpMethod,
                                      Map<String, String> headers,
                                      String certificatePath)
        throws IOException,
        KeyManagementException,
        KeyStoreException,
        NoSuchAlgorithmException,
        CertificateException {
        URL url;
        final String LOG_TAG = "NetworkConnection";
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(urlString);

            if (ReportFormatter.isHttpUrl(urlString)) {
                urlConnection = (HttpURLConnection) url.openConnection();
            } else {
                // The cast throws ClassCastException when the URL's handler does not return an
                // HttpsURLConnection, and the catch below logs and rethrows it.
                urlConnection = (HttpsURLConnection) url.openConnection();
                if (certificatePath != null) {
                    SSLContext sslContext = createSslContext(certificatePath);

                    SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);
                }
            }
            // Both timeouts are in milliseconds, so 10000 allows 10 seconds for connecting and 10
            // seconds for each read.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);

            urlConnection.setRequestMethod(httpMethod);

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    urlConnection.setRequestProperty(key, value);
                }
            }
            urlConnection.setDoInput(true);
        } catch (Exception e) {
            Logger.log(LOG_TAG, "Error while creating HttpURLConnection/HttpsURLConnection");
            throw e;
        }
        return urlConnection;
    }

}
