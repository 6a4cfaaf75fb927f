/*
 * Opens the store page of the paid app, whose package name is this one with .pro appended, so a.b
 * becomes a.b.pro.
 */
package com.obralix.filemanager.utils;

import android.content.Context;

import com.obralix.filemanager.activities.base.AppLinks;

/**
 * The paid version without ads is another app in the store; there is no in-app billing.
 */
public class ProVersionHelper {
  public static void openProVersion(Context context) {
    AppLinks.openStorePage(context, "details?id=" + context.getPackageName() + ".pro");
  }
}
