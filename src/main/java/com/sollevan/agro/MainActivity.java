package com.sollevan.agro;

import com.facebook.react.ReactActivity;

/**
 * The React Native screen; notifications open it.
 */
public class MainActivity extends ReactActivity {
  /**
   * The name the JavaScript side registers its root component under.
   */
  @Override
  protected String getMainComponentName() {
    return "agro";
  }
}
