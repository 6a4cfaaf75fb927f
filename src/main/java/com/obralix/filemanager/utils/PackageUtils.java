/*
 * Looks up an app's name either live from the package manager or from a name the controller stored
 * earlier, so a package no longer installed can still be named.
 */
package com.obralix.filemanager.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obralix.filemanager.filemanager.BaseApplication;

/**
 * Names of installed apps.
 */
public class PackageUtils {

  /**
   * The label of an installed app, or null when the package is not installed.
   */
  public static String getAppLabel(Context context, String packageName) {
    PackageManager manager = context.getPackageManager();
    try {
      // Flags 0 asks for no extra metadata. A missing package raises NameNotFoundException, which
      // becomes the null result.
      return manager.getApplicationLabel(manager.getApplicationInfo(packageName, 0)).toString();
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  /**
   * The name stored for a package while it was installed, or null.
   */
  public static String getAppNameFromPackage(String packageName) {
    return BaseApplication.getInstance().getController().getAppName(packageName);
  }
}
