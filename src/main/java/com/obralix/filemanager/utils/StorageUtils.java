/*
 * Keeps the copy/move clipboard in a static list shared by the whole process and answers storage
 * questions straight from Environment and the context. setClipboard stores its own copy of the
 * list, so later changes to the caller's list do not reach it. getClipboard hands out the stored
 * list itself.
 */
package com.obralix.filemanager.utils;

import android.content.Context;
import android.os.Environment;

import com.obralix.filemanager.models.actionfile.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's clipboard of files waiting to be pasted, the storage state, the cloud cache folder and
 * the public folders of the shared storage.
 */
public class StorageUtils {
  /**
   * Starts empty and is only ever replaced here, by setClipboard and clearClipboard; it lasts only
   * as long as the process.
   */
  private static List<FileInfo> clipboard = new ArrayList<>();

  /**
   * True while the shared storage is mounted writable.
   */
  public static boolean canWrite(Context context) {
    // MEDIA_MOUNTED excludes MEDIA_MOUNTED_READ_ONLY, so the answer is false for storage that can
    // only be read.
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  public static void setClipboard(Context context, List<FileInfo> files, String sourcePath) {
    clipboard = new ArrayList<>(files);
  }

  public static List<FileInfo> getClipboard(Context context) {
    return clipboard;
  }

  public static void clearClipboard(Context context) {
    clipboard = new ArrayList<>();
  }

  /**
   * Where the files of the clouds are kept on the device, one folder per cloud.
   */
  public static File getCloudCacheDir(Context context) {
    // The folder is not created here, so callers make it before writing into it.
    return new File(context.getExternalCacheDir(), "cloud");
  }

  /**
   * The public Download folder, where files downloaded from the clouds go.
   */
  public static String getDownloadFolderPath(Context context) {
    return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
  }
}
