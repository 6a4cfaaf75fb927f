/*
 * Void is the result type because a delete answers with no item. OneDriveListTask drives the loop;
 * this class only says how one item is deleted.
 */
package com.obralix.filemanager.controller.onedrive;

import android.content.Context;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.obralix.filemanager.models.onedrive.FileOneDrive;
import com.onedrive.sdk.extensions.IOneDriveClient;

import java.util.List;

/**
 * Deletes OneDrive items one after the other, starting when built; then reloads the browser's
 * list. The first failure stops the rest.
 */
public class OneDriveDeleteListItemsTask extends OneDriveListTask<FileOneDrive, Void> {
  public OneDriveDeleteListItemsTask(Context context, IOneDriveClient client, List<FileOneDrive> files, CloudController listener) {
    super(context, client, files, listener, R.string.message_delete_failed);
    next();
  }

  @Override void send(FileOneDrive file, DefaultCallback<Void> callback) {
    // Deletes by id alone; the item's name and other fields are not used.
    client.getDrive().getItems(file.id).buildRequest().delete(callback);
  }
}
