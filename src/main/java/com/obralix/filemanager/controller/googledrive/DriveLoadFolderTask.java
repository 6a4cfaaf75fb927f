/*
 * Fetches the non-trashed subfolders of one Google Drive folder in the background through
 * DriveListFilesTask.list. It hands them to the listener, or hands over the error message on
 * failure; no dialog is shown.
 */
package com.obralix.filemanager.controller.googledrive;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.model.File;
import com.obralix.filemanager.activities.cloud.CloudActionListener;
import com.utils.AppLogger;

import java.util.List;

/**
 * Lists the subfolders of one Google Drive folder (as File) for the copy/move folder picker.
 */
public class DriveLoadFolderTask extends AsyncTask<Void, Void, List<File>> {
  private final Context context;
  private final String folderId;
  private final GoogleAccountCredential credential;
  private final CloudActionListener listener;
  /**
   * Set when listing throws, and read only when the result is null.
   */
  private Exception error;

  public DriveLoadFolderTask(Context context, String folderId, GoogleAccountCredential credential, CloudActionListener listener) {
    this.context = context;
    this.folderId = folderId;
    this.credential = credential;
    this.listener = listener;
  }

  @Override protected List<File> doInBackground(Void... params) {
    try {
      // Starts from a null page token so every page is read, and the mime type condition keeps
      // only folders.
      return DriveListFilesTask.list(DriveServiceFactory.create(context, credential), "'" + folderId
          + "' in parents and mimeType = 'application/vnd.google-apps.folder' and trashed = false", null);
    } catch (Exception e) {
      error = e;
      return null;
    }
  }

  @Override protected void onPostExecute(List<File> folders) {
    if (folders != null) {
      listener.onActionSuccess(folders);
    } else {
      AppLogger.logError(error);
      // The listener receives the exception's own message, which can be null.
      listener.onActionError(error.getMessage());
    }
  }
}
