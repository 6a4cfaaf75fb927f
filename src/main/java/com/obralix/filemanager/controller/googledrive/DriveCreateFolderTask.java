/*
 * Creates one Google Drive folder, named by the first execute argument, inside parentId through
 * DriveActionTask.
 */
package com.obralix.filemanager.controller.googledrive;

import android.content.Context;

import com.easy.filemanager.fileexplorer.R;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.obralix.filemanager.activities.cloud.CloudController;

import java.util.Collections;

/**
 * Creates a Google Drive folder (execute(name)) in a parent folder.
 */
public class DriveCreateFolderTask extends DriveActionTask {
  private final String parentId;

  public DriveCreateFolderTask(Context context, String parentId, GoogleAccountCredential credential, CloudController listener) {
    super(context, credential, listener, R.string.message_create_folder_failed);
    this.parentId = parentId;
  }

  @Override void run(Drive drive, String... name) throws Exception {
    // Drive marks folders by this mime type, and the single parent sets where the folder goes:
    // execute("Photos") makes "Photos" under parentId. With no argument, name[0] throws and the
    // create-folder-failed message shows.
    File folder = new File().setName(name[0]).setMimeType("application/vnd.google-apps.folder")
        .setParents(Collections.singletonList(parentId));
    drive.files().create(folder).setFields("id").execute();
  }
}
