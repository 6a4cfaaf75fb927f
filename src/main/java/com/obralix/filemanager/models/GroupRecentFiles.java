/*
 * Both fields are set only in the constructor and exposed through getters. The list is returned as
 * stored, not copied.
 */
package com.obralix.filemanager.models;

import com.obralix.filemanager.models.actionfile.FileInfo;

import java.util.List;

/**
 * One group of Home's recent files, e.g. the files of one day, under its key.
 */
public class GroupRecentFiles {
  private String key;
  private List<FileInfo> files;

  public GroupRecentFiles(String key, List<FileInfo> files) {
    this.key = key;
    this.files = files;
  }

  public String getKey() {
    return key;
  }

  public List<FileInfo> getFiles() {
    return files;
  }
}
