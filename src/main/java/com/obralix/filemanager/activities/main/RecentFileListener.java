/*
 * Counts arrive whole as a HomeDataLoader.CountResult, and a cleaner action carries its
 * CleanerObject.
 */
package com.obralix.filemanager.activities.main;

import com.obralix.filemanager.activities.main.home.HomeDataLoader;
import com.obralix.filemanager.models.api.CleanerObject;

/**
 * Home's side of HomeDataLoader: the counts and recent files as they arrive.
 */
public interface RecentFileListener {
  void onCountUpdated(HomeDataLoader.CountResult result);

  void onDataChanged();

  void onRefreshRequested();

  void onCleanerAction(CleanerObject cleaner);
}
