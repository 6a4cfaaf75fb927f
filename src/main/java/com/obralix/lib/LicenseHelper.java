/*
 * Gates the rate screen on two stored values: the rated flag written by RateDialogActivity and the
 * launch count from LibraryInitializer. It also keeps a process-wide shouldExit flag, which
 * RateDialogActivity sets when the prompt it opened finishes.
 */
package com.obralix.lib;

import android.app.Activity;
import android.content.Intent;

import com.utils.AppPreferences;

/**
 * The maker's rate prompt: it asks for a rating until the user has rated, and tells the app
 * (shouldExit) when the prompt it showed has closed, so the app can finish after it.
 */
public class LicenseHelper {
  /**
   * Static, so it lasts only as long as the process and is false again after a restart.
   */
  private static boolean shouldExit;

  public static boolean shouldExit() {
    return shouldExit;
  }

  public static void setShouldExit(boolean exit) {
    shouldExit = exit;
  }

  /**
   * Shows the rate screen when the user has not rated yet and the app has been launched at least
   * minLaunches times; a low rating mails the feedback to email. Returns whether it was shown.
   */
  public static boolean showRateDialogIfNeeded(Activity activity, int minLaunches, String email, String appName) {
    // With minLaunches 3, the first and second launches return false and the third shows the
    // screen; once rated, it never shows again.
    if (AppPreferences.get(activity, RateDialogActivity.KEY_RATED, false)
        || AppPreferences.get(activity, LibraryInitializer.KEY_LAUNCHES, 0) < minLaunches) {
      return false;
    }
    // Cleared before launching, so a flag left from an earlier prompt cannot count for this one.
    shouldExit = false;
    activity.startActivity(new Intent(activity, RateDialogActivity.class)
        .putExtra("fbMailto", email).putExtra("appName", appName));
    return true;
  }
}
