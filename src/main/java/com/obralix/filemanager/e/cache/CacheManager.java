/*
 * Hands out one shared cache per service name, building all five on the first getCache call and
 * keeping them in static fields for the life of the process. clearCache empties the cache for one
 * name, going through getCache first so the fields are set. Any name other than the four known
 * ones maps to the "default" cache.
 */
package com.obralix.filemanager.e.cache;

import com.box.androidsdk.content.models.BoxItem;
import com.dropbox.core.v2.files.Metadata;
import com.google.api.services.drive.model.File;
import com.utils.AppLogger;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.models.onedrive.FileOneDrive;

public class CacheManager {
  private static Cache<File> driveCache;
  private static Cache<Metadata> dropboxCache;
  private static Cache<FileOneDrive> oneDriveCache;
  private static Cache<BoxItem> boxCache;
  private static Cache<FileInfo> defaultCache;

  private static boolean initialized = false;

  /**
   * Returns the raw Cache type, so callers choose the element type; e.g. "DROPBOX" yields the
   * Metadata cache and "LOCAL" falls through to the default one.
   */
  public static Cache getCache(String type) {
    if (!initialized) {
      // cacheType is fixed at 1, so the default branch runs: every cache is Paper-backed, and Box
      // uses its JSON-converting subclass.
      int cacheType = 1;
      switch (cacheType) {
        case 0:
          driveCache = new MemoryCache<>();
          dropboxCache = new MemoryCache<>();
          oneDriveCache = new MemoryCache<>();
          boxCache = new MemoryCache<>();
          defaultCache = new MemoryCache<>();
          break;
        default:
          driveCache = new PaperCache<>("GOOGLE_DRIVE");
          dropboxCache = new PaperCache<>("DROPBOX");
          oneDriveCache = new PaperCache<>("ONE_DRIVE");
          boxCache = new BoxCache();
          defaultCache = new PaperCache<>("default");
          break;
      }
      initialized = true;
    }
    Cache result;
    switch (type) {
      case "GOOGLE_DRIVE":
        result = driveCache;
        break;
      case "DROPBOX":
        result = dropboxCache;
        break;
      case "ONE_DRIVE":
        result = oneDriveCache;
        break;
      case "BOX":
        result = boxCache;
        break;
      default:
        result = defaultCache;
        break;
    }
    return result;
  }

  public static void clearCache(String type) {
    if (!initialized) {
      // Builds the caches so the field cleared below is not null.
      getCache(type);
    }
    AppLogger.logInfo("clearCache : " + type);
    switch (type) {
      case "GOOGLE_DRIVE":
        driveCache.clear();
        break;
      case "DROPBOX":
        dropboxCache.clear();
        break;
      case "ONE_DRIVE":
        oneDriveCache.clear();
        break;
      case "BOX":
        boxCache.clear();
        break;
      default:
        defaultCache.clear();
        break;
    }
  }

}
