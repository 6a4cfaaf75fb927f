package com.box.androidsdk.content;

import android.content.Context;

/**
 * Stand-in for the Box Android SDK's configuration (the SDK is not served anywhere).
 */
public class BoxConfig {
  public static Context APPLICATION_CONTEXT;
}
