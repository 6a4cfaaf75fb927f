/*
 * Turns Box items into FileCloudInfo rows for the shared browser and passes each user action to a
 * BoxCloudController built in onCreate with the browser's cache. Listings come back through
 * onBoxListed and searches through an ItemsListener; both end in toFiles and showFiles. Actions
 * that need the Box object take it back from FileCloudInfo.item, so the rows must come from
 * toFiles.
 */
package com.obralix.filemanager.activities.cloud.browser;

import android.os.Bundle;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.obralix.filemanager.controller.cloud.BoxCloudController;
import com.obralix.filemanager.controller.models.FileCloudInfo;
import com.obralix.filemanager.models.actionfile.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Box browser. Items are named by their Box ids ("0" is the root) and keep their BoxItem as
 * item.
 */
public class BoxBrowserFragment extends CloudBrowserFragment {
  private BoxCloudController controller;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    controller = new BoxCloudController(getActivity(), null, this, cache);
  }

  @Override
  protected void openFolder(FileCloudInfo folder) {
    controller.openFolder(folder.id, true);
  }

  @Override
  String getCloudType() {
    return "BOX";
  }

  @Override
  void createFolder(String name) {
    controller.createFolder(currentFolder().id, name);
  }

  @Override
  String getRootId() {
    return "0";
  }

  @Override
  protected void openRoot() {
    controller.openFolder(getRootId(), true);
  }

  @Override
  public void refreshList(boolean force) {
    // Passes the opposite of force as the second argument, which openFolder and openRoot pass as
    // true, so only a forced refresh opens the folder differently.
    controller.openFolder(currentFolder().id, !force);
  }

  @Override
  public void onBoxListed(String path, boolean error, List<BoxItem> items) {
    // The base class handles the listing first, then the items are converted and shown.
    super.onBoxListed(path, error, items);
    showFiles(toFiles(items));
  }

  @Override
  void search(String keyword) {
    controller.searchFiles(keyword, new ItemsListener() {
      @Override
      public void onActionSuccess(List<?> items) {
        showFiles(toFiles(items));
      }
    });
  }

  @Override
  void renameItem(FileInfo file, String newName) {
    // The cast needs a row built by toFiles, whose item holds the BoxItem.
    controller.renameItem((BoxItem) ((FileCloudInfo) file).item, newName);
  }

  @Override
  void deleteFiles(List<FileInfo> files) {
    controller.deleteItems(items(files));
  }

  @Override
  void transferItems(FileCloudInfo folder, List<FileInfo> files, boolean move) {
    if (move)
      controller.moveItems(folder.id, items(files));
    else controller.copyItems(folder.id, items(files));
  }

  @Override
  void downloadFile(FileCloudInfo file, String action) {
    // The item must be a BoxFile; a folder row would fail this cast.
    controller.downloadFile((BoxFile) file.item, action);
  }

  @Override
  public void onDownload(List<FileInfo> files) {
    controller.downloadFiles(items(files));
  }

  @Override
  public void uploadFilesTo(FileInfo folder, List<String> files) {
    super.uploadFilesTo(folder, files);
    // The base class sees the upload first; the target folder is named by its Box id.
    controller.uploadFiles(((FileCloudInfo) folder).id, files);
  }

  private static List<FileInfo> toFiles(List<?> items) {
    List<FileInfo> files = new ArrayList<>();
    for (Object object : items) {
      BoxItem item = (BoxItem) object;
      FileCloudInfo file = new FileCloudInfo();
      file.id = item.getId();
      file.item = item;
      file.setName(item.getName());
      // The path is set to the bare name, not to a folder path.
      file.setPath(item.getName());
      // Any BoxItem that is not a BoxFolder, e.g. a BoxFile, counts as a file.
      file.isDirectory = item instanceof BoxFolder;
      file.sizeFile = item.getSize();
      file.modifyTime = item.getModifiedAt().getTime();
      files.add(file);
    }
    return files;
  }
}
