/*
 * FileContextMenu and the list screen call these members to act on one file or on the current
 * selection. Single-file actions take the row's FileInfo, and the others take a list. Extending
 * MainPresenter lets the same screen continue a pending operation once SD card access is granted.
 */
package com.obralix.filemanager.activities.main;

import android.view.View;

import com.obralix.filemanager.models.actionfile.FileInfo;

import java.util.List;

/**
 * The screen behind the file context popup (FileContextMenu): one member per popup item, in the
 * popup's order, and the states that decide which items show.
 */
public interface FileActionListener extends MainPresenter {
  void startSelection();

  void openItem(View view, FileInfo file);

  void openWith(FileInfo file);

  void openParentFolder(FileInfo file);

  void toggleSelection(FileInfo file);

  void openSettings();

  void deselectAll();

  void deleteItems(List<FileInfo> items);

  void pasteItems(List<FileInfo> items);

  void onPermissionClick(View view);

  void sendFiles(List<FileInfo> items);

  void receiveFiles(View view, FileInfo folder);

  void copyItems(List<FileInfo> items);

  void copyToFolder(List<FileInfo> items);

  void moveToFolder(List<FileInfo> items);

  void extractItem(FileInfo file);

  void compressItems(List<FileInfo> items);

  void renameItem(FileInfo file);

  void showProperties(FileInfo file);

  void shareItems(List<FileInfo> items);

  void setAsRingtone(FileInfo file);

  void setAsWallpaper(FileInfo file);

  void addBookmark(FileInfo file);

  void removeFavorites(List<FileInfo> items);

  void restoreFromRecycleBin(List<FileInfo> items);

  boolean isSelectionMode();

  boolean canGoUp();

  boolean isFavorite(FileInfo file);
}
