/*
 * Keeps listings in a HashMap created on first use; clear drops the whole map, and the next call
 * builds a new empty one.
 */
package com.obralix.filemanager.e.cache;

import android.content.Context;

import com.obralix.filemanager.filemanager.BaseApplication;

import java.util.HashMap;
import java.util.List;

public class MemoryCache<T> implements Cache<T> {

  private HashMap<String, List<T>> entries;

  /**
   * The context is not used; this only creates the map if absent and returns this for chaining.
   */
  public Cache<T> init(Context context) {
    if (entries == null) {
      entries = new HashMap<>();
    }
    return this;
  }

  @Override
  public void clear() {
    if (entries != null) {
      entries = null;
    }
  }

  @Override
  public void put(String key, List<T> value) {
    ensureInitialized();
    entries.put(key, value);
  }

  @Override
  public List<T> get(String key) {
    ensureInitialized();
    return entries.get(key);
  }

  @Override
  public void remove(String key) {
    ensureInitialized();
    entries.remove(key);
  }

  @Override
  public boolean contains(String key) {
    ensureInitialized();
    return entries.containsKey(key);
  }

  /**
   * Lets every operation run after clear or without init, but needs BaseApplication.onCreate to
   * have run, since getAppContext reads its static instance.
   */
  private void ensureInitialized() {
    if (entries == null) {
      init(BaseApplication.getAppContext());
    }
  }
}
