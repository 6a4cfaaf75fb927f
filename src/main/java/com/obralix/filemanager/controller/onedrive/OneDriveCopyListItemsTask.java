package com.obralix.filemanager.controller.onedrive;

import android.content.Context;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.obralix.filemanager.models.onedrive.FileOneDrive;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemReference;
import com.utils.AppLogger;
import com.utils.ToastUtils;

import java.util.List;

/**
 * Copies OneDrive items into a folder one after the other, starting when built; then reloads the
 * browser's list. The first failure stops the rest.
 */
public class OneDriveCopyListItemsTask {
  private final Context context;
  private final IOneDriveClient client;
  private final ItemReference folder = new ItemReference();
  private final List<FileOneDrive> files;
  private final CloudController listener;
  private int index;

  public OneDriveCopyListItemsTask(Context context, IOneDriveClient client, String folderId, List<FileOneDrive> files, CloudController listener) {
    this.context = context;
    this.client = client;
    this.folder.id = folderId;
    this.files = files;
    this.listener = listener;
    copyNext();
  }

  private void copyNext() {
    if (index == files.size()) {
      listener.refreshList(true);
      return;
    }
    FileOneDrive file = files.get(index++);
    client.getDrive().getItems(file.id).getCopy(file.name, folder).buildRequest().post(new DefaultCallback<Item>(context) {
      @Override public void success(Item item) {
        copyNext();
      }

      @Override public void failure(ClientException ex) {
        AppLogger.logError(ex);
        ToastUtils.show(context, context.getString(R.string.message_copy_failed));
        listener.refreshList(true);
      }
    });
  }
}
