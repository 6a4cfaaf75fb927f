/*
 * Typed put and get overloads over the default SharedPreferences. Each call looks the store up
 * again through the application Context, so any Context, activity or service, reaches the same
 * values. Writes use apply, which updates the in-memory values at once and saves to disk in the
 * background.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The maker's preference helper. Every key lives in the app's default SharedPreferences, the same
 * store that the settings screen's switches write.
 */
public class AppPreferences {

  public enum Mode {
    /** The default SharedPreferences of the app. */
    MODE_DEFAULT
  }

  /**
   * MODE_DEFAULT is the only mode, and the default SharedPreferences need no setup.
   */
  public static void init(Context context, Mode preferencesMode) {
  }

  private static SharedPreferences preferences(Context context) {
    // The application Context ties the lookup to the app rather than to the caller's lifetime.
    return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
  }

  public static void put(Context context, String key, boolean value) {
    preferences(context).edit().putBoolean(key, value).apply();
  }

  public static void put(Context context, String key, int value) {
    preferences(context).edit().putInt(key, value).apply();
  }

  public static void put(Context context, String key, long value) {
    preferences(context).edit().putLong(key, value).apply();
  }

  public static void put(Context context, String key, String value) {
    preferences(context).edit().putString(key, value).apply();
  }

  public static boolean get(Context context, String key, boolean defaultValue) {
    // A key must be read with the type it was written with; SharedPreferences throws
    // ClassCastException when, for example, an int key is read as boolean.
    return preferences(context).getBoolean(key, defaultValue);
  }

  /**
   * The default's type picks the overload: get(c, key, 0) reads an int and get(c, key, 0L) a long,
   * so the literal must match the stored type.
   */
  public static int get(Context context, String key, int defaultValue) {
    return preferences(context).getInt(key, defaultValue);
  }

  public static long get(Context context, String key, long defaultValue) {
    return preferences(context).getLong(key, defaultValue);
  }

  public static String get(Context context, String key, String defaultValue) {
    return preferences(context).getString(key, defaultValue);
  }
}
