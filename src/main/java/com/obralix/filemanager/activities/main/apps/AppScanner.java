/*
 * Sets the category text to "app", which CategoryScanner compares with AppUtils's type for each
 * file.
 */
package com.obralix.filemanager.activities.main.apps;

import android.content.Context;

import com.obralix.filemanager.activities.main.CategoryScanner;

/**
 * Finds the APK files on internal storage and the SD card.
 */
public class AppScanner extends CategoryScanner {
  public AppScanner(Context context) {
    super(context, "app");
  }
}
