/*
 * Static wrappers over android.util.Log that all log under the tag "FileManager".
 */
package com.utils;

import android.util.Log;

/**
 * The maker's log helper: writes to android.util.Log under one tag.
 */
public class AppLogger {
  private static final String TAG = "FileManager";

  public static void debug(String message) {
    // String.valueOf turns a null message into "null".
    Log.d(TAG, String.valueOf(message));
  }

  public static void logInfo(String message) {
    Log.i(TAG, String.valueOf(message));
  }

  public static void logError(String message) {
    Log.e(TAG, String.valueOf(message));
  }

  public static void logError(Throwable throwable) {
    // The throwable's toString is the message, and its stack trace is logged with it.
    Log.e(TAG, String.valueOf(throwable), throwable);
  }
}
