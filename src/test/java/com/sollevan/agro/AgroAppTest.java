/*
 * Exercises the app's Android parts under Robolectric with its MainApplication: the Firebase
 * messaging service, the bypass-SSL web view manager, the main activity and the file provider. The
 * messaging service posts a notification and stores the message, which JavaScript fetches through
 * the FCMStorage native module. receive pushes a data Bundle through a freshly set up service and
 * returns the notifications posted so far. appPackageItem finds a native module or view manager
 * among AgroPackage's items by its JavaScript name, and resolve reads a promise's answer
 * synchronously.
 */
package com.sollevan.agro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgroAppTest {
  /**
   * The cast holds only while the test application is MainApplication or a subclass such as
   * TestMainApplication.
   */
  private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

  private List<Notification> receive(Bundle bundle) {
    MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
    service.onMessageReceived(new RemoteMessage(bundle));
    // The shadow keeps every notification posted during the test, so a second call also returns
    // the earlier ones.
    return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
  }

  @SuppressWarnings("unchecked")
  private <T> T appPackageItem(Class<T> type, String name) throws Exception {
    ReactNativeHost host = app.getReactNativeHost();
    // getPackages is not public on ReactNativeHost, hence the reflection and setAccessible.
    Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
    getPackages.setAccessible(true);
    ReactApplicationContext context = new ReactApplicationContext(app);
    for (ReactPackage reactPackage : (List<ReactPackage>) getPackages.invoke(host)) {
      if (!(reactPackage instanceof AgroPackage)) {
        continue;
      }
      // Each call asks the package to create its items again, on a fresh context.
      List<Object> items = new ArrayList<>(reactPackage.createNativeModules(context));
      items.addAll(reactPackage.createViewManagers(context));
      for (Object item : items) {
        // Any item that is not a NativeModule is taken to be a ViewManager.
        String itemName = item instanceof NativeModule ? ((NativeModule) item).getName() : ((ViewManager) item).getName();
        if (name.equals(itemName)) {
          return type.cast(item);
        }
      }
    }
    // Also reached when no AgroPackage is registered at all.
    throw new AssertionError(name + " is not registered");
  }

  private static Object[] resolve(FCMStorageModule module) {
    // Starting from "unresolved" tells a promise that was never settled apart from one resolved
    // with null, and a rejection leaves "rejected". Only answers given before getPendingMessage
    // returns are seen.
    final Object[] result = {"unresolved"};
    module.getPendingMessage(new PromiseImpl(args -> result[0] = args[0], args -> result[0] = "rejected"));
    return result;
  }

  @Test
  public void dataMessageIsNotifiedAndHandedToJavaScript() throws Exception {
    Bundle bundle = new Bundle();
    bundle.putString("title", "Harvest");
    bundle.putString("body", "Field 3 is ready");
    bundle.putString("orderId", "42");
    List<Notification> posted = receive(bundle);

    assertEquals(1, posted.size());
    Notification notification = posted.get(0);
    assertEquals("Harvest", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Field 3 is ready", notification.extras.getString(Notification.EXTRA_TEXT));
    Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    assertTrue(opened.getBooleanExtra("from_notification", false));
    assertEquals("42", opened.getStringExtra("orderId"));

    FCMStorageModule module = appPackageItem(FCMStorageModule.class, "FCMStorage");
    // The stored message is JSON text whose data object holds the bundle's keys, here orderId 42.
    JSONObject stored = new JSONObject((String) resolve(module)[0]);
    assertEquals("42", stored.getJSONObject("data").getString("orderId"));
    module.clearPendingMessage();
    // After clearing, the promise resolves with null instead of rejecting.
    assertNull(resolve(module)[0]);

    // A second message's notification opens with its own data, not the first one's.
    Bundle second = new Bundle();
    second.putString("crop", "tomato");
    // receive returns both notifications, so anyMatch picks the one whose content intent carries
    // crop.
    assertTrue(receive(second).stream().anyMatch(
        n -> "tomato".equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("crop"))));
  }

  @Test
  public void notificationFieldsWinOverDataAndEmptyDataIsIgnored() {
    // A bundle with no keys posts nothing and leaves no pendingMessage in the FCM preferences.
    assertTrue(receive(new Bundle()).isEmpty());
    assertNull(app.getSharedPreferences("FCM", 0).getString("pendingMessage", null));

    Bundle bundle = new Bundle();
    // Firebase's RemoteMessage reads gcm.n.-prefixed keys as the notification part, and gcm.n.e
    // set to 1 marks that part as present. The plain title key stays in the data.
    bundle.putString("gcm.n.e", "1");
    bundle.putString("gcm.n.title", "From notification");
    bundle.putString("gcm.n.body", "Notification body");
    bundle.putString("title", "From data");
    List<Notification> posted = receive(bundle);
    assertEquals(1, posted.size());
    assertEquals("From notification", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Notification body", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
  }

  /** The JavaScript bridge, which runs native code, as an object that answers nothing. */
  private static <T> T bridgeStub(Class<T> type) {
    // Proxy only works for interfaces. Methods returning ReactQueueConfiguration get another such
    // proxy, built only when called. Boolean methods answer false, since a null for a primitive
    // return type makes the proxy throw NullPointerException. All other methods answer null.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
        method.getReturnType() == ReactQueueConfiguration.class ? bridgeStub(ReactQueueConfiguration.class)
            : method.getReturnType() == boolean.class ? Boolean.FALSE : null));
  }

  @Test
  public void webViewManagerInstallsItsOwnClient() throws Exception {
    WebViewBypassSSLViewManager manager = appPackageItem(WebViewBypassSSLViewManager.class, "RCTWebViewBypassSSL");
    ReactApplicationContext reactContext = new ReactApplicationContext(app);
    // The context reads its queue configuration from this instance, which is why bridgeStub
    // answers that type.
    reactContext.initializeWithInstance(bridgeStub(CatalystInstance.class));
    ThemedReactContext context = new ThemedReactContext(reactContext, app);
    WebView view = (WebView) manager.createView(context, null);
    assertTrue(view instanceof WebViewBypassSSLViewManager.WebViewBypassSSL);
    // Robolectric's shadow records the client set on the view, so this shows the manager installs
    // its own client class.
    assertTrue(shadowOf(view).getWebViewClient() instanceof WebViewBypassSSLViewManager.WebViewBypassSSLClient);
  }

  @Test
  public void mainActivityShowsTheReactRootView() {
    // setup drives the activity through create, start and resume, so the lifecycle check below
    // expects RESUMED.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
    ViewGroup content = activity.findViewById(android.R.id.content);
    assertTrue(content.getChildAt(0) instanceof ReactRootView);
  }

  @Test
  public void fileProviderServesFilesFromItsPath() throws Exception {
    File file = new File(app.getFilesDir(), "report.txt");
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write("crop report".getBytes("UTF-8"));
    }
    Uri uri = MyFileProvider.getUriForFile(app, "com.sollevan.agro.provider", file);
    // The URI maps the internal files directory to the files segment, followed by the file name.
    assertEquals("content://com.sollevan.agro.provider/files/report.txt", uri.toString());
    // Reading back goes through the content resolver and the provider, not the file path.
    try (InputStream in = app.getContentResolver().openInputStream(uri)) {
      assertEquals("crop report", new String(in.readAllBytes(), "UTF-8"));
    }
  }
}
