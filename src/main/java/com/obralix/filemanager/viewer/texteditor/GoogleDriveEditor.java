package com.obralix.filemanager.viewer.texteditor;

import android.content.Context;
import android.os.AsyncTask;

import com.easy.filemanager.fileexplorer.R;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.obralix.filemanager.controller.googledrive.DriveServiceFactory;
import com.obralix.filemanager.controller.googledrive.DriveTransfer;
import com.obralix.filemanager.models.CloudActionMessageObject;
import com.utils.AppLogger;
import com.utils.ToastUtils;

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
      return DriveTransfer.upload(client, new File(), params[1], params[2]);
    }
  }

  /**
   * Sends off the main thread; the result (a CloudActionMessageObject) reaches onResult, which
   * shows its message.
   */
  abstract static class Task extends AsyncTask<String, Void, Object> {
    final Context context;
    final Drive client;

    Task(Context context, Drive client) {
      this.context = context;
      this.client = client;
    }

    abstract String send(String... params) throws Exception;

    @Override protected Object doInBackground(String... params) {
      try {
        return new CloudActionMessageObject(true, context.getString(R.string.message_save_file_success)).id(send(params));
      } catch (Exception e) {
        AppLogger.logError(e);
        return new CloudActionMessageObject(false, context.getString(R.string.message_save_to_file_failed));
      }
    }

    @Override protected void onPostExecute(Object result) {
      onResult((CloudActionMessageObject) result);
    }

    protected void onResult(CloudActionMessageObject message) {
      ToastUtils.show(context, message.getMessage());
    }
  }
}
