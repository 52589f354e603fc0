package com.sollevan.agro;

import com.facebook.soloader.SoLoader;

/**
 * MainApplication as Robolectric's device runs it: that device gives the app no native library
 * folder, which a real one always has, so one is set before SoLoader reads it; and it can't load
 * React Native's native libraries, so SoLoader's test mode answers their loads afterwards.
 */
public class TestMainApplication extends MainApplication {
  @Override
  public void onCreate() {
    getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
    super.onCreate();
    SoLoader.setInTestMode();
  }
}
