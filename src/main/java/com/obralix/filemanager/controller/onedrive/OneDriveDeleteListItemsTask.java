package com.obralix.filemanager.controller.onedrive;

import android.content.Context;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.obralix.filemanager.models.onedrive.FileOneDrive;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.utils.AppLogger;
import com.utils.ToastUtils;

import java.util.List;

/**
 * Deletes OneDrive items one after the other, starting when built; then reloads the browser's
 * list. The first failure stops the rest.
 */
public class OneDriveDeleteListItemsTask {
  private final Context context;
  private final IOneDriveClient client;
  private final List<FileOneDrive> files;
  private final CloudController listener;
  private int index;

  public OneDriveDeleteListItemsTask(Context context, IOneDriveClient client, List<FileOneDrive> files, CloudController listener) {
    this.context = context;
    this.client = client;
    this.files = files;
    this.listener = listener;
    deleteNext();
  }

  private void deleteNext() {
    if (index == files.size()) {
      listener.refreshList(true);
      return;
    }
    client.getDrive().getItems(files.get(index++).id).buildRequest().delete(new DefaultCallback<Void>(context) {
      @Override public void success(Void result) {
        deleteNext();
      }

      @Override public void failure(ClientException ex) {
        AppLogger.logError(ex);
        ToastUtils.show(context, context.getString(R.string.message_delete_failed));
        listener.refreshList(true);
      }
    });
  }
}
