/*
 * Sends one PATCH with an Item whose only set field is the new name. Success reloads the browser
 * list; on failure the exception is logged and a fixed rename-failed message replaces
 * DefaultCallback's own text.
 */
package com.obralix.filemanager.controller.onedrive;

import android.content.Context;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.utils.AppLogger;
import com.utils.ToastUtils;

/**
 * Renames a OneDrive item, then reloads the browser's list.
 */
public class OneDriveRenameItemTask {
  private final Context context;
  private final IOneDriveClient client;
  private final CloudController listener;

  public OneDriveRenameItemTask(Context context, IOneDriveClient client, CloudController listener) {
    this.context = context;
    this.client = client;
    this.listener = listener;
  }

  public void renameItem(String itemId, String newName) {
    Item changes = new Item();
    changes.name = newName;
    client.getDrive().getItems(itemId).buildRequest().patch(changes, new DefaultCallback<Item>(context) {
      @Override public void success(Item item) {
        // The returned item is not read; the new name appears through the reload.
        listener.refreshList(true);
      }

      // The list is not reloaded on failure, so the old name stays on screen.
      @Override public void failure(ClientException ex) {
        AppLogger.logError(ex);
        ToastUtils.show(context, context.getString(R.string.message_rename_failed));
      }
    });
  }
}
