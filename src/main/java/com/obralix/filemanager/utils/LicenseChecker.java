/*
 * Decides licensing by comparing the installer package recorded for this app with the Play Store's
 * package name. check caches that answer for the session in a static field and combines it with a
 * dismissed flag stored in preferences, so the warning keeps being reported until dismissWarning
 * runs. isLicensed, isPremium and isTrackingDisabled read the installer again on every call.
 */
package com.obralix.filemanager.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.easy.filemanager.fileexplorer.R;
import com.utils.AppPreferences;

/**
 * The maker's licence check. A copy is licensed when the Play Store installed it. The check has no
 * key and nothing to pass it: a copy from anywhere else is not licensed, shows the licence warning
 * until the user dismisses it, and gets what the callers give an unlicensed copy.
 */
public class LicenseChecker {
  private static final String STORE_INSTALLER = "com.android.vending";
  private static final String KEY_WARNING_DISMISSED = "LICENSE_WARNING_DISMISSED";

  /**
   * Null until the first check; after that it holds the last installer answer for as long as the
   * process lives.
   */
  private static Boolean licensed;

  /**
   * True while the licence warning is pending: the copy is not licensed and the warning has not
   * been dismissed. The first check of a session reads the installer again; later checks reuse
   * that answer.
   */
  public static boolean check(Context context, boolean firstCheckOfSession) {
    // A null cache is filled even when the caller asks for the cached answer, so the next line
    // never unboxes null.
    if (firstCheckOfSession || licensed == null) {
      licensed = isLicensed(context);
    }
    // For example, a copy with a null installer and no stored flag gives true, and after
    // dismissWarning the same copy gives false.
    return !licensed && !AppPreferences.get(context, KEY_WARNING_DISMISSED, false);
  }

  @SuppressWarnings("deprecation")
  public static boolean isLicensed(Context context) {
    // getInstallerPackageName is deprecated from Android 11, hence the suppression. For an app
    // installed outside a store it returns null, and equals treats null as not licensed.
    String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
    return STORE_INSTALLER.equals(installer);
  }

  /**
   * The paid build, licensed.
   */
  public static boolean isPremium(Context context) {
    // Both conditions must hold, so a paid build installed from another source is not premium.
    return com.obralix.filemanager.AppConfig.proVersion && isLicensed(context);
  }

  /**
   * True where ObserverService's gate (it starts only while !isLicensed) keeps the tracking
   * features from running, so the settings grey their switches.
   */
  public static boolean isTrackingDisabled(Context context) {
    return isLicensed(context);
  }

  public static void showWarningDialog(Context context, MaterialDialog.SingleButtonCallback onConfirm) {
    // The dialog does not call dismissWarning itself; the onConfirm callback decides whether the
    // warning stays pending.
    new MaterialDialog.Builder(context)
        .title(R.string.license_warning_title)
        .content(R.string.license_warning_message)
        .positiveText(R.string.ok)
        .onPositive(onConfirm)
        .show();
  }

  /**
   * Remembers that the user has seen the warning; the checks themselves stay as they are.
   */
  public static void dismissWarning(Context context) {
    AppPreferences.put(context, KEY_WARNING_DISMISSED, true);
  }
}
