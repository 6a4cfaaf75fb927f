/*
 * One POST to the parent's children collection creates the folder. Success reloads the list;
 * failure shows a fixed message in place of the exception text DefaultCallback would show.
 */
package com.obralix.filemanager.controller.onedrive;

import android.content.Context;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.Folder;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.utils.AppLogger;
import com.utils.ToastUtils;

/**
 * Creates a OneDrive folder, then reloads the browser's list.
 */
public class OneDriveCreateFolderTask {
  private final Context context;
  private final IOneDriveClient client;
  private final CloudController listener;

  public OneDriveCreateFolderTask(Context context, IOneDriveClient client, CloudController listener) {
    this.context = context;
    this.client = client;
    this.listener = listener;
  }

  public void createFolder(String parentId, String name) {
    Item folder = new Item();
    folder.name = name;
    // A non-null folder facet marks the new child as a folder. toFiles uses the same non-null test
    // to set isFolder when listing.
    folder.folder = new Folder();
    client.getDrive().getItems(parentId).getChildren().buildRequest().post(folder, new DefaultCallback<Item>(context) {
      @Override public void success(Item item) {
        // The created item is not read. refreshList(true) lets the browser pick it up from a fresh
        // listing.
        listener.refreshList(true);
      }

      // Replaces the base failure: the exception is logged, the create-folder-failed text is
      // shown, and the list is not reloaded.
      @Override public void failure(ClientException ex) {
        AppLogger.logError(ex);
        ToastUtils.show(context, context.getString(R.string.message_create_folder_failed));
      }
    });
  }
}
