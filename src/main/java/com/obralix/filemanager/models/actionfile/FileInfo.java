/*
 * Describes one file or folder in a listing: path, name, type, size, times, pathOrigin and
 * deleteTime, plus transient UI state for selection and scroll position. It can be rebuilt from a
 * Parcel, renamed in place, and copied to and from a FileInfoClone.
 */
package com.obralix.filemanager.models.actionfile;

import android.content.Context;
import android.os.Parcel;

import com.utils.AppLogger;
import com.obralix.filemanager.e.position.PositionData;

import java.io.Serializable;

public class FileInfo implements Serializable {

  public String path;
  private String name;
  private String type;
  private String createTime;

  public boolean isDirectory = false;
  public int childFiles = 0;
  /**
   * Transient fields are skipped by Java serialization, so selection, list position and
   * PositionData are not saved with the object.
   */
  public transient boolean isSelectItem = false;
  public transient int currentPosition = 0;
  public transient int offsetPosition = 0;
  public String thumbnailPath;
  public long sizeFile = 0;
  public long modifyTime = -1L;

  public long idFileMark = -1L;

  public String pathOrigin = "";
  public long deleteTime = 0;
  public transient PositionData positionData;

  public FileInfo() {
    super();
  }

  /**
   * Reads values in a fixed order that must match the order they were written to the Parcel;
   * reading out of step gives wrong values for every later field.
   */
  protected FileInfo(Parcel in) {
    path = in.readString();
    name = in.readString();
    type = in.readString();
    createTime = in.readString();
    // Booleans travel as a byte, and any nonzero value reads as true.
    isDirectory = in.readByte() != 0;
    childFiles = in.readInt();
    sizeFile = in.readInt();
    isSelectItem = in.readByte() != 0;
    currentPosition = in.readInt();
    thumbnailPath = in.readString();
    sizeFile = in.readLong();
    modifyTime = in.readLong();
    offsetPosition = in.readInt();
  }

  public FileInfo(String path, String name) {
    super();
    this.path = path;
    this.name = name;
  }

  public FileInfo(String path, String name, String createTime) {
    super();
    this.path = path;
    this.name = name;
    this.createTime = createTime;
  }

  public String getCreateTime() {
    return createTime;
  }

  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Changes the name and replaces the last '/' segment of path with newName.
   */
  public void rename(String newName) {
    this.name = newName;
    try {
      // E.g. "/sdcard/a/old.txt" splits to "", "sdcard", "a", "old.txt"; the loop re-adds the
      // first three with slashes, giving "/sdcard/a/new.txt". A path without '/' becomes newName
      // alone, and split drops a trailing '/', so "/a/b/" becomes "/a/new".
      String[] folders = path.split("\\/");
      StringBuilder pathBuilder = new StringBuilder();
      int tempIndex = 0;
      while (tempIndex < folders.length - 1) {
        pathBuilder.append(folders[tempIndex]).append("/");
        tempIndex++;
      }
      // trim strips leading and trailing whitespace from the whole rebuilt path.
      this.path = pathBuilder.append(newName).toString().trim();
    } catch (Exception e) {
      AppLogger.logError(e);
    }
  }

  public boolean isDirectory() {
    return isDirectory;
  }

  public void setDirectory(boolean directory) {
    isDirectory = directory;
  }

  public int getChildFiles() {
    return childFiles;
  }

  public void setChildFiles(int childFiles) {
    this.childFiles = childFiles;
  }

  public boolean isSelectItem() {
    return isSelectItem;
  }

  public void setSelectItem(boolean selectItem) {
    isSelectItem = selectItem;
  }

  public int getCurrentPosition() {
    return currentPosition;
  }

  public void setCurrentPosition(int currentPosition) {
    this.currentPosition = currentPosition;
  }

  public String getThumbnailPath() {
    return thumbnailPath;
  }

  public void setThumbnailPath(String thumbnailPath) {
    this.thumbnailPath = thumbnailPath;
  }

  public long getSizeFile() {
    return sizeFile;
  }

  public void setSizeFile(long sizeFile) {
    this.sizeFile = sizeFile;
  }

  public long getModifyTime() {
    return modifyTime;
  }

  public void setModifyTime(long modifyTime) {
    this.modifyTime = modifyTime;
  }

  public int getOffsetPosition() {
    return offsetPosition;
  }

  public void setOffsetPosition(int offsetPosition) {
    this.offsetPosition = offsetPosition;
  }

  public long getIdFileMark() {
    return idFileMark;
  }

  public void setIdFileMark(long idFileMark) {
    this.idFileMark = idFileMark;
  }

  public String getPathOrigin() {
    return pathOrigin;
  }

  public void setPathOrigin(String pathOrigin) {
    this.pathOrigin = pathOrigin;
  }

  public long getDeleteTime() {
    return deleteTime;
  }

  public void setDeleteTime(long deleteTime) {
    this.deleteTime = deleteTime;
  }

  /**
   * Copies only path, name, type, createTime, isDirectory, childFiles and sizeFile into obj; UI
   * state, thumbnail, times and the other fields are not copied.
   */
  public void cloneObject(FileInfoClone obj) {
    obj.path = path;
    obj.name = name;
    obj.type = type;
    obj.createTime = createTime;
    obj.isDirectory = isDirectory;
    obj.childFiles = childFiles;
    obj.sizeFile = sizeFile;
  }

  /**
   * Reverse of cloneObject for the same seven fields; context is not used, and other fields keep
   * their current values.
   */
  public void putData(Context context, FileInfoClone obj) {
    path = obj.path;
    name = obj.name;
    type = obj.type;
    createTime = obj.createTime;
    isDirectory = obj.isDirectory;
    childFiles = obj.childFiles;
    sizeFile = obj.sizeFile;
  }

  public PositionData getPositionData() {
    return positionData;
  }

  public void setPositionData(PositionData positionData) {
    this.positionData = positionData;
  }

}
