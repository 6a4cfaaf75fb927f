/*
 * Walks each storage volume with an explicit stack and keeps media files whose type, as AppUtils
 * classifies them, equals the scanner's category. scan clears the list, then scans internal
 * storage and the SD card in that order, recording each volume's byte total. getFiles and the size
 * getters report that last scan. Subclasses only set the category text.
 */
package com.obralix.filemanager.activities.main;

import android.content.Context;

import com.obralix.filemanager.controller.fileoperation.FileOperations;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Base of the category scanners: finds the visible files of one category ("image", "video",
 * "audio", "document", "app") on internal storage and on the SD card.
 */
public class CategoryScanner {
  private final Context context;
  private final String type;
  private final List<FileInfo> files = new ArrayList<>();
  private long internalSize;
  private long sdcardSize;

  protected CategoryScanner(Context context, String type) {
    this.context = context;
    this.type = type;
  }

  /**
   * Walks both volumes; blocks, so it runs off the main thread.
   */
  public void scan() {
    // The list is cleared first, so a second scan replaces the results instead of adding
    // duplicates.
    files.clear();
    internalSize = scanFolder(AppUtils.getInternalStoragePath());
    String sdcardPath = AppUtils.getSdCardPath(context);
    // With no SD card, its size is 0 and only internal files are listed.
    sdcardSize = sdcardPath == null ? 0 : scanFolder(sdcardPath);
  }

  private long scanFolder(String root) {
    long size = 0;
    // Depth-first with a stack instead of recursion, so deep trees do not grow the call stack.
    Stack<File> folders = new Stack<>();
    folders.push(new File(root));
    while (!folders.isEmpty()) {
      File[] children = folders.pop().listFiles();
      // Unreadable folders give null and are skipped.
      if (children == null) {
        continue;
      }
      for (File child : children) {
        if (FileOperations.isVisibleFolder(child)) {
          folders.push(child);
        } else if (FileOperations.isMediaFile(child) && type.equals(AppUtils.getFileInfoType(child.getPath(), root))) {
          FileInfo fileInfo = new FileInfo(child.getPath(), child.getName());
          fileInfo.setType(type);
          fileInfo.sizeFile = child.length();
          fileInfo.modifyTime = child.lastModified();
          files.add(fileInfo);
          // The byte total of files kept on this volume; for example, files of 1,000 and 2,500
          // bytes give 3,500.
          size += fileInfo.sizeFile;
        }
      }
    }
    return size;
  }

  /**
   * The files the last scan found, internal storage first.
   */
  public List<FileInfo> getFiles() {
    return files;
  }

  public long getInternalSize() {
    return internalSize;
  }

  public long getSdcardSize() {
    return sdcardSize;
  }
}
