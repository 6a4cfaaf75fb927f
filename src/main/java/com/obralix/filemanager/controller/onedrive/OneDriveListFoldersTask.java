/*
 * Sends the same children request as the file-listing task but keeps only folders via toFiles(...,
 * true) and reports to a CloudActionListener. It has no running flag, so every answer is
 * delivered.
 */
package com.obralix.filemanager.controller.onedrive;

import android.content.Context;

import com.obralix.filemanager.activities.cloud.CloudActionListener;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.ItemCollectionPage;
import com.utils.AppLogger;

/**
 * Lists the subfolders of one OneDrive folder (as FileOneDrive) for the copy/move folder picker.
 */
public class OneDriveListFoldersTask {
  private final Context context;
  private final IOneDriveClient client;
  private final CloudActionListener listener;

  public OneDriveListFoldersTask(Context context, IOneDriveClient client, CloudActionListener listener) {
    this.context = context;
    this.client = client;
    this.listener = listener;
  }

  public void getListFile(String folderId) {
    client.getDrive().getItems(folderId).getChildren().buildRequest().get(new DefaultCallback<ItemCollectionPage>(context) {
      @Override public void success(ItemCollectionPage page) {
        // Only the current page is read, as in OneDriveListFilesTask.
        listener.onActionSuccess(OneDriveListFilesTask.toFiles(page.getCurrentPage(), true));
      }

      // Replaces DefaultCallback's toast with onActionError, carrying the exception's message.
      @Override public void failure(ClientException ex) {
        AppLogger.logError(ex);
        listener.onActionError(ex.getMessage());
      }
    });
  }
}
