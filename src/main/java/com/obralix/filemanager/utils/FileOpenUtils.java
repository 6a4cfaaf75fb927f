/*
 * Asks the media scanner to index a single path so that other apps see files written here.
 */
package com.obralix.filemanager.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Keeps the media index in step with the files the app writes.
 */
public class FileOpenUtils {

  /**
   * Has the media scanner index a new or changed file.
   */
  public static void notifyFileAdded(Context context, String path) {
    // The scan runs asynchronously. With null MIME types the scanner works out the type itself,
    // and with no callback the caller is not told when the scan ends.
    MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
  }
}
