package com.belvavel.program;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

/**
 * Flipper integration; does nothing in this build.
 */
public class ReactNativeFlipper {
  /**
   * Neither argument is read, so both may be null.
   */
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {}
}
