/*
 * Counts app launches: each init reads LIB_LAUNCH_COUNT, 0 when absent, and stores it plus one, so
 * the first launch stores 1.
 */
package com.obralix.lib;

import android.app.Activity;

import com.utils.AppPreferences;

/**
 * Set-up of the maker's library when the app's main screen starts: counts the app's launches,
 * which the rate prompt waits for.
 */
public class LibraryInitializer {
  static final String KEY_LAUNCHES = "LIB_LAUNCH_COUNT";

  public static void init(Activity activity) {
    AppPreferences.put(activity, KEY_LAUNCHES, AppPreferences.get(activity, KEY_LAUNCHES, 0) + 1);
  }
}
