/*
 * save and load share only the key, so a caller must use the same key for both. Each save replaces
 * the earlier JSON under that key.
 */
package com.obralix.filemanager.data.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.obralix.filemanager.models.StoreObject;
import com.obralix.filemanager.utils.AppUtils;
import com.utils.AppPreferences;

/**
 * Keeps the last StoreObject in the preferences as JSON, so the analyzer shows it at once.
 */
public class StoreObjectCache {

  public static void save(Context context, StoreObject storeObject, String key) {
    AppPreferences.put(context, key, new Gson().toJson(storeObject));
  }

  /**
   * The saved object, or null when none was saved.
   */
  public static StoreObject load(Context context, String key) {
    // The null default tells an unset key apart from a saved object.
    String json = AppPreferences.get(context, key, (String) null);
    // AppUtils.fromJson turns the saved text back into a StoreObject.
    return json == null ? null : AppUtils.fromJson(json, StoreObject.class);
  }
}
