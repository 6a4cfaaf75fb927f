/*
 * Contract for caches that map a string key to a list of items, with put, get, remove, contains
 * and clear.
 */
package com.obralix.filemanager.e.cache;

import java.util.List;

public interface Cache<T> {
  void put(String key, List<T> value);

  List<T> get(String key);

  void remove(String key);

  boolean contains(String key);

  void clear();
}
