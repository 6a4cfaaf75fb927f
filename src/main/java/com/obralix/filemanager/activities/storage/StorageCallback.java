/*
 * A three-method contract: two calls switch a loading indicator on and off, and one delivers the
 * finished StoreObject.
 */
package com.obralix.filemanager.activities.storage;

import com.obralix.filemanager.models.StoreObject;

/**
 * Receives the analyzer's figures and the loading state, on the main thread.
 */
public interface StorageCallback {
  void showLoading();

  void hideLoading();

  void onStoreLoaded(StoreObject storeObject);
}
