/*
 * Runs one Box change in the background and maps its outcome for the UI. Subclasses put the
 * network calls in run, and doInBackground turns any exception into the task result, so a null
 * result means success. onPostExecute closes the dialog, then refreshes the listener or shows the
 * subclass's message.
 */
package com.obralix.filemanager.controller.box;

import android.content.Context;
import android.os.AsyncTask;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.obralix.filemanager.utils.AppUtils;
import com.utils.AppLogger;
import com.utils.ToastUtils;

/**
 * A Box change made off the UI thread behind the progress dialog: on success the browser reloads
 * its folder, on failure the task's failure message shows.
 */
public abstract class BoxTask<P> extends AsyncTask<P, Void, Exception> {
  private final Context context;
  private final CloudController listener;
  /**
   * String resource id of the message shown when run throws.
   */
  private final int failureMessage;
  /**
   * Package-private so that subclasses can pick the folder or file API per item.
   */
  final BoxApiFolder folderApi;
  final BoxApiFile fileApi;

  BoxTask(Context context, BoxApiFolder folderApi, BoxApiFile fileApi, CloudController listener, int failureMessage) {
    this.context = context;
    this.folderApi = folderApi;
    this.fileApi = fileApi;
    this.listener = listener;
    this.failureMessage = failureMessage;
  }

  abstract void run(P[] params) throws Exception;

  @Override
  protected void onPreExecute() {
    AppUtils.showProgressDialog(context, context.getString(R.string.lbl_please_wait));
  }

  /**
   * SafeVarargs is allowed here only because the method is final, which also keeps subclasses from
   * bypassing the exception capture.
   */
  @SafeVarargs
  @Override
  protected final Exception doInBackground(P... params) {
    try {
      run(params);
      return null;
    } catch (Exception e) {
      // The error is logged on the background thread, and the exception itself becomes the result
      // so onPostExecute can branch on null.
      AppLogger.logError(e);
      return e;
    }
  }

  @Override
  protected void onPostExecute(Exception error) {
    AppUtils.dismissProgressDialog();
    if (error == null) {
      listener.refreshList(true);
    } else {
      ToastUtils.show(context, context.getString(failureMessage));
    }
  }
}
