/*
 * Each method acts on files taken from the current selection. Download, copy, move and delete take
 * a list, while open, rename, share and the upload target take a single item; onModeExit receives
 * whether the list was scrolled.
 */
package com.obralix.filemanager.controller;

import com.obralix.filemanager.models.actionfile.FileInfo;

import java.util.List;

/**
 * What the cloud browser does with the items chosen in its action menu (FileActionMenu).
 */
public interface SelectionListener {
  void exitSelectionMode();

  void openItem(FileInfo file);

  void onRenameRequested(FileInfo file);

  void onDownload(List<FileInfo> files);

  void pickUploadFile(FileInfo folder);

  void onCopy(List<FileInfo> files);

  void onMove(List<FileInfo> files);

  void onShare(FileInfo file);

  void confirmDelete(List<FileInfo> files);

  void onModeExit(boolean scrolled);
}
