package com.obralix.filemanager;

/**
 * Build-wide switches of the app.
 */
public class AppConfig {
  /** The paid build: no ads and no promotion entries. */
  public static boolean proVersion = BuildConfig.PRO_VERSION;
  /** Ads use the test ad unit ids. */
  public static boolean testAds = true;
  /** Dropbox sign-in uses the primary app key rather than the alternative one. */
  public static boolean USE_PRIMARY_APP_KEYS = true;
}
