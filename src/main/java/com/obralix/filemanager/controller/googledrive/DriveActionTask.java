/*
 * Base for Google Drive changes. doInBackground builds a Drive service from the credential and
 * passes it, with the execute arguments, to the subclass's run, returning any exception as the
 * result. onPostExecute then refreshes the listener on null, or logs the error and shows the
 * subclass's message. No progress dialog is shown.
 */
package com.obralix.filemanager.controller.googledrive;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.utils.AppLogger;
import com.utils.ToastUtils;

/**
 * A change in Google Drive run off the main thread: the browser reloads its list when it is done,
 * or the failure message shows.
 */
abstract class DriveActionTask extends AsyncTask<String, Void, Exception> {
  final Context context;
  private final GoogleAccountCredential credential;
  private final CloudController listener;
  /**
   * String resource id chosen by each subclass.
   */
  private final int failedMessage;

  DriveActionTask(Context context, GoogleAccountCredential credential, CloudController listener, int failedMessage) {
    this.context = context;
    this.credential = credential;
    this.listener = listener;
    this.failedMessage = failedMessage;
  }

  abstract void run(Drive drive, String... params) throws Exception;

  @Override protected Exception doInBackground(String... params) {
    try {
      // A new service is created for every task run.
      run(DriveServiceFactory.create(context, credential), params);
      return null;
    } catch (Exception e) {
      return e;
    }
  }

  @Override protected void onPostExecute(Exception error) {
    if (error == null) {
      listener.refreshList(true);
    } else {
      AppLogger.logError(error);
      ToastUtils.show(context, context.getString(failedMessage));
    }
  }
}
