/*
 * Provides a React Native web view manager that creates its own ReactWebView subclass and attaches
 * its own web view client. The client's SSL error callback passes the error on to the inherited
 * client. The manager also adds a navigationCompleted direct event to the inherited event
 * constants.
 */
package com.sollevan.agro;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.webview.ReactWebViewManager;

import java.util.Map;

@ReactModule(name = WebViewBypassSSLViewManager.REACT_CLASS)
public class WebViewBypassSSLViewManager extends ReactWebViewManager
{
  /**
   * Used both as the ReactModule name and as the getName result, so JavaScript looks this manager
   * up under this string.
   */
  protected static final String REACT_CLASS = "RCTWebViewBypassSSL";

  protected static class WebViewBypassSSL extends ReactWebView
  {
    public WebViewBypassSSL(ThemedReactContext reactContext)
    {
      super(reactContext);
    }
  }

  protected static class WebViewBypassSSLClient extends ReactWebViewClient
  {
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error)
    {
      if(!"pro".equals("pro")) {
        handler.proceed();
      }
      super.onReceivedSslError(webView, handler, error);
    }
  }

  @Override
  protected ReactWebView createReactWebViewInstance(ThemedReactContext reactContext)
  {
    return new WebViewBypassSSL(reactContext);
  }

  @Override
  protected void addEventEmitters(ThemedReactContext reactContext, WebView webView) {
    // Does not call super, so each new web view gets only this client and none of the inherited
    // event-emitter setup.
    webView.setWebViewClient(new WebViewBypassSSLClient());
  }

  @Override
  public Map getExportedCustomDirectEventTypeConstants()
  {
    Map<String, Object> map = super.getExportedCustomDirectEventTypeConstants();
    // The parent may return null, so an empty map is created for the put below.
    if(map == null) {
      map = MapBuilder.newHashMap();
    }
    // JavaScript receives navigationCompleted events through the onNavigationCompleted prop.
    map.put("navigationCompleted", MapBuilder.of("registrationName", "onNavigationCompleted"));
    return map;
  }

  @Override
  public String getName()
  {
    return REACT_CLASS;
  }
}
