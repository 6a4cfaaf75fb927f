/*
 * Deletes each listed Google Drive file by id through DriveActionTask, which refreshes the list or
 * shows the delete-failed message.
 */
package com.obralix.filemanager.controller.googledrive;

import android.content.Context;

import com.easy.filemanager.fileexplorer.R;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.obralix.filemanager.activities.cloud.CloudController;

import java.util.List;

/**
 * Deletes Google Drive files and folders for good; the first failure stops the rest.
 */
public class DriveDeleteListItemsTask extends DriveActionTask {
  private final List<File> files;

  public DriveDeleteListItemsTask(Context context, List<File> files, GoogleAccountCredential credential, CloudController listener) {
    super(context, credential, listener, R.string.message_delete_failed);
    this.files = files;
  }

  @Override void run(Drive drive, String... params) throws Exception {
    for (File file : files) {
      // Only the id of each File is used. The deletes run one request at a time in list order, and
      // the execute arguments are ignored.
      drive.files().delete(file.getId()).execute();
    }
  }
}
