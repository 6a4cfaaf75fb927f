/*
 * Checks a file name against a fixed list of plain-text extensions.
 */
package com.utility.files;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The maker's file helpers.
 */
public class Utils {
  private static final List<String> TEXT_EXTENSIONS = Arrays.asList("txt", "log", "csv", "xml", "json", "html", "htm", "md", "ini", "conf");

  /**
   * True for a name whose extension marks a plain-text file that the text editor can open.
   */
  public static boolean isEditFile(String fileName) {
    int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
    // Takes the text after the last dot, lower-cased with Locale.US so the device language cannot
    // change it. "Notes.TXT" is accepted and "a.tar.gz" is not; null, a name without a dot or one
    // ending in a dot give false.
    return dot >= 0 && TEXT_EXTENSIONS.contains(fileName.substring(dot + 1).toLowerCase(Locale.US));
  }
}
