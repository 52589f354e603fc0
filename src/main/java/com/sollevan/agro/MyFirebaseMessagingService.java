/*
 * Handles incoming FCM push messages: each one carrying a data payload is saved as JSON in the
 * shared "FCM"/"pendingMessage" slot that FCMStorageModule reads, then shown as a local
 * notification that opens MainActivity with the data entries as extras. onMessageReceived builds
 * one map from the data, the notification part and metadata, stores it, picks a title and body,
 * makes sure the "default" channel exists and then calls showNotification, which posts to that
 * channel. deliverMessageToJS either emits the data to a live React context or writes the data
 * alone into the same slot.
 */
package com.sollevan.agro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class MyFirebaseMessagingService  extends FirebaseMessagingService {  
   @Override  
   public void onMessageReceived(RemoteMessage remoteMessage) {
      // Returns before anything is stored or shown.
      if (remoteMessage == null) {
            return;
        }

        // 1. FCM 데이터 확인
        if (remoteMessage.getData().size() > 0) {
          // Everything below sits inside this check, so a message whose data map is empty is
          // neither stored nor shown by this method, even if it has a notification part.
          Map<String, Object> messageMap = new HashMap<>();

          // 1️⃣ data 추가
          Map<String, String> data = remoteMessage.getData();
          // The data map becomes a nested JSON object, so the stored JSON holds "data" as an
          // object rather than as a string.
          messageMap.put("data", new JSONObject(data));

          // 2️⃣ notification 추가
          RemoteMessage.Notification notification = remoteMessage.getNotification();
          if (notification != null) {
            Map<String, Object> notificationMap = new HashMap<>();
            notificationMap.put("title", notification.getTitle());
            notificationMap.put("body", notification.getBody());
            // The image URL is turned into a string so the map holds only plain values.
            notificationMap.put("imageUrl", notification.getImageUrl() != null ? notification.getImageUrl().toString() : null);
            messageMap.put("notification", notificationMap);
          }

          // 3️⃣ 나머지 메타데이터 추가
          messageMap.put("messageId", remoteMessage.getMessageId());
          messageMap.put("messageType", remoteMessage.getMessageType());
          messageMap.put("from", remoteMessage.getFrom());
          messageMap.put("collapseKey", remoteMessage.getCollapseKey());
          messageMap.put("sentTime", remoteMessage.getSentTime());
          messageMap.put("ttl", remoteMessage.getTtl());
          messageMap.put("priority", remoteMessage.getPriority());

          try {
              // 4️⃣ JSONObject로 변환
              JSONObject messageJson = new JSONObject(messageMap);

              SharedPreferences prefs = getApplicationContext().getSharedPreferences("FCM", Context.MODE_PRIVATE);
              // Only the latest message is kept; each call overwrites "pendingMessage", which
              // FCMStorageModule reads.
              prefs.edit().putString("pendingMessage", messageJson.toString()).apply();

              // Reads the value back and parses it; a parse failure jumps to the catch and is only
              // logged. apply() updates the in-memory preferences at once, so this read sees the
              // string just written.
              String fcmJson = prefs.getString("pendingMessage", null);
              new JSONObject(fcmJson);
          } catch (Exception e) {
              // A storage failure is only logged; the notification below is still built and shown.
              Log.e("MyFirebaseService", "❌ Failed to store the pending message: " + e.getMessage());
          }

            // 1️⃣ notification 정보 추출
            String title = null;
            String body = null;

              // Title and body come from the notification part when there is one, otherwise from
              // the "title" and "body" data keys, e.g. data {title: "Hi"} with no notification
              // part gives title "Hi" and body null.
              if (messageMap.containsKey("notification") ) {
              // The unchecked cast holds because the map put under "notification" above stores
              // String values for "title" and "body".
              Map<String, String> notificationMap = (Map<String, String>) messageMap.get("notification");
              title = notificationMap.get("title");
              body = notificationMap.get("body");              
            } else {
              // 2️⃣ notification이 비어 있으면 data에서 직접 title, body 추출
              Map<String, String> dataMap = remoteMessage.getData();
              title = dataMap.get("title");
              body = dataMap.get("body");
            }

            // 2️⃣ Notification 채널 생성
          createNotificationChannel();

          // 3️⃣ Notification 직접 생성 및 표시
          showNotification(title, body, remoteMessage.getData());
        }
   }

    private void showNotification(String title, String body, Map<String, String> dataMap) {
      Context context = getApplicationContext();
      // MainActivity 이동
      Intent intent = new Intent(context, MainActivity.class);
      // Starting an activity from a service context, which is not an activity, needs
      // FLAG_ACTIVITY_NEW_TASK.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("from_notification", true);

      // Each data entry becomes a string extra; a data key named "from_notification" would replace
      // the boolean extra set above with its string value.
      for (Map.Entry<String, String> entry : dataMap.entrySet()) {
          intent.putExtra(entry.getKey(), entry.getValue());
      }

      // The same random number is both the PendingIntent request code and the notification ID, so
      // each message normally gets its own notification instead of replacing the previous one.
      int notificationId = new Random().nextInt();
      // FLAG_IMMUTABLE keeps the intent and its extras fixed once handed to the system.
      PendingIntent pendingIntent = PendingIntent.getActivity(
              context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);

      // Notification Builder (Notification 객체 생성)
      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
              context,
              "default")
              .setSmallIcon(R.mipmap.ic_notification)
              .setContentTitle(title)
              .setContentText(body)
              .setPriority(NotificationCompat.PRIORITY_HIGH)
              .setAutoCancel(true)
              .setContentIntent(pendingIntent);

      // 알람 생성
      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
      // The builder uses channel ID "default", matching createNotificationChannel; setAutoCancel
      // dismisses the notification once it is tapped.
      notificationManager.notify(notificationId, notificationBuilder.build());
  }


   /**
    * RemoteMessage를 WritableMap으로 변환
    */
   private WritableMap convertRemoteMessageToWritableMap(RemoteMessage remoteMessage) {
     // Builds a React Native map with the notification title and body when present, every data
     // entry as a string, and message ID, send time and sender. The send time goes in as a double
     // because WritableMap has no long setter.
     WritableMap messageData = Arguments.createMap();

     // Notification 데이터
     RemoteMessage.Notification notification = remoteMessage.getNotification();
     if (notification != null) {
         WritableMap notificationMap = Arguments.createMap();
         notificationMap.putString("title", notification.getTitle());
         notificationMap.putString("body", notification.getBody());
         messageData.putMap("notification", notificationMap);
     }

     // Data 필드
     WritableMap dataMap = Arguments.createMap();
     Map<String, String> data = remoteMessage.getData();
     for (Map.Entry<String, String> entry : data.entrySet()) {
         dataMap.putString(entry.getKey(), entry.getValue());
     }
     messageData.putMap("data", dataMap);

     // 메타데이터
     messageData.putString("messageId", remoteMessage.getMessageId());
     messageData.putDouble("sentTime", remoteMessage.getSentTime());
     messageData.putString("from", remoteMessage.getFrom());

     return messageData;
   }

   /**
     * 기본 알림 채널 생성
     */
    private void createNotificationChannel() {
        // Called on every shown message; re-creating an existing channel with the same ID leaves
        // its importance unchanged, so the first creation keeps its settings.
        String channelId = "default";
        String channelName = "Default Channel";
        String channelDescription = "Channel for background push";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(channelDescription);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

  /**
   * With a live React context the data entries are emitted flat as "FCM_NATIVE_MESSAGE"; without
   * one only the data map is stored, a narrower JSON shape than the one onMessageReceived writes
   * to the same slot, so readers of "pendingMessage" may see either form.
   */
  private void deliverMessageToJS(RemoteMessage remoteMessage) {
        try {
            // 현재 React 컨텍스트 가져오기
            final ReactApplication application = (ReactApplication) getApplication();
            final ReactNativeHost reactNativeHost = application.getReactNativeHost();
            final ReactInstanceManager reactInstanceManager = reactNativeHost.getReactInstanceManager();
            final ReactContext reactContext = reactInstanceManager.getCurrentReactContext();

            if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
                // RemoteMessage를 WritableMap으로 변환
                WritableMap messageData = Arguments.createMap();

                // data 항목 복사
                Map<String, String> data = remoteMessage.getData();
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    messageData.putString(entry.getKey(), entry.getValue());
                }

                // JS로 이벤트 전달
                reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("FCM_NATIVE_MESSAGE", messageData);
            } else {
                // React 컨텍스트가 없으면 SharedPreferences에 저장
                JSONObject messageJson = new JSONObject(remoteMessage.getData());
                // Overwrites whatever message was pending in the slot.
                getApplicationContext().getSharedPreferences("FCM", Context.MODE_PRIVATE)
                    .edit().putString("pendingMessage", messageJson.toString()).apply();
            }
        } catch (Exception e) {
            // On failure the message is neither emitted nor stored.
            Log.e("MyFirebaseService", "❌ Failed to deliver to JS: " + e.getMessage());
        }
  }
}
