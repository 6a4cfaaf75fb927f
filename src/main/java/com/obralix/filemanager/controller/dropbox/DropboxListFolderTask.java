/*
 * Loads a full Dropbox folder listing in the background, following continuation cursors until no
 * pages remain. It closes the progress dialog and hands one merged result to the callback.
 * isRunning lets a caller check whether a listing is in progress before starting another.
 */
package com.obralix.filemanager.controller.dropbox;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the whole folder at the path given to execute ("" for the root), page after page.
 */
public class DropboxListFolderTask extends AsyncTask<String, Void, ListFolderResult> {
  public interface ListFolderCallback {
    void onDataLoaded(ListFolderResult result);

    void onError(Exception e);
  }

  private final Context context;
  private final DbxClientV2 client;
  private final ListFolderCallback callback;
  private Exception error;

  public DropboxListFolderTask(Context context, DbxClientV2 client, ListFolderCallback callback) {
    this.context = context;
    this.client = client;
    this.callback = callback;
  }

  public boolean isRunning() {
    return getStatus() == Status.RUNNING;
  }

  @Override
  protected void onPreExecute() {
    AppUtils.showProgressDialog(context, context.getString(R.string.lbl_please_wait));
  }

  @Override
  protected ListFolderResult doInBackground(String... paths) {
    try {
      ListFolderResult result = client.files().listFolder(paths[0]);
      // Copied into a mutable list because later pages are appended to it.
      List<Metadata> entries = new ArrayList<>(result.getEntries());
      while (result.getHasMore()) {
        result = client.files().listFolderContinue(result.getCursor());
        entries.addAll(result.getEntries());
      }
      // The result is rebuilt with every entry and hasMore set to false, keeping the last page's
      // cursor, so the callback sees one complete page. For example, pages of 2000 and 150 entries
      // become one result of 2150.
      return new ListFolderResult(entries, result.getCursor(), false);
    } catch (Exception e) {
      // The failure is kept in a field, any partial list is discarded, and onPostExecute then
      // calls onError.
      error = e;
      return null;
    }
  }

  @Override
  protected void onPostExecute(ListFolderResult result) {
    AppUtils.dismissProgressDialog();
    if (error == null) {
      callback.onDataLoaded(result);
    } else {
      callback.onError(error);
    }
  }
}
