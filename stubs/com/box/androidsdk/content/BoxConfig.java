package com.box.androidsdk.content;

import android.content.Context;

/**
 * Stand-in for the Box Android SDK's configuration (the SDK is not served anywhere). The app's
 * keys are kept but unused: the stand-in signs in and serves files on the device (BoxApi).
 */
public class BoxConfig {
  public static Context APPLICATION_CONTEXT;
  public static boolean IS_LOG_ENABLED;
  public static String CLIENT_ID;
  public static String CLIENT_SECRET;
  public static String REDIRECT_URL;
}
