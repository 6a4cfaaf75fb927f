/*
 * Holds only constants: the enum of file operations and a fixed array of standard top-level folder
 * names.
 */
package com.obralix.filemanager.utils;

/**
 * The file actions a dialog can leave pending, and the top-level storage folders that are never
 * offered for clean-up.
 */
public class FileActions {
  public enum FileActionType {
    COPY, DELETE, RENAME, CREATE_FOLDER, CREATE_FILE, ZIP, EXTRACT
  }

  public static final String[] excludedFolders = {"Android", "DCIM", "Download", "Pictures", "Music",
      "Movies", "Documents", "Podcasts", "Ringtones", "Alarms", "Notifications", "Audiobooks"};
}
