/*
 * Uploads the text editor's local file to Google Drive through a Drive service built once per
 * editor. Both tasks hand the transfer to DriveTransfer.upload and differ only in the metadata and
 * file id they pass. CloudSaveTask turns the returned id into the result message.
 */
package com.obralix.filemanager.viewer.texteditor;

import android.content.Context;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.obralix.filemanager.controller.googledrive.DriveServiceFactory;
import com.obralix.filemanager.controller.googledrive.DriveTransfer;

import java.util.Collections;

/**
 * Saves the text editor's file to Google Drive, as the account saved at sign-in.
 */
public class GoogleDriveEditor {
  public Drive client;

  public GoogleDriveEditor(Context context) {
    client = DriveServiceFactory.create(context, DriveServiceFactory.savedCredential(context));
  }

  /**
   * Uploads a new file: execute(name, parentId, localPath); the result's id is the new file's.
   */
  public static class UploadTask extends Task {
    public UploadTask(Context context, Drive client) {
      super(context, client);
    }

    @Override String send(String... params) throws Exception {
      // New-file metadata carries the name from params[0] and exactly one parent, the folder id in
      // params[1]; no file id is passed, unlike UpdateTask.
      File meta = new File().setName(params[0]).setParents(Collections.singletonList(params[1]));
      return DriveTransfer.upload(client, meta, null, params[2]);
    }
  }

  /**
   * Replaces a file's content: execute(name, fileId, localPath).
   */
  public static class UpdateTask extends Task {
    public UpdateTask(Context context, Drive client) {
      super(context, client);
    }

    @Override String send(String... params) throws Exception {
      // Empty metadata with the existing file id from params[1], so only the content read from
      // params[2] is sent.
      return DriveTransfer.upload(client, new File(), params[1], params[2]);
    }
  }

  /**
   * Holds the Drive service for both subclasses; send stays abstract from CloudSaveTask.
   */
  abstract static class Task extends CloudSaveTask {
    final Drive client;

    Task(Context context, Drive client) {
      super(context);
      this.client = client;
    }
  }
}
