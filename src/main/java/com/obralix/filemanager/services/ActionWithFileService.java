/*
 * Runs copy, move, delete, compress and extract jobs sent as intent extras, one at a time on a
 * worker thread. Meanwhile FileServiceNotifier shows progress and keeps the service in the
 * foreground. A count of started jobs, kept on the main thread, stops the service when the last
 * job ends. A cancel intent sets a flag and cancels fileOperations, which ends the current copy or
 * move. Results come back as ActionMessage and are shown as a toast from the main thread.
 */
package com.obralix.filemanager.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.controller.fileoperation.FileOperations;
import com.obralix.filemanager.models.actionfile.FileCopyMove;
import com.obralix.filemanager.models.actionfile.FileDelete;
import com.obralix.filemanager.models.actionfile.FileExtract;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.models.actionfile.FileZip;
import com.obralix.filemanager.utils.ActionMessage;
import com.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the file jobs the dialogs start (extras FILE_COPY, FILE_DELETE, FILE_ZIP, FILE_EXTRACT) one
 * after another on a worker thread, with a progress notification. Each job ends with a toast of
 * its result and the broadcast REFRESH_DATA_FRAGMENT, which after an extract carries the target
 * folder as FILE_EXTRACT. The intent action ACTION_CANCEL stops a running copy or move.
 */
public class ActionWithFileService extends Service {
  public static final String ACTION_CANCEL = "ACTION_CANCEL";
  /** Category lists whose folders are copied or moved as their files of that category. */
  private static final List<String> CATEGORIES = Arrays.asList("document", "image", "video", "audio", "compress", "app");

  /**
   * A single thread makes jobs queue, so two jobs never run at once over the shared fileOperations
   * and notification.
   */
  private final ExecutorService worker = Executors.newSingleThreadExecutor();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final FileOperations fileOperations = new FileOperations();
  /**
   * Volatile because it is set on the main thread and read by the worker between files.
   */
  private volatile boolean cancelled;
  /**
   * Touched only on the main thread, here and in the posted decrement, so it needs no lock.
   */
  private int pendingJobs;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(final Intent intent, int flags, int startId) {
    if (ACTION_CANCEL.equals(intent.getAction())) {
      cancelled = true;
      fileOperations.cancel();
      // A cancel with no job pending stops the service at once.
      if (pendingJobs == 0) {
        stopSelf();
      }
    } else {
      // Counted before queuing, so the count covers the job from receipt until it finishes.
      pendingJobs++;
      worker.execute(new Runnable() {
        @Override
        public void run() {
          try {
            runJob(intent);
          } finally {
            // The decrement is posted even when the job throws, so the count stays right and the
            // service stops after the last job.
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                if (--pendingJobs == 0) {
                  stopSelf();
                }
              }
            });
          }
        }
      });
    }
    return START_NOT_STICKY;
  }

  private void runJob(Intent intent) {
    // Each job starts uncancelled; only a cancel intent sets the flag.
    cancelled = false;
    ActionMessage result;
    Intent refresh = new Intent("REFRESH_DATA_FRAGMENT");
    if (intent.hasExtra("FILE_COPY")) {
      result = copyOrMove((FileCopyMove) intent.getSerializableExtra("FILE_COPY"));
    } else if (intent.hasExtra("FILE_DELETE")) {
      result = delete((FileDelete) intent.getSerializableExtra("FILE_DELETE"));
    } else if (intent.hasExtra("FILE_ZIP")) {
      FileZip zip = (FileZip) intent.getSerializableExtra("FILE_ZIP");
      List<String> paths = new ArrayList<>();
      for (FileInfo file : zip.listFiles) {
        paths.add(file.getPath());
      }
      result = fileOperations.zipFiles(this, paths, zip.pathZip);
    } else {
      FileExtract extract = (FileExtract) intent.getSerializableExtra("FILE_EXTRACT");
      result = fileOperations.extractZip(this, extract.pathExtractSource, extract.pathExtractTarget);
      if (result.isSuccess()) {
        // Only a successful extract carries its target folder in the refresh broadcast.
        refresh.putExtra("FILE_EXTRACT", extract.pathExtractTarget);
      }
    }
    final String message = result.getMessage();
    // Toasts must be shown from the main thread, so the message is posted there from the worker.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        ToastUtils.show(getApplicationContext(), message);
      }
    });
    // The refresh is sent after every job, whether it failed or not.
    sendBroadcast(refresh);
  }

  private ActionMessage copyOrMove(FileCopyMove job) {
    // Starts as a success with the job's success message, so an empty file list reports success.
    ActionMessage result = new ActionMessage(true,
        getString(job.isMoveFiles ? R.string.message_move_success : R.string.txt_copy_success));
    FileServiceNotifier.start(this, job.isMoveFiles ? 2 : 1);
    try {
      for (final FileInfo file : job.listFiles) {
        // Stops at the first failed item or after a cancel; items already handled stay handled.
        if (cancelled || !result.isSuccess()) {
          break;
        }
        FileServiceNotifier.updateProgress(this, 0, file.getName());
        // The listener is replaced for each file so that percentages appear under the current
        // file's name.
        fileOperations.setProgressListener(new FileOperations.ProgressListener() {
          @Override
          public void onProgress(int percent) {
            FileServiceNotifier.updateProgress(ActionWithFileService.this, percent, file.getName());
          }
        });
        File source = new File(file.getPath());
        // A folder from a category list is handled as its files of that category, e.g. fileType
        // "image" passes the folder path and "image" to copyFiles.
        if (source.isDirectory() && CATEGORIES.contains(job.fileType)) {
          result = job.isMoveFiles ? fileOperations.moveFiles(this, source.getPath(), job.to, job.fileType)
              : fileOperations.copyFiles(this, source.getPath(), job.to, job.fileType);
        } else {
          result = job.isMoveFiles ? fileOperations.moveFile(this, source, job.to)
              : fileOperations.copyItem(this, source, job.to);
        }
      }
    } finally {
      // The notification is removed and the foreground state dropped even when an operation
      // throws.
      FileServiceNotifier.stop(this);
    }
    // A cancel overrides whatever result the last file gave.
    return cancelled ? new ActionMessage(false, getString(R.string.message_action_cancel)) : result;
  }

  private ActionMessage delete(FileDelete job) {
    // Unlike copy, delete goes through every file; the last failure message, if any, becomes the
    // result.
    ActionMessage result = new ActionMessage(true, getString(R.string.txt_delete_success));
    FileServiceNotifier.start(this, 5);
    try {
      for (int i = 0; i < job.listFileInfo.size(); i++) {
        FileInfo file = job.listFileInfo.get(i);
        // Progress is the share of files already started, e.g. with 3 files it shows 0, 33 and 66.
        FileServiceNotifier.updateProgress(this, i * 100L / job.listFileInfo.size(), file.getName());
        ActionMessage message = fileOperations.deleteFile(this, new File(file.getPath()));
        if (!message.isSuccess()) {
          result = message;
        }
      }
    } finally {
      FileServiceNotifier.stop(this);
    }
    return result;
  }
}
