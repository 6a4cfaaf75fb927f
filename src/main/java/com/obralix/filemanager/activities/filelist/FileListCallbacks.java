/*
 * FileLoader calls showFiles for the first page, appendFiles for each later page, showError when
 * the first page is empty, and onEmptyStateChanged after every page.
 */
package com.obralix.filemanager.activities.filelist;

import com.obralix.filemanager.models.actionfile.FileInfo;

import java.util.List;

/**
 * What FileBrowser and its loader report to the list screen, and the screen's own reload and
 * way home.
 */
public interface FileListCallbacks {
  void showLoading();

  void showFolder(String name);

  void showFiles(List<FileInfo> files);

  void appendFiles(List<FileInfo> files);

  void showLoadingMore();

  void showError(String message);

  void onEmptyStateChanged();

  void reloadList(boolean keepPosition);

  void goHome();
}
