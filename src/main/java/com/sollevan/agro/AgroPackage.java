/*
 * Registers the app's native parts with React Native: createNativeModules returns one
 * FCMStorageModule built with the React context, and createViewManagers returns one
 * WebViewBypassSSLViewManager. Both lists come from singletonList, so they cannot be changed.
 */
package com.sollevan.agro;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * The app's own native parts: the FCMStorage module and the RCTWebViewBypassSSL view.
 */
public class AgroPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.<NativeModule>singletonList(new FCMStorageModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.<ViewManager>singletonList(new WebViewBypassSSLViewManager());
  }
}
