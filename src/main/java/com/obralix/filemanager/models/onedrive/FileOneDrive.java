/*
 * Filled by OneDriveListFilesTask.toFiles: modifyTime is epoch milliseconds and size is the item's
 * size in bytes.
 */
package com.obralix.filemanager.models.onedrive;

import java.io.Serializable;

/**
 * One OneDrive item (file or folder) as the app lists, caches and downloads it.
 */
public class FileOneDrive implements Serializable {
  public String id;
  public String name;
  /** The item's download address ("@content.downloadUrl"); null for folders. */
  public String url;
  public boolean isFolder;
  public long size;
  public long modifyTime;
}
