/*
 * Unlike the job classes here it is not Serializable. It holds plain values only, with no list or
 * nested FileInfo.
 */
package com.obralix.filemanager.models.actionfile;

/**
 * The fields of a FileInfo that FileInfo.cloneObject copies out and putData restores.
 */
public class FileInfoClone {
  public String path;
  public String name;
  public String type;
  public String createTime;
  public boolean isDirectory;
  public int childFiles;
  public long sizeFile;
}
