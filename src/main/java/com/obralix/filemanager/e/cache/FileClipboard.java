/*
 * Holds one process-wide list of files and its source path in static fields until set replaces
 * them or clear drops them.
 */
package com.obralix.filemanager.e.cache;

import com.obralix.filemanager.models.actionfile.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class FileClipboard {
  private static String sourcePath;
  private static List<FileInfo> files;

  public static void set(String path, List<FileInfo> fileList) {
    sourcePath = path;
    files = fileList;
  }

  public static void clear(){
    sourcePath = null;
    files = null;
  }

  public static List<FileInfo> getFiles() {
    // Returns the stored list itself, or a new empty list after clear or before any set.
    return files == null ? new ArrayList<>() : files;
  }
}
