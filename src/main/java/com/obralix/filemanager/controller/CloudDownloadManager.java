/*
 * A process-wide singleton with one single-thread executor, so queued jobs never overlap and run
 * in the order they were queued. Each enqueue call stores the application context that later jobs
 * use for strings and toasts. Results are posted through a main-looper handler to the registered
 * CloudController, which may be null. ONE_DRIVE uploads bypass the executor and report back
 * through a ResultReceiver on that same handler.
 */
package com.obralix.filemanager.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationManagerCompat;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.obralix.filemanager.controller.box.BoxTransfer;
import com.obralix.filemanager.controller.dropbox.DropboxTransfer;
import com.obralix.filemanager.controller.googledrive.DriveTransfer;
import com.obralix.filemanager.controller.models.CloudFileDownload;
import com.obralix.filemanager.controller.models.CloudFileUpload;
import com.obralix.filemanager.controller.onedrive.OneDriveTransfer;
import com.obralix.filemanager.services.upload.UploadFileOneDriveService;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.utils.AppLogger;
import com.utils.ToastUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The queue of cloud downloads and uploads. Jobs run one after another on a background thread
 * through their cloud's Transfer; OneDrive uploads go to UploadFileOneDriveService. The open
 * browser (setListener) hears of each finished job.
 */
public class CloudDownloadManager {
  /**
   * Used only by cancelUpload, which cancels the notification carrying this id.
   */
  private static final int NOTIFICATION_ID = 2223;
  private static CloudDownloadManager instance;

  /**
   * The transfer work of one cloud: download writes the file to its local_path, upload sends one
   * local file into the job's folder.
   */
  public interface Transfer {
    void download(Context context, CloudFileDownload file) throws Exception;

    void upload(Context context, CloudFileUpload upload, String path) throws Exception;
  }

  /**
   * A single worker thread, so a job that blocks holds up every job queued after it.
   */
  private final ExecutorService queue = Executors.newSingleThreadExecutor();
  /**
   * Every result is posted through this handler, so toasts and listener calls run on the UI
   * thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private AtomicReference<IOneDriveClient> clientReference;
  /**
   * May be null; it is checked before every use on the main thread.
   */
  private CloudController listener;
  /**
   * Set by each enqueue call before its job is queued, so a queued job always finds a context.
   */
  private Context context;

  public static synchronized CloudDownloadManager getInstance() {
    if (instance == null) {
      instance = new CloudDownloadManager();
    }
    return instance;
  }

  public static void enqueueDownload(Context context, final CloudFileDownload download) {
    final CloudDownloadManager manager = getInstance();
    // The application context is kept so that the singleton does not hold an activity for its
    // whole lifetime.
    manager.context = context.getApplicationContext();
    manager.queue.execute(new Runnable() {
      @Override
      public void run() {
        manager.download(download);
      }
    });
  }

  public static void enqueueUpload(Context context, final CloudFileUpload upload) {
    final CloudDownloadManager manager = getInstance();
    manager.context = context.getApplicationContext();
    // The callback is set here so every job reports through UploadDone, whether it runs on the
    // executor or travels to the service inside the intent.
    upload.uploadFileCallBack = new UploadDone();
    if ("ONE_DRIVE".equals(upload.type)) {
      Intent intent = new Intent(context, UploadFileOneDriveService.class);
      intent.putExtra("CLOUD_FILE_UPLOAD", upload);
      // Only result code 1 is acted on: it shows the message stored under MSG_UP_DOWN_CLOUD_ERROR
      // and reloads the list.
      intent.putExtra("com.obralix.filemanager.v2.RECEIVER", new ResultReceiver(manager.handler) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
          if (resultCode == 1) {
            manager.finish(resultData.getString("MSG_UP_DOWN_CLOUD_ERROR"));
          }
        }
      });
      context.startService(intent);
    } else {
      manager.queue.execute(new Runnable() {
        @Override
        public void run() {
          manager.upload(upload);
        }
      });
    }
  }

  public void setListener(CloudController listener) {
    this.listener = listener;
  }

  public void setClientReference(AtomicReference<IOneDriveClient> clientReference) {
    this.clientReference = clientReference;
  }

  public IOneDriveClient getOneDriveClient() {
    // Returns null until setClientReference is called, or while the reference holds nothing.
    return clientReference == null ? null : clientReference.get();
  }

  public void cancelUpload(Context context, CloudFileUpload upload) {
    NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
  }

  /**
   * Any type other than the three named ones, ONE_DRIVE included, gets OneDriveTransfer. A null
   * type throws NullPointerException from the switch, which download and upload catch as a failed
   * file.
   */
  private Transfer transfer(String type) {
    switch (type) {
      case "DROPBOX":
        return new DropboxTransfer();
      case "BOX":
        return new BoxTransfer();
      case "GOOGLE_DRIVE":
        return new DriveTransfer();
      default:
        return new OneDriveTransfer();
    }
  }

  private void download(final CloudFileDownload job) {
    // A batch job carries its files in listFiles, while a single job is its own only file. The
    // outer job's action_when_done and the listener call apply to the whole batch.
    List<CloudFileDownload> files = job.listFiles != null ? job.listFiles : Collections.singletonList(job);
    boolean failed = false;
    for (CloudFileDownload file : files) {
      try {
        // Local parent folders are created first. A file that throws marks the batch as failed,
        // but the remaining files are still tried.
        new File(file.local_path).getParentFile().mkdirs();
        transfer(file.type).download(context, file);
      } catch (Exception e) {
        AppLogger.logError(e);
        failed = true;
      }
    }
    final boolean success = !failed;
    handler.post(new Runnable() {
      @Override
      public void run() {
        // A failure always shows a toast, while a success shows one only when action_when_done is
        // empty. Example: a successful job whose action is empty shows the success text and also
        // reaches the listener.
        if (!success || job.action_when_done.isEmpty()) {
          ToastUtils.show(context, context.getString(success ? R.string.txt_download_success : R.string.txt_download_failed));
        }
        // Only successful jobs reach the listener, and only if one is set when the post runs.
        if (success && listener != null) {
          listener.onDownloaded(job);
        }
      }
    });
  }

  private void upload(CloudFileUpload job) {
    // Counts the files that were sent. Any single failure leads to the failed message, even though
    // the other files stay uploaded; for example, 3 paths with 2 sent ends as failed.
    int uploaded = 0;
    for (String path : job.paths) {
      try {
        transfer(job.type).upload(context, job, path);
        uploaded++;
      } catch (Exception e) {
        AppLogger.logError(e);
      }
    }
    if (uploaded == job.paths.size()) {
      // On full success the message goes through the job's callback, which for UploadDone also
      // ends in finish.
      job.uploadFileCallBack.onUploadSuccess(context.getString(R.string.txt_upload_success));
    } else {
      finish(context.getString(R.string.txt_upload_failed));
    }
  }

  /**
   * Shows the outcome of an upload and reloads the open folder.
   */
  private void finish(final String message) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        ToastUtils.show(context, message);
        if (listener != null) {
          listener.refreshList(true);
        }
      }
    });
  }

  /**
   * The callback every upload job carries; it holds no state, so a copy made on the way to the
   * upload service reports the same way.
   */
  static class UploadDone implements CloudUploadCallback {
    @Override
    public void onUploadSuccess(String message) {
      // Looks up the manager at call time instead of holding a reference to it, which is what
      // keeps this class free of state.
      getInstance().finish(message);
    }
  }
}
