/*
 * Builds and starts intents that leave the app. Every method is static and needs only the caller's
 * context, and openCleanerApp falls back on openStorePage when the package it names has no launch
 * intent.
 */
package com.obralix.filemanager.activities.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.easy.filemanager.fileexplorer.R;

/**
 * Links out of the app: the store's pages, sharing the app, a feedback mail, the cleaner app.
 */
public class AppLinks {
  private static final String FEEDBACK_MAIL = "support@company.example";

  /**
   * Opens a page of the app store, e.g. "details?id=PACKAGE" or "developer?id=NAME": in the store
   * app, or in the browser where there is none.
   */
  public static void openStorePage(Context context, String page) {
    try {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + page)));
    } catch (ActivityNotFoundException e) {
      // Reached only when no activity handles the market scheme; the same page string goes after
      // the store's web address so a browser can open it.
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + page)));
    }
  }

  public static void shareApp(Activity activity) {
    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("text/plain");
    share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
    // The shared text is the store's web page for this app's own package name.
    share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    activity.startActivity(Intent.createChooser(share, activity.getString(R.string.app_name)));
  }

  public static void sendFeedback(Activity activity) {
    // ACTION_SENDTO with a mailto URI offers only apps that handle mail.
    Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_MAIL));
    mail.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
    activity.startActivity(Intent.createChooser(mail, activity.getString(R.string.app_name)));
  }

  /**
   * Starts the cleaner app, or opens its store page when it is not installed.
   */
  public static void openCleanerApp(Context context, String packageName) {
    // The package manager gives null when the package is not installed or has no launcher
    // activity, and only then is the user sent to the store.
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
    if (launch != null) {
      context.startActivity(launch);
    } else {
      openStorePage(context, "details?id=" + packageName);
    }
  }
}
