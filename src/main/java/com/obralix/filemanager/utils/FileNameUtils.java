/*
 * String and byte helpers built on java.io.File, which treat the text after the last path
 * separator as the name.
 */
package com.obralix.filemanager.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Helpers for file names: the name of a path, its extension, and a file's bytes.
 */
public class FileNameUtils {

  /**
   * The last path segment, or null for a null path.
   */
  public static String getFileName(String path) {
    return path == null ? null : new File(path).getName();
  }

  /**
   * The extension of the name without the dot, e.g. "pdf" for "/a/b.pdf", or null when it has none.
   */
  public static String getExtension(String path) {
    // Only the last segment is searched, so a dot in a folder name does not count: /a.b/c gives
    // null, and .nomedia gives nomedia.
    String name = new File(path).getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  /**
   * The name without its extension, e.g. "report" for "report.zip".
   */
  public static String removeExtension(String name) {
    // Cuts at the last dot, so archive.tar.gz becomes archive.tar; a name without a dot comes back
    // unchanged.
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public static byte[] readFileBytes(String path) {
    File file = new File(path);
    // The buffer is sized from the file length, so the whole file is held in memory. readFully
    // throws EOFException if the file shrank in the meantime, and it is rethrown as
    // IllegalStateException.
    byte[] bytes = new byte[(int) file.length()];
    try {
      DataInputStream in = new DataInputStream(new FileInputStream(file));
      in.readFully(bytes);
      in.close();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return bytes;
  }
}
