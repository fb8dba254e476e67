package com.belvavel.program;

import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactActivity;
import com.github.xubo.statusbarutils.StatusBarUtils;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "Programming";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Both setup calls run before super.onCreate, so they take effect before React content is
    // created.
    try {
      StatusBarUtils.setStatusBarTransparenLight(this);
    } catch (Exception e) {
      Log.e("MainActivity", "setStatusBarTransparentLight error", e);
    }
    try {
      SplashScreen.show(this, R.style.SplashScreenTheme, true);
    } catch (Throwable t) {
      Log.e("MainActivity", "SplashScreen.show" ,t);
    }
    super.onCreate(savedInstanceState);
  }
}
