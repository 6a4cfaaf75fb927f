package com.obralix.filemanager.controller.onedrive;

import android.content.Context;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemReference;
import com.utils.AppLogger;
import com.utils.ToastUtils;

import java.util.List;

/**
 * Moves OneDrive items (by id) into a folder one after the other, starting when built; then
 * reloads the browser's list. The first failure stops the rest.
 */
public class OneDriveMoveListItemsTask {
  private final Context context;
  private final IOneDriveClient client;
  private final Item changes = new Item();
  private final List<String> itemIds;
  private final CloudController listener;
  private int index;

  public OneDriveMoveListItemsTask(Context context, IOneDriveClient client, String folderId, List<String> itemIds, CloudController listener) {
    this.context = context;
    this.client = client;
    this.changes.parentReference = new ItemReference();
    this.changes.parentReference.id = folderId;
    this.itemIds = itemIds;
    this.listener = listener;
    moveNext();
  }

  private void moveNext() {
    if (index == itemIds.size()) {
      listener.refreshList(true);
      return;
    }
    client.getDrive().getItems(itemIds.get(index++)).buildRequest().patch(changes, new DefaultCallback<Item>(context) {
      @Override public void success(Item item) {
        moveNext();
      }

      @Override public void failure(ClientException ex) {
        AppLogger.logError(ex);
        ToastUtils.show(context, context.getString(R.string.message_move_failed));
        listener.refreshList(true);
      }
    });
  }
}
