package com.obralix.filemanager.utils;

import android.content.Context;
import android.os.Environment;

/**
 * Public folders of the shared storage.
 */
public class StorageUtils2 {

  /**
   * The public Download folder, where files downloaded from the clouds go.
   */
  public static String getDownloadFolderPath(Context context) {
    return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
  }
}
