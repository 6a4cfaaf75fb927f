/*
 * Fetches the current Dropbox account on a background thread and passes it to the callback on the
 * UI thread, or passes the exception that stopped it; no progress dialog is shown.
 */
package com.obralix.filemanager.controller.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

/**
 * Loads the signed-in Dropbox account.
 */
public class DropboxAccountTask extends AsyncTask<Void, Void, FullAccount> {
  public interface AccountCallback {
    void onDataLoaded(FullAccount account);

    void onError(Exception e);
  }

  private final DbxClientV2 client;
  private final AccountCallback callback;
  /**
   * Set only in the background step; onPostExecute checks this field, not the result, to decide
   * which callback to call.
   */
  private Exception error;

  public DropboxAccountTask(DbxClientV2 client, AccountCallback callback) {
    this.client = client;
    this.callback = callback;
  }

  @Override
  protected FullAccount doInBackground(Void... params) {
    try {
      return client.users().getCurrentAccount();
    } catch (Exception e) {
      error = e;
      return null;
    }
  }

  @Override
  protected void onPostExecute(FullAccount account) {
    if (error == null) {
      callback.onDataLoaded(account);
    } else {
      callback.onError(error);
    }
  }
}
