/*
 * React Native module, exposed to JavaScript as "FCMStorage", that reads and deletes the last push
 * message MyFirebaseMessagingService saved as a JSON string under "pendingMessage" in the private
 * "FCM" preferences file.
 */
package com.sollevan.agro;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class FCMStorageModule extends ReactContextBaseJavaModule {
  private final ReactApplicationContext reactContext;

  public FCMStorageModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "FCMStorage";
  }

  @ReactMethod
  public void getPendingMessage(Promise promise) {
    try {

      SharedPreferences prefs = reactContext.getSharedPreferences("FCM", Context.MODE_PRIVATE);
      // Resolves with null when nothing is stored; the string is passed on unparsed.
      String message = prefs.getString("pendingMessage", null);
      Log.i("MyFirebaseService", "📩 getPendingMessage message: " + message);

      promise.resolve(message);
    } catch (Exception e) {
      // The rejection uses a fixed code and text; the exception's own message is not forwarded.
      promise.reject("FCM_READ_ERROR", "test---------error");
    }
  }

  @ReactMethod
  public void clearPendingMessage() {
    SharedPreferences prefs = reactContext.getSharedPreferences("FCM", Context.MODE_PRIVATE);
    // Removing a key that is absent does nothing.
    prefs.edit().remove("pendingMessage").apply();
  }
}
