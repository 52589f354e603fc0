/*
 * Checks device integrity through Play Integrity in two asynchronous stages and reports the
 * verdicts to a DeviceInfoManager. execute builds a fresh nonce and requests a token. On success,
 * validatePlayIntegrityResponseServer decodes the token through the Play Integrity server API on a
 * background thread, using credentials read from a raw resource. The device-recognition verdict is
 * mapped to emulator and compromise results when useCompromised is set. The Play Protect verdict
 * is forwarded when useRiskappDetection is set. Token and decode failures are retried, and each
 * stage has its own counter on the instance.
 */
package com.rsa.mobilesdk.sdk.Payintigrity;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.playintegrity.v1.PlayIntegrity;
import com.google.api.services.playintegrity.v1.PlayIntegrityRequestInitializer;
import com.google.api.services.playintegrity.v1.model.DecodeIntegrityTokenRequest;
import com.google.api.services.playintegrity.v1.model.DecodeIntegrityTokenResponse;
import com.google.api.services.playintegrity.v1.model.DeviceIntegrity;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.GoogleCredentials;
import com.rsa.mobilesdk.sdk.DeviceInfoManager;
import com.rsa.mobilesdk.sdk.BackoffNotifier;
import com.rsa.mobilesdk.sdk.MobileAPI;
import com.rsa.mobilesdk.sdk.R;
import com.rsa.mobilesdk.sdk.RsaLogger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

/**
 * The class registers itself as the BackoffNotifier's listener, but its onBackoffResult does
 * nothing, so backoff results never change the flow here.
 */
public class RootedDeviceCheckerPayIntegrity implements BackoffNotifier.BackoffListener{
    private static final String TAG = "PlayIntegrityCheck";
    public Context mContext;
    private String packageName;
    /**
     * Because the reference is weak, this checker does not keep the DeviceInfoManager alive.
     * Results are delivered only while get() still returns it.
     */
    private WeakReference<DeviceInfoManager> mDeviceInfoWeakReference;
    private BackoffNotifier mExponentialBackoff;
    private String projectNumber;
    private String applicationName;
    /**
     * Counts token-request retries across every execute call on this instance. It is only ever
     * incremented, so the limit applies to the object's whole lifetime.
     */
    int retry = 0;
    final static int RETRY_COUNT = 3;
    final static int VALIDATION_RETRY_COUNT =3;
    /**
     * Counts decode retries. The counter is shared by all the validation threads this instance
     * starts.
     */
    int validationRetry = 0;
    boolean useCompromised;
    boolean useRiskappDetection;
    String getDeviceRecognitionVerdict=null;
    /**
     * handshakeInstanceId is accepted here but not stored. The backoff notifier is created with
     * this object as its listener and reset before any request is made.
     */
    public RootedDeviceCheckerPayIntegrity(Context context, String projectNumber,String applicationName,String
            packageName, String handshakeInstanceId, DeviceInfoManager deviceInfoManager, boolean useCompromised, boolean useRiskappDetection) {
        mContext = context;

        this.projectNumber=projectNumber;
        this.applicationName=applicationName;
        this.packageName=packageName;
        this.useCompromised=useCompromised;
        this.useRiskappDetection=useRiskappDetection;
        mDeviceInfoWeakReference = new WeakReference<>(deviceInfoManager);
        mExponentialBackoff = new BackoffNotifier(this);
        mExponentialBackoff.reset();

    }
    /**
     * Builds a new checker on every call rather than returning a shared one.
     */
    public static RootedDeviceCheckerPayIntegrity getInstance(Context context,String ProjectNumber,String ApplicationName,String packageName,String
            handshakeInstanceId, DeviceInfoManager deviceInfoManager,boolean useCompromised, boolean useRiskappDetection) {
        return new RootedDeviceCheckerPayIntegrity(context,ProjectNumber,ApplicationName,packageName, handshakeInstanceId, deviceInfoManager, useCompromised, useRiskappDetection);
    }

    /**
     * If projectNumber is null or not numeric, Long.valueOf throws and the exception is only
     * logged, so no token is requested. Otherwise the method returns before the token arrives, and
     * the work continues in the task listeners.
     */
    public void execute() {
    try {
        String nonceData = getLocalNonceData();
        String nonce = getRequestNonce(nonceData);
        RsaLogger.log(TAG, "--  Play Integrity  started, waiting for Token...");
        callPlayIntegrityAttest(nonce, Long.valueOf(projectNumber));
    }catch (Exception e){
        RsaLogger.withCause("PlayIntegrityCheckException in execute: ",e);
    }
    }



    /**
     * Registers separate success and failure listeners on a single token task. Success hands the
     * token and the same nonce to server validation, while failure may start a whole new execute
     * cycle.
     */
    private void callPlayIntegrityAttest(final String requestNonce, Long cloudProjectNumber) {
        IntegrityManager integrityManager = IntegrityManagerFactory.create(mContext);
        Task<IntegrityTokenResponse> integrityTokenResponse = integrityManager
                .requestIntegrityToken(
                        IntegrityTokenRequest.builder().setNonce(requestNonce)
                                .setCloudProjectNumber(cloudProjectNumber)
                                .build());


        integrityTokenResponse.addOnSuccessListener(new OnSuccessListener<IntegrityTokenResponse>() {
            @Override
            public void onSuccess(IntegrityTokenResponse response) {
                try {
                    // The request was completed successfully.
                    String tokenResponse =response.token();
                    // This static flag means a token was obtained. It is set before the token has
                    // been validated.
                    MobileAPI.PLAY_INTEGRITY_TOKEN =true;
                    RsaLogger.log(TAG, "--Validating The Token--");
                    // An IOException here comes from reading the credential resource. It is
                    // printed and not retried, so neither validation flag is set.
                    validatePlayIntegrityResponseServer(tokenResponse,requestNonce);




                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        //asynchronous call

        integrityTokenResponse.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                RsaLogger.e(TAG, "Play Integrity Token Generation failed due to " + e.getMessage());
                // One new request per failure, so retries run one after another.
                if (retry < RETRY_COUNT) {
                    retry++;
                    execute();
                    RsaLogger.log(TAG,  "Token generation failed, retrying " + retry + " out of " + RETRY_COUNT);
                }


            }
        });


    }





    /**
     * The API client, credentials and transport are built on the calling thread. Only the blocking
     * decode call runs on the new thread.
     */
    private void validatePlayIntegrityResponseServer(final String jsResponse ,final String requestNonce) throws IOException {
        DecodeIntegrityTokenRequest requestObj = new DecodeIntegrityTokenRequest();
        requestObj.setIntegrityToken(jsResponse);

        GoogleCredentials credentials;
        // try-with-resources closes the raw resource stream even if parsing the credentials fails.
        try (InputStream credentialStream = mContext.getResources().openRawResource(R.raw.credential)) {
            credentials = GoogleCredentials.fromStream(credentialStream);
        }
        HttpCredentialsAdapter credentialsAdapter = new HttpCredentialsAdapter(credentials);
        HttpTransport transport = new NetHttpTransport();
        GsonFactory gsonFactory = new GsonFactory();

        PlayIntegrityRequestInitializer initializer = new PlayIntegrityRequestInitializer();
        PlayIntegrity play = new PlayIntegrity.Builder(transport, gsonFactory, credentialsAdapter)
                .setApplicationName(applicationName)
                .setGoogleClientRequestInitializer(initializer)
                .build();


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is a blocking network request, which is why it runs off the thread that
                    // received the token.
                    DecodeIntegrityTokenResponse decodeIntegrity = play.v1().decodeIntegrityToken(packageName, requestObj).execute();

                    RsaLogger.log(TAG, "-- Validation Completed Successfully--" + decodeIntegrity);
                    // deviceIntegrity is null when the decoded payload is absent. This null check
                    // covers only the empty-object test just below.
                    DeviceIntegrity deviceIntegrity=decodeIntegrity.getTokenPayloadExternal() != null ? decodeIntegrity.getTokenPayloadExternal().getDeviceIntegrity() : null;


                    if(useCompromised) {
                        // DeviceIntegrity behaves as a map of JSON fields, so size() of 0 means
                        // the object came back with no fields. That case reports a Play Integrity
                        // result of true.
                        if (deviceIntegrity != null && deviceIntegrity.size() == 0) {
                            if (mDeviceInfoWeakReference != null && mDeviceInfoWeakReference.get() != null) {
                                mDeviceInfoWeakReference.get().setPlayIntegrityResult(true);
                            }

                        }
                        // Ensure that the device integrity is present
                        if (decodeIntegrity.getTokenPayloadExternal() != null &&
                                decodeIntegrity.getTokenPayloadExternal().getDeviceIntegrity() != null) {

                            // Get the device recognition verdict
                            List<String> deviceRecognitionVerdict = decodeIntegrity.getTokenPayloadExternal()
                                    .getDeviceIntegrity()
                                    .getDeviceRecognitionVerdict();

                            // Check if the verdict is present
                            if (deviceRecognitionVerdict != null) {
                                // Check each verdict:

                                // 1. Check if the device meets device integrity
                                if (deviceRecognitionVerdict.contains("MEETS_DEVICE_INTEGRITY")) {
                                    // The device is genuine and not an emulator or compromised
                                    RsaLogger.log(TAG, "Device is genuine and not an emulator.");
                                    // The verdicts map to emulator results as follows:
                                    // MEETS_DEVICE_INTEGRITY gives false, while basic-only or
                                    // neither gives true. A null verdict list sets nothing, and a
                                    // missing payload or device-integrity block gives true.
                                    mDeviceInfoWeakReference.get().setPlayIntegrityEmulatorDetectResult(false);


                                } else if (deviceRecognitionVerdict.contains("MEETS_BASIC_INTEGRITY")) {
                                    // Only basic integrity: treated as a possible emulator
                                    RsaLogger.log(TAG, "Device may be an emulator or has limited integrity.");
                                    mDeviceInfoWeakReference.get().setPlayIntegrityEmulatorDetectResult(true);

                                } else {
                                    // Device fails integrity checks, possibly an emulator or compromised device
                                    RsaLogger.log(TAG, "Device fails all integrity checks.");
                                    mDeviceInfoWeakReference.get().setPlayIntegrityEmulatorDetectResult(true);

                                }

                            } else {
                                // No verdict means the checks failed (possible compromised device)
                                RsaLogger.log(TAG, "No verdict available. Device may be compromised.");

                            }

                        } else {
                            // Handle invalid response or missing device information
                            RsaLogger.log(TAG, "Invalid Play Integrity response.");
                            mDeviceInfoWeakReference.get().setPlayIntegrityEmulatorDetectResult(true);


                        }

                    }






                        // This check runs independently of useCompromised. The Play Protect
                        // verdict string is passed on unchanged, and nothing is reported if any
                        // level of the payload is null.
                        if(useRiskappDetection){
                        // Play Protect status check
                        if (decodeIntegrity.getTokenPayloadExternal() != null &&
                                decodeIntegrity.getTokenPayloadExternal().getEnvironmentDetails() != null &&
                                (decodeIntegrity.getTokenPayloadExternal().getEnvironmentDetails().getPlayProtectVerdict() != null)) {
                            // Get the Play Protect verdict
                            String playProtectVerdict= decodeIntegrity.getTokenPayloadExternal().getEnvironmentDetails().getPlayProtectVerdict();
                            mDeviceInfoWeakReference.get().setPlayIntegrityPlayProtectResult(playProtectVerdict);

                    }
                        }

                    // This flag is reached only when the decode and all the reporting above finish
                    // without an exception.
                    MobileAPI.PLAY_INTEGRITY_VALIDATION =true;
                    RsaLogger.log("PLAY_INTEGRITY_VALIDATION",String.valueOf(MobileAPI.PLAY_INTEGRITY_VALIDATION));
                } catch (Exception e) {
                    // One retry per failed attempt; the retry's own thread retries again if it fails.
                    if (validationRetry < VALIDATION_RETRY_COUNT) {

                        if (mExponentialBackoff != null) {
                            mExponentialBackoff.scheduleRetry();
                        }

                        validationRetry++;
                        try {
                            validatePlayIntegrityResponseServer(jsResponse,requestNonce);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }

                        // The count is logged after the next attempt's thread has already been
                        // started.
                        RsaLogger.log(TAG, "Token validation failed, retrying " + validationRetry + "out of " + VALIDATION_RETRY_COUNT);
                    }
                    RsaLogger.exception(TAG,"Token Validation failed due to " + e.getMessage());

                }
            }
        });
        thread.start();

    }



    /**
     * Encodes the nonce text's platform-default bytes as Base64 using the flags value 11.
     */
    private String getRequestNonce(String data) {
        byte[] byteArr = data.getBytes();
        return Base64.encodeToString(byteArr, 11);
    }

    /**
     * Combining the current time and a random UUID makes each request's nonce differ, including
     * the nonces made for retries.
     */
    private String getLocalNonceData() {
        return "Play Integrity Sample: " + System.currentTimeMillis() + UUID.randomUUID().toString();
    }


    /**
     * Only the backoff notifier is released. Any exception is logged rather than thrown, so
     * callers can invoke this unconditionally.
     */
    public void releaseResources()
    {
        try
        {
            RsaLogger.log(TAG, "releaseResources()");

            if (mExponentialBackoff != null)
            {
                mExponentialBackoff.release();
            }
        }
        catch (Exception e)
        {
            RsaLogger.withCause(TAG, e);
        }
    }

    /**
     * Backoff results are ignored. Retries proceed on the counters alone.
     */
    @Override
    public void onBackoffResult(boolean isCritical)
    {

    }
}
