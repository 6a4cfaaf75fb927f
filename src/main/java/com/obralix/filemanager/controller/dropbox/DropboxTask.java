/*
 * Runs one Dropbox change in the background. Subclasses put their client calls in run, and
 * doInBackground returns any exception as the result. onPostExecute closes the dialog, then calls
 * onComplete on a null result or onError with the exception.
 */
package com.obralix.filemanager.controller.dropbox;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.utils.AppUtils;

/**
 * A Dropbox change made off the UI thread behind the progress dialog; reports onComplete or
 * onError.
 */
public abstract class DropboxTask<P> extends AsyncTask<P, Void, Exception> {
  /**
   * Each subtask extends this with an empty interface, so every caller's callback type names its
   * operation.
   */
  public interface Callback {
    void onComplete();

    void onError(Exception e);
  }

  private final Context context;
  private final Callback callback;
  final DbxClientV2 client;

  DropboxTask(Context context, DbxClientV2 client, Callback callback) {
    this.context = context;
    this.client = client;
    this.callback = callback;
  }

  abstract void run(P[] params) throws Exception;

  static String nameOf(String path) {
    // Returns the text after the last slash: "/a/b.txt" gives "b.txt". "b.txt" gives itself,
    // because lastIndexOf returns -1 and 0 is the start. A trailing slash gives "".
    return path.substring(path.lastIndexOf('/') + 1);
  }

  @Override
  protected void onPreExecute() {
    AppUtils.showProgressDialog(context, context.getString(R.string.lbl_please_wait));
  }

  /**
   * SafeVarargs is permitted only because the method is final.
   */
  @SafeVarargs
  @Override
  protected final Exception doInBackground(P... params) {
    try {
      run(params);
      return null;
    } catch (Exception e) {
      return e;
    }
  }

  @Override
  protected void onPostExecute(Exception error) {
    AppUtils.dismissProgressDialog();
    if (error == null) {
      callback.onComplete();
    } else {
      callback.onError(error);
    }
  }
}
