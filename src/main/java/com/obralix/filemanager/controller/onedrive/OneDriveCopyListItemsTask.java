/*
 * The constructor fills the shared target reference and then calls next(), so building the object
 * sends the first copy. Each success from OneDriveListTask's callback sends the following one.
 */
package com.obralix.filemanager.controller.onedrive;

import android.content.Context;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.obralix.filemanager.models.onedrive.FileOneDrive;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemReference;

import java.util.List;

/**
 * Copies OneDrive items into a folder one after the other, starting when built; then reloads the
 * browser's list. The first failure stops the rest.
 */
public class OneDriveCopyListItemsTask extends OneDriveListTask<FileOneDrive, Item> {
  /**
   * A single reference is reused for every copy request, and only its id is set.
   */
  private final ItemReference folder = new ItemReference();

  public OneDriveCopyListItemsTask(Context context, IOneDriveClient client, String folderId, List<FileOneDrive> files, CloudController listener) {
    super(context, client, files, listener, R.string.message_copy_failed);
    this.folder.id = folderId;
    // next() comes last so that the folder id is set before any request is built.
    next();
  }

  @Override void send(FileOneDrive file, DefaultCallback<Item> callback) {
    // Each copy keeps the source item's name inside the target folder.
    client.getDrive().getItems(file.id).getCopy(file.name, folder).buildRequest().post(callback);
  }
}
