/*
 * Uploads the text editor's local file to OneDrive without an AsyncTask. Each task builds its
 * ItemStreamRequestBuilder in its constructor, and start sends the local file's bytes with a PUT
 * through the SDK's callback. The callback shows a toast, then reports a CloudActionMessageObject
 * to the Callback. UploadTask targets a child of a folder, UpdateTask the content of an existing
 * item.
 */
package com.obralix.filemanager.viewer.texteditor;

import android.content.Context;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.controller.CloudDownloadManager;
import com.obralix.filemanager.controller.onedrive.DefaultCallback;
import com.obralix.filemanager.models.CloudActionMessageObject;
import com.obralix.filemanager.utils.FileNameUtils;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemStreamRequestBuilder;
import com.utils.AppLogger;
import com.utils.ToastUtils;

/**
 * Saves the text editor's file to OneDrive, with the client of the signed-in account.
 */
public class OneDriveEditor {
  public IOneDriveClient client;

  public OneDriveEditor(Context context) {
    client = CloudDownloadManager.getInstance().getOneDriveClient();
  }

  /** Hears how a save ended; the message has been shown already. */
  public interface Callback {
    void onComplete(CloudActionMessageObject message);

    void onError(CloudActionMessageObject message);
  }

  /**
   * Uploads a new file into a folder; the result's id is the new file's.
   */
  public static class UploadTask extends Task {
    public UploadTask(Context context, IOneDriveClient client, String name, String parentId, String localPath) {
      // The target is fixed here, before start: the child of parentId addressed through
      // byId(name).
      super(context, localPath, client.getDrive().getItems(parentId).getChildren().byId(name).getContent());
    }
  }

  /**
   * Replaces a file's content.
   */
  public static class UpdateTask extends Task {
    public UpdateTask(Context context, IOneDriveClient client, String name, String fileId, String localPath) {
      // The content of the existing item fileId is the target, so the upload replaces it.
      super(context, localPath, client.getDrive().getItems(fileId).getContent());
    }
  }

  static class Task {
    private final Context context;
    private final String localPath;
    private final ItemStreamRequestBuilder content;
    /**
     * Must be set before start, because success and failure call it without a null check.
     */
    private Callback callback;

    Task(Context context, String localPath, ItemStreamRequestBuilder content) {
      this.context = context;
      this.localPath = localPath;
      this.content = content;
    }

    public void setCallback(Callback callback) {
      this.callback = callback;
    }

    public void start() {
      // The bytes are taken from FileNameUtils.readFileBytes when start runs, so later changes to
      // the local file are not in this upload.
      content.buildRequest().put(FileNameUtils.readFileBytes(localPath), new DefaultCallback<Item>(context) {
        @Override public void success(Item item) {
          // Same success text as CloudSaveTask, with the uploaded item's id attached.
          CloudActionMessageObject message = new CloudActionMessageObject(true, context.getString(R.string.message_save_file_success)).id(item.id);
          ToastUtils.show(context, message.getMessage());
          callback.onComplete(message);
        }

        @Override public void failure(ClientException ex) {
          // Same failure handling as CloudSaveTask: log, the failure text, no id.
          AppLogger.logError(ex);
          CloudActionMessageObject message = new CloudActionMessageObject(false, context.getString(R.string.message_save_to_file_failed));
          ToastUtils.show(context, message.getMessage());
          callback.onError(message);
        }
      });
    }
  }
}
