/*
 * Wraps the Google Play services SafetyNet client behind three asynchronous SDK calls: turning app
 * verification on, checking whether it is on, and listing harmful apps. Each call first rebuilds
 * the client from the weakly held context if releaseResources cleared it, then starts the
 * SafetyNet task. When the task completes, the call turns success, task failure or an exception
 * into a status from VerifyAppsMessages on a new internal result, wraps it in a public response
 * and hands it to the listener. Client setup problems reach the same listener without starting a
 * task. The client field is the only state the calls share, and the constructor fails at once if
 * the context is null or SafetyNet cannot be loaded.
 */
package com.rsa.mobilesdk.sdk.verifyapps;

import android.content.Context;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.rsa.mobilesdk.sdk.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Internal VerifyApps class to handle VerifyAppsAPIs.
 *
 * @hide
 */

public class VerifyAppsInternal implements IVerifyApps {
    /**
     * TAG name used in SafetyNet VerifyApps logs
     */
    private static final String TAG = "VerifyAppsInternal";
    /**
     * SafetyNet client reference
     */
    private SafetyNetClient mSafetyNetClient;
    /**
     * Application context used for creating SafetyNet instance when required
     */
    private WeakReference<Context> mRefContext = null;

    /**
     * Constructs VerifyAppsInternal with the context passed and creates SafetyNet client reference.
     *
     * @param context Application context used for initiating SafetyNet.
     */
    private VerifyAppsInternal(Context context) {
        // A null context is rejected up front because both the weak reference and the SafetyNet
        // client depend on it.
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null");

        }
        // Held weakly so this object does not keep the context alive; once it is collected, a
        // cleared client cannot be rebuilt and calls report SAFETY_NET_CLIENT_ERROR.
        mRefContext = new WeakReference<>(context);

        // Catching Throwable also covers Errors such as class-loading failures, and all of them
        // are reported as a missing SafetyNet dependency.
        try {
            mSafetyNetClient = SafetyNet.getClient(context);
        } catch (Throwable t) {
            throw new IllegalStateException("SafetyNet dependency is missing");
        }
    }

    /**
     * This method is used to get an instance of VerifyAppsInternal.
     *
     * @param context Context
     * @return an object of VerifyAppsInternal
     */
    public static IVerifyApps getInstance(Context context) {
        // Nothing is cached: each call builds a new instance with its own client, so
        // releaseResources on one instance leaves the others untouched.
        return new VerifyAppsInternal(context);
    }

    /**
     * Copies package name, SHA-256 and category from each SafetyNet harmful-app record into the
     * SDK's own HarmfulAppsData, keeping the input order; for example, two SafetyNet entries give
     * a two-element list.
     */
    private List<HarmfulAppsData> processSafetyNetHarmfulAppsList(
            List<com.google.android.gms.safetynet.HarmfulAppsData> safetyNetharmfulApps) {
        List<HarmfulAppsData> harmfulAppsList = new ArrayList<>();

        // A null input yields an empty list rather than null, so the caller can store and iterate
        // the result without a check.
        if (safetyNetharmfulApps == null) {
            return harmfulAppsList;
        }

        HarmfulAppsData tempHarmfulAppsData;
        for (com.google.android.gms.safetynet.HarmfulAppsData hApps : safetyNetharmfulApps) {
            tempHarmfulAppsData = new HarmfulAppsData(hApps.apkPackageName, hApps.apkSha256,
                    hApps.apkCategory);
            harmfulAppsList.add(tempHarmfulAppsData);
        }
        return harmfulAppsList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void enableVerifyApps(
            final VerifyAppsApi.OnCompleteListener<VerifyAppsApi.VerifyAppsResponse> onCompleteListener) {

        // The completion callback holds the listener until the task finishes, so a caller need not
        // keep it.
        final VerifyAppsResponseInternal verifyAppsResult = new VerifyAppsResponseInternal();
        // verifyAppsResult holds the status and the enabled flag, and verifyAppsResponse is the
        // public wrapper that exposes them; both are final so the anonymous completion callback
        // can fill them.
        final VerifyAppsApi.VerifyAppsResponse verifyAppsResponse =
                new VerifyAppsApi.VerifyAppsResponse();
        try {
            // The client is rebuilt only after releaseResources has cleared it and only while the
            // context is still reachable; otherwise the existing client is reused.
            if (mSafetyNetClient == null && mRefContext != null && mRefContext.get() != null) {
                // Context reference is not null
                mSafetyNetClient = SafetyNet.getClient(mRefContext.get());
            }
        } catch (Throwable t) {
            // A library failure while rebuilding the client is reported through the listener
            // rather than thrown, so the caller always gets a callback.
            verifyAppsResponse.setResult(getVerifyAppsResult(verifyAppsResult,
                    VerifyAppsMessages.SAFETY_NET_DEPENDENCY_MISSING));
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(verifyAppsResponse);
            }
            return;
        }

        // Reached when the client was cleared and the context has already been garbage collected,
        // so no client could be rebuilt.
        if (mSafetyNetClient == null) {
            verifyAppsResponse.setResult(getVerifyAppsResult(verifyAppsResult,
                    VerifyAppsMessages.SAFETY_NET_CLIENT_ERROR));
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(verifyAppsResponse);
            }
            return;
        }

        // Starts the SafetyNet request; on this path the method returns before the task finishes,
        // and the listener runs later from the completion callback.
        Task<SafetyNetApi.VerifyAppsUserResponse> result =
                mSafetyNetClient.enableVerifyApps();
        result.addOnCompleteListener(
                new OnCompleteListener<SafetyNetApi.VerifyAppsUserResponse>() {
                    @Override
                    public void onComplete(Task<SafetyNetApi.VerifyAppsUserResponse> task) {
                        try {
                            // A failed task carries no user response, so only this branch reads
                            // the flag; on failure it keeps its default of false.
                            if (task.isSuccessful()) {
                                // Successful response with method call result
                                SafetyNetApi.VerifyAppsUserResponse response =
                                        task.getResult();
                                verifyAppsResult.setVerifyAppsEnabled(
                                        response.isVerifyAppsEnabled());
                                verifyAppsResponse.setResult(
                                        getVerifyAppsResult(verifyAppsResult,
                                                VerifyAppsMessages.SUCCESS));

                            } else {
                                // A system error occurred. Status will contain a status code.
                                verifyAppsResponse.setResult(
                                        getVerifyAppsResult(verifyAppsResult,
                                                VerifyAppsMessages.GENERAL_ERROR_VERIFY_APPS));
                            }
                        } catch (Exception e) {
                            // Exceptions from getResult or from reading the response are logged
                            // and turned into GENERAL_ERROR, so the listener below is still
                            // called.
                            Logger.logException(TAG, e);
                            verifyAppsResponse.setResult(
                                    getVerifyAppsResult(verifyAppsResult,
                                            VerifyAppsMessages.GENERAL_ERROR));
                        }

                        // Sits after both branches and the catch, so the listener is called once,
                        // whichever path set the status.
                        if (onCompleteListener != null) {
                            onCompleteListener.onComplete(verifyAppsResponse);
                        }
                    }
                });

    }

    /**
     * Writes status, code and message from the message constant onto the given result, creating
     * one if null, and returns it so it can go straight into setResult. Reusing the same object
     * keeps a flag set earlier, such as isVerifyAppsEnabled, next to the status.
     */
    VerifyAppsResponseInternal getVerifyAppsResult(VerifyAppsResponseInternal verifyAppsResult,
                                                   VerifyAppsMessages verifyAppsMessages) {
        if (verifyAppsResult == null) {
            verifyAppsResult = new VerifyAppsResponseInternal();
        }
        verifyAppsResult.setStatus(verifyAppsMessages.getStatus(),
                verifyAppsMessages.getCode(),
                verifyAppsMessages.getMessage());
        return verifyAppsResult;
    }

    /**
     * Same as getVerifyAppsResult but for harmful-apps results, so a list stored before the status
     * is kept with it.
     */
    HarmfulAppsResponseInternal getHarmfulAppsResult(HarmfulAppsResponseInternal harmfulAppsResult,
                                                     VerifyAppsMessages verifyAppsMessages) {
        if (harmfulAppsResult == null) {
            harmfulAppsResult = new HarmfulAppsResponseInternal();
        }
        harmfulAppsResult.setStatus(verifyAppsMessages.getStatus(),
                verifyAppsMessages.getCode(),
                verifyAppsMessages.getMessage());
        return harmfulAppsResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void isVerifyAppsEnabled(
            final VerifyAppsApi.OnCompleteListener<VerifyAppsApi.VerifyAppsResponse> onCompleteListener) {

        final VerifyAppsResponseInternal verifyAppsResult = new VerifyAppsResponseInternal();
        final VerifyAppsApi.VerifyAppsResponse verifyAppsResponse =
                new VerifyAppsApi.VerifyAppsResponse();

        try {
            // Same lazy rebuild as in enableVerifyApps, with the same fallbacks below if it throws
            // or leaves the client null.
            if (mSafetyNetClient == null && mRefContext != null && mRefContext.get() != null) {
                // Context reference is not null
                mSafetyNetClient = SafetyNet.getClient(mRefContext.get());
            }
        } catch (Throwable t) {
            verifyAppsResponse.setResult(getVerifyAppsResult(verifyAppsResult,
                    VerifyAppsMessages.SAFETY_NET_DEPENDENCY_MISSING));
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(verifyAppsResponse);
            }
            return;
        }

        if (mSafetyNetClient == null) {
            verifyAppsResponse.setResult(getVerifyAppsResult(verifyAppsResult,
                    VerifyAppsMessages.SAFETY_NET_CLIENT_ERROR));
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(verifyAppsResponse);
            }
            return;
        }

        // Unlike enableVerifyApps, this only queries the current setting; the result handling that
        // follows is the same.
        Task<SafetyNetApi.VerifyAppsUserResponse> result =
                mSafetyNetClient.isVerifyAppsEnabled();

        result.addOnCompleteListener(
                new OnCompleteListener<SafetyNetApi.VerifyAppsUserResponse>() {
                    @Override
                    public void onComplete(Task<SafetyNetApi.VerifyAppsUserResponse> task) {
                        try {
                            // On success the flag comes from the SafetyNet response; on failure it
                            // stays false and only the status tells the caller what happened.
                            if (task.isSuccessful()) {
                                // Successful response with method call result
                                SafetyNetApi.VerifyAppsUserResponse response =
                                        task.getResult();
                                verifyAppsResult.setVerifyAppsEnabled(
                                        response.isVerifyAppsEnabled());
                                verifyAppsResponse.setResult(getVerifyAppsResult(verifyAppsResult,
                                        VerifyAppsMessages.SUCCESS));

                            } else {
                                // A system error occurred. Status will contain a status code.
                                verifyAppsResponse.setResult(
                                        getVerifyAppsResult(verifyAppsResult,
                                                VerifyAppsMessages.GENERAL_ERROR_VERIFY_APPS));
                            }
                        } catch (Exception e) {
                            Logger.logException(TAG, e);
                            verifyAppsResponse.setResult(
                                    getVerifyAppsResult(verifyAppsResult,
                                            VerifyAppsMessages.GENERAL_ERROR));
                        }

                        // The listener is called once after the status is set, also when the catch
                        // above handled an exception.
                        if (onCompleteListener != null) {
                            onCompleteListener.onComplete(verifyAppsResponse);
                        }
                    }
                });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void listHarmfulApps(
            final VerifyAppsApi.OnCompleteListener<VerifyAppsApi.HarmfulAppsResponse> onCompleteListener) {

        // The result is created before the task starts so the completion callback can add the list
        // and status to it later.
        final HarmfulAppsResponseInternal harmfulAppsResult = new HarmfulAppsResponseInternal();
        final VerifyAppsApi.HarmfulAppsResponse harmfulAppsResponse =
                new VerifyAppsApi.HarmfulAppsResponse();

        try {
            if (mSafetyNetClient == null && mRefContext != null && mRefContext.get() != null) {
                // Context reference is not null
                mSafetyNetClient = SafetyNet.getClient(mRefContext.get());
            }
        } catch (Throwable t) {
            harmfulAppsResponse.setResult(getHarmfulAppsResult(harmfulAppsResult,
                    VerifyAppsMessages.SAFETY_NET_DEPENDENCY_MISSING));
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(harmfulAppsResponse);
            }
            return;
        }

        // As in the other calls, the client is null here only if it was released and the context
        // is gone.
        if (mSafetyNetClient == null) {
            harmfulAppsResponse.setResult(getHarmfulAppsResult(harmfulAppsResult,
                    VerifyAppsMessages.SAFETY_NET_CLIENT_ERROR));
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(harmfulAppsResponse);
            }
            return;
        }

        // Asks SafetyNet for the harmful apps currently on the device; the list arrives only in
        // the completion callback.
        Task<SafetyNetApi.HarmfulAppsResponse> result =
                mSafetyNetClient.listHarmfulApps();
        result.addOnCompleteListener(
                new OnCompleteListener<SafetyNetApi.HarmfulAppsResponse>() {
                    @Override
                    public void onComplete(Task<SafetyNetApi.HarmfulAppsResponse> task) {
                        try {
                            if (task.isSuccessful()) {
                                // Successful response with method call result
                                List<com.google.android.gms.safetynet.HarmfulAppsData> harmfulAppsDataList;
                                SafetyNetApi.HarmfulAppsResponse response = task.getResult();
                                harmfulAppsDataList = response.getHarmfulAppsList();
                                // The null check only guards the size log;
                                // processSafetyNetHarmfulAppsList handles a null list itself by
                                // returning an empty one.
                                if (harmfulAppsDataList != null) {
                                    Logger.log(TAG, "List of harmful apps:" + harmfulAppsDataList.size());
                                }
                                List<HarmfulAppsData> harmfulAppsInternalList = processSafetyNetHarmfulAppsList(harmfulAppsDataList);
                                // The list is stored before getHarmfulAppsResult sets the status
                                // on the same object, so the response carries the list and SUCCESS
                                // together.
                                harmfulAppsResult.setHarmfulAppsDataList(harmfulAppsInternalList);
                                harmfulAppsResponse.setResult(getHarmfulAppsResult(harmfulAppsResult,
                                        VerifyAppsMessages.SUCCESS));

                            } else {
                                // A system error occurred. Status will contain a status code.
                                harmfulAppsResponse.setResult(getHarmfulAppsResult(harmfulAppsResult,
                                        VerifyAppsMessages.GENERAL_ERROR_VERIFY_APPS));
                            }
                        } catch (Exception e) {
                            // Any exception while reading or converting the list yields
                            // GENERAL_ERROR, and the list field is left as it was before the
                            // failure.
                            Logger.logException(TAG, e);
                            harmfulAppsResponse.setResult(
                                    getHarmfulAppsResult(harmfulAppsResult,
                                            VerifyAppsMessages.GENERAL_ERROR));
                        }

                        // The listener is called whichever branch ran, and a null listener just
                        // drops the result.
                        if (onCompleteListener != null) {
                            onCompleteListener.onComplete(harmfulAppsResponse);
                        }

                    }
                });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void releaseResources() {
        Logger.log(TAG, "releaseResources()");
        // Only the client is dropped; the weak context reference stays, so the next call on this
        // instance tries to build a new client from it.
        mSafetyNetClient = null;
    }
}
