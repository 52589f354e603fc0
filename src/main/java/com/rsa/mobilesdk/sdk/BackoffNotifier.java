/*
 * Schedules delayed retry notices with delays that double on each failure, and tells a weakly held
 * listener whether another retry is allowed. Each scheduleRetry call raises the failure count,
 * cancels any pending timeout and posts one delayed message to an internal Handler. When that
 * message fires, the handler calls back into the notifier, which passes shouldRetry() to the
 * listener. The constructor creates the handler on the calling thread, so that thread needs a
 * Looper, and callbacks run on that Looper's thread.
 */
package com.rsa.mobilesdk.sdk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class BackoffNotifier {
	private int failureCount = 0;
    private static final int MSG_TIME_OUT = 1420;
    private WeakReference<BackoffListener> notifierRef;
	private BackoffHandler handler;

	/**
	 * Holds the notifier only weakly, so a delayed message still waiting in the queue does not
	 * keep the notifier alive; if it has been collected, the message is ignored.
	 */
	private static class BackoffHandler extends Handler {
        private WeakReference<BackoffNotifier> notifierRef;

        BackoffHandler(BackoffNotifier notifier) {
            super();
            this.notifierRef = new WeakReference<>(notifier);
        }

		@Override
        public void handleMessage(Message msg) {
            try{
                switch (msg.what) {
                    case MSG_TIME_OUT:
                        if (notifierRef != null && notifierRef.get() != null) {
                            notifierRef.get().notifyListener();
                        }
                        break;
                }
                super.handleMessage(msg);
            } catch(Exception ex) {
                // For release mode, EBO is skipping.
                Log.d("ExponentialBackoff", "release mode, EBO skipping.");
            }
        }
    }

    public BackoffNotifier(BackoffListener listener) {
        Objects.requireNonNull(listener, "BackoffNotifier shouldn't be null");
        this.handler = getHandler();
        this.notifierRef = new WeakReference<>(listener);
    }

    private BackoffHandler getHandler() {
		if (handler == null) {
            handler = new BackoffHandler(this);
		}

		return handler;
	}

    private boolean shouldRetry() {
        // Three or more failures end retrying: the first and second scheduled retries report true,
        // and the third reports false.
        return failureCount < 3;
    }

    private void notifyListener() {
        if (notifierRef != null && notifierRef.get() != null) {
            notifierRef.get().onBackoffResult(shouldRetry());
        }
    }

    // Backoff delay 0.5 sec, 1 sec, 2 sec and so on
    public synchronized void scheduleRetry() {
        failureCount++;
        // Cancelling first leaves at most one timeout queued, so when calls come quickly only the
        // last one fires.
        cancelPending();

        // The delay doubles per failure: a count of 1 gives 500 ms, 2 gives 1000 ms and 3 gives
        // 2000 ms; the max guard keeps the exponent at zero or above.
        long delay = 500 * (long) Math.pow(2, Math.max(0, failureCount - 1));
        Handler handler = getHandler();

        handler.sendEmptyMessageDelayed(MSG_TIME_OUT, delay);
    }

    private void cancelPending() {
        try{
            if (handler != null) {
                if (handler.hasMessages(MSG_TIME_OUT)) {
                    handler.removeMessages(MSG_TIME_OUT);
                }
            }
        } catch (NullPointerException ex) {
            Log.d("ExponentialBackoff", "Handler is null");
        }
    }
    
    public void release() {
        // Clearing the listener first means a message still being handled finds no one to notify;
        // a later scheduleRetry would build a new handler through getHandler but would still
        // notify no one.
        notifierRef = null;
        cancelPending();
        handler = null;
    }

	public void reset() {
        cancelPending();
		failureCount = 0;
	}

	public interface BackoffListener {
        void onBackoffResult(boolean shouldRetry);
    }
}
