/*
 * Both fields start null and are filled only through the setters; the class has no getters.
 */
package com.obralix.filemanager.models.bookmark;

/**
 * A bookmark entry: a name and the file's path.
 */
public class FileBookMark {
  private String name;
  private String pathFile;

  public void setName(String name) {
    this.name = name;
  }

  public void setPathFile(String pathFile) {
    this.pathFile = pathFile;
  }
}
