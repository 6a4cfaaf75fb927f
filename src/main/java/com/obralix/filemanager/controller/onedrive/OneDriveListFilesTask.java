/*
 * getListFile sets running, sends one children request, and on the answer reports either the
 * mapped items or an error flag with an empty list to CloudController. cancel() clears running so
 * a late answer is ignored. toFiles is shared with the folder-picker task.
 */
package com.obralix.filemanager.controller.onedrive;

import android.content.Context;

import com.google.gson.JsonElement;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.obralix.filemanager.models.onedrive.FileOneDrive;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemCollectionPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one OneDrive folder and hands its items to the browser (an error hands an empty list).
 */
public class OneDriveListFilesTask {
  private final Context context;
  private final IOneDriveClient client;
  private final CloudController listener;
  /**
   * True from a request's start until its answer is handled or cancel() runs. If a second
   * getListFile is sent before the first answers, whichever answer arrives first is reported and
   * the other is dropped.
   */
  private boolean running;

  public OneDriveListFilesTask(Context context, IOneDriveClient client, CloudController listener) {
    this.context = context;
    this.client = client;
    this.listener = listener;
  }

  public void getListFile(final String folderId) {
    running = true;
    client.getDrive().getItems(folderId).getChildren().buildRequest().get(new DefaultCallback<ItemCollectionPage>(context) {
      @Override public void success(ItemCollectionPage page) {
        if (running) {
          running = false;
          // Only the current page of children is mapped; further pages are not requested.
          listener.onOneDriveListed(folderId, null, false, toFiles(page.getCurrentPage(), false));
        }
      }

      @Override public void failure(ClientException ex) {
        if (running) {
          running = false;
          // super.failure logs the exception and shows its message before the browser gets true
          // and an empty list.
          super.failure(ex);
          listener.onOneDriveListed(folderId, null, true, new ArrayList<FileOneDrive>());
        }
      }
    });
  }

  static List<FileOneDrive> toFiles(List<Item> items, boolean foldersOnly) {
    List<FileOneDrive> files = new ArrayList<>();
    for (Item item : items) {
      // With foldersOnly, an item without a folder facet is skipped; three children of which one
      // is a folder give a one-entry list.
      if (foldersOnly && item.folder == null) {
        continue;
      }
      FileOneDrive file = new FileOneDrive();
      file.id = item.id;
      file.name = item.name;
      file.isFolder = item.folder != null;
      file.size = item.size;
      // Converts the service's modified time to epoch milliseconds.
      file.modifyTime = item.lastModifiedDateTime.getTimeInMillis();
      JsonElement url = item.getRawObject().get("@content.downloadUrl");
      // A missing property leaves url null instead of throwing.
      file.url = url == null ? null : url.getAsString();
      files.add(file);
    }
    return files;
  }

  public boolean isRunning() {
    return running;
  }

  /** The answer of a cancelled listing is dropped. */
  public void cancel() {
    // The request itself keeps going; only the callbacks' check of running changes.
    running = false;
  }
}
