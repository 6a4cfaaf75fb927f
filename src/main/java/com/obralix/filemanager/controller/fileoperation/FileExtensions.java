/*
 * Holds the extension list for each file category. Each list is built by bothCases at class load
 * into one array holding every extension in lower and upper case.
 */
package com.obralix.filemanager.controller.fileoperation;

/**
 * The file name endings of each category that FileOperations filters by, in lower and upper case,
 * since the names are compared with endsWith as given.
 */
public class FileExtensions {
  public static final String[] documentExtensions = bothCases(".txt", ".pdf", ".doc", ".docx", ".xls",
      ".xlsx", ".ppt", ".pptx", ".odt", ".ods", ".odp", ".rtf", ".csv", ".html", ".htm", ".xml", ".json", ".epub");
  public static final String[] imageExtensions = bothCases(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp");
  public static final String[] videoExtensions = bothCases(".mp4", ".3gp", ".mkv", ".avi", ".mov", ".webm",
      ".flv", ".wmv", ".m4v", ".ts");
  public static final String[] audioExtensions = bothCases(".mp3", ".wav", ".ogg", ".m4a", ".aac", ".flac",
      ".amr", ".wma", ".mid", ".opus");
  public static final String[] compressExtensions = bothCases(".zip", ".rar", ".7z", ".tar", ".gz", ".jar");

  /**
   * Each extension yields two adjacent entries, so (".jpg", ".png") gives [".jpg", ".JPG", ".png",
   * ".PNG"]; a mixed-case form such as ".Jpg" is not included.
   */
  private static String[] bothCases(String... extensions) {
    String[] all = new String[extensions.length * 2];
    for (int i = 0; i < extensions.length; i++) {
      all[2 * i] = extensions[i];
      all[2 * i + 1] = extensions[i].toUpperCase();
    }
    return all;
  }
}
