/*
 * A move is a PATCH that sets the item's parentReference to the target folder. One change object
 * is shared and sent for every id in turn.
 */
package com.obralix.filemanager.controller.onedrive;

import android.content.Context;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemReference;

import java.util.List;

/**
 * Moves OneDrive items (by id) into a folder one after the other, starting when built; then
 * reloads the browser's list. The first failure stops the rest.
 */
public class OneDriveMoveListItemsTask extends OneDriveListTask<String, Item> {
  /**
   * Built once in the constructor with only parentReference set, then reused for every item.
   */
  private final Item changes = new Item();

  public OneDriveMoveListItemsTask(Context context, IOneDriveClient client, String folderId, List<String> itemIds, CloudController listener) {
    super(context, client, itemIds, listener, R.string.message_move_failed);
    this.changes.parentReference = new ItemReference();
    this.changes.parentReference.id = folderId;
    // Called after the change object is ready, so the first PATCH already carries the folder id.
    next();
  }

  @Override void send(String itemId, DefaultCallback<Item> callback) {
    client.getDrive().getItems(itemId).buildRequest().patch(changes, callback);
  }
}
