/*
 * Loads the non-trashed children of one Google Drive folder in the background and reports them to
 * the listener's onDriveListed, together with a failure flag. The optional progress dialog follows
 * showLoading, which must be set before execute. The static list helper runs the paged query and
 * is shared with DriveLoadFolderTask. Subclasses can override onFilesLoaded to handle the result
 * differently.
 */
package com.obralix.filemanager.controller.googledrive;

import android.content.Context;
import android.os.AsyncTask;

import com.easy.filemanager.fileexplorer.R;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.obralix.filemanager.utils.AppUtils;
import com.utils.AppLogger;
import com.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists one Google Drive folder from a page token (execute(pageToken), null for the first page)
 * to its end. The result is the List of File, or null when listing failed.
 */
public class DriveListFilesTask extends AsyncTask<String, Void, Object> {
  private final Context context;
  private final String folderId;
  private final GoogleAccountCredential credential;
  private final CloudController listener;
  /**
   * False by default, so no dialog shows unless setShowLoading(true) is called first.
   */
  private boolean showLoading;
  private Exception error;

  public DriveListFilesTask(Context context, String folderId, GoogleAccountCredential credential, CloudController listener) {
    this.context = context;
    this.folderId = folderId;
    this.credential = credential;
    this.listener = listener;
  }

  public void setShowLoading(boolean showLoading) {
    this.showLoading = showLoading;
  }

  public boolean isRunning() {
    return getStatus() == Status.RUNNING;
  }

  @Override protected void onPreExecute() {
    if (showLoading) {
      AppUtils.showProgressDialog(context, context.getString(R.string.lbl_please_wait));
    }
  }

  @Override protected Object doInBackground(String... pageToken) {
    try {
      // The query keeps the direct children of folderId that are not in the trash, and
      // pageToken[0] is the page to start from.
      return list(DriveServiceFactory.create(context, credential), "'" + folderId + "' in parents and trashed = false", pageToken[0]);
    } catch (Exception e) {
      error = e;
      return null;
    }
  }

  /**
   * The files the query finds, page after page.
   */
  static List<File> list(Drive drive, String query, String pageToken) throws IOException {
    // The do-while fetches at least one page, then follows nextPageToken until Drive returns none.
    // For example, a first request with null that returns "t1", then a request with "t1" that
    // returns null, makes two pages. Only the listed fields are filled on each File.
    List<File> files = new ArrayList<>();
    do {
      FileList page = drive.files().list().setQ(query).setSpaces("drive").setPageToken(pageToken)
          .setFields("nextPageToken, files(id, name, mimeType, size, modifiedTime, parents)").execute();
      files.addAll(page.getFiles());
      pageToken = page.getNextPageToken();
    } while (pageToken != null);
    return files;
  }

  @Override protected void onPostExecute(Object output) {
    // The Object result is cast back; here it is always either a List of File or null.
    onFilesLoaded((List<File>) output);
  }

  /**
   * onPostExecute does not run after a cancel, so the dialog is closed here instead.
   */
  @Override protected void onCancelled() {
    if (showLoading) {
      AppUtils.dismissProgressDialog();
    }
  }

  protected void onFilesLoaded(List<File> files) {
    if (showLoading) {
      AppUtils.dismissProgressDialog();
    }
    // A null list means failure: the stored error is logged and the sync-failed message is shown.
    if (files == null) {
      AppLogger.logError(error);
      ToastUtils.show(context, context.getString(R.string.lbl_synchronize_failed));
    }
    // The listener always gets a non-null list, empty on failure, and the second argument tells a
    // failure apart from an empty folder.
    listener.onDriveListed(folderId, files == null, files == null ? new ArrayList<File>() : files);
  }
}
