/*
 * An AsyncTask that shows a progress dialog, sends the folder's item request on a background
 * thread, and then, back on the main thread, dismisses the dialog and reports to the
 * CloudController. The folderId it was built with is passed back along with the result.
 */
package com.obralix.filemanager.controller.box;

import android.content.Context;
import android.os.AsyncTask;

import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.obralix.filemanager.utils.AppUtils;
import com.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a folder's items; a failed listing reports an empty list flagged as an error.
 */
public class BoxListFolderTask extends AsyncTask<Void, Void, List<BoxItem>> {
  private final Context context;
  private final String folderId;
  private final BoxApiFolder folderApi;
  private final CloudController listener;

  public BoxListFolderTask(Context context, String folderId, BoxApiFolder folderApi, CloudController listener) {
    this.context = context;
    this.folderId = folderId;
    this.folderApi = folderApi;
    this.listener = listener;
  }

  /**
   * True from execute until onPostExecute has finished; a task that is PENDING or FINISHED returns
   * false.
   */
  public boolean isRunning() {
    return getStatus() == Status.RUNNING;
  }

  @Override
  protected void onPreExecute() {
    AppUtils.showProgressDialog(context, context.getString(R.string.lbl_please_wait));
  }

  @Override
  protected List<BoxItem> doInBackground(Void... params) {
    try {
      return folderApi.getItemsRequest(folderId).send();
    } catch (Exception e) {
      AppLogger.logError(e);
      // A null result marks the failure for onPostExecute, which turns it into the error flag and
      // an empty list.
      return null;
    }
  }

  @Override
  protected void onPostExecute(List<BoxItem> items) {
    AppUtils.dismissProgressDialog();
    listener.onBoxListed(folderId, items == null, items == null ? new ArrayList<BoxItem>() : items);
  }
}
