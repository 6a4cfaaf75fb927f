/*
 * Runs a queue of local file uploads into one OneDrive folder on the IntentService worker thread,
 * showing progress in a notification and reporting the outcome through a ResultReceiver.
 * onHandleIntent reads the request, checks for a client and a network, registers the cancel and
 * network receivers, starts uploadNextFile, and then waits while the uploading flag stays true.
 * Each file is sent from an AsyncTask, and its progress callback updates the notification. Success
 * or failure calls onFileFinished, which advances fileIndex and either starts the next path or
 * clears the flag. The receivers and onCancelRequested also clear the flag and stop the service,
 * and onDestroy sends the result, which carries a failure code if error was set at any point.
 */
package com.obralix.filemanager.services.upload;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationManagerCompat;

import com.easy.filemanager.fileexplorer.R;
import com.utils.AppLogger;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.ChunkedUploadSessionDescriptor;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.options.QueryOption;
import com.obralix.filemanager.controller.CloudDownloadManager;
import com.obralix.filemanager.controller.CloudUploadCallback;
import com.obralix.filemanager.controller.models.CloudFileUpload;
import com.obralix.filemanager.utils.CloudNotifier;
import com.obralix.filemanager.utils.FileNameUtils;
import com.obralix.filemanager.utils.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;

/**
 * Uploads files to OneDrive in background
 * <p>
 * This class describes an IntentService. IntentService is an
 * base class for Services that handle asynchronous requests (expressed as
 * Intents) on demand. Clients send requests through startService(Intent) calls;
 * the service is started as needed, handles each Intent in turn using a worker
 * thread, and stops itself when it runs out of work.
 * <p/>
 */
public class UploadFileOneDriveService extends IntentService {

    /**
     * Set to the service itself in onCreate and used for strings, notifications and network
     * checks.
     */
    private Context context;
    private CloudUploadCallback uploadCallback;
    private IOneDriveClient oneDriveClient;
    private String itemId;
    /**
     * Written by the cancel receiver and read from upload callbacks on other threads, hence
     * volatile; once true it blocks the next file, notification updates and the success callback.
     */
    private volatile boolean cancelled = false;
    /**
     * The worker thread in onHandleIntent waits while this is true. It is cleared when the last
     * file finishes, on cancel, or on a network-disconnect broadcast.
     */
    private volatile boolean uploading = false;
    /**
     * A fixed id, so every file of a run updates the same notification entry and
     * cancelNotification removes it.
     */
    private int notificationId = 2222;

    private CloudFileUpload uploadFile;
    private ResultReceiver resultReceiver;
    /**
     * Highest percent shown for the current file. It is reset to 0 for each file so the
     * notification only moves forward.
     */
    private int lastPercent = 0;
    private long startTime;
    /**
     * Nothing in this class sets it back to null, so one failed file makes sendResult report
     * failure even if later files succeed.
     */
    private Exception error = null;
    private byte[] fileBytes;
    /**
     * fileIndex points into uploadFile.paths at the file in progress. uploadedCount counts only
     * successful uploads and is compared with the path count before the success callback.
     */
    private int fileIndex = 0, uploadedCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public UploadFileOneDriveService() {
        super("UploadFileOneDriveService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.getExtras() != null) {
            uploadFile = (CloudFileUpload) intent.getExtras().getSerializable("CLOUD_FILE_UPLOAD");
            resultReceiver = intent.getExtras().getParcelable("com.obralix.filemanager.v2.RECEIVER");

            oneDriveClient = CloudDownloadManager.getInstance().getOneDriveClient();
            // Without a client or a network the service stops at once, and onDestroy passes the
            // recorded error to the receiver.
            if (oneDriveClient == null) {
                error = new RuntimeException(context.getString(R.string.txt_upload_failed));
                stopSelf();
            } else if (!AppUtils.isNetworkAvailable(context)) {
                error = new RuntimeException(context.getString(R.string.txt_network_not_found));
                stopSelf();
            } else {
                // Registered before the first upload so that a cancel or disconnect broadcast can
                // end the run at any point.
                registerReceivers();

                itemId = uploadFile.item_id;
                uploadCallback = uploadFile.uploadFileCallBack;
                // Shows the notification at 0 before any progress arrives.
                CloudNotifier.showProgress(context, notificationId, uploadFile, 0);

                // upload start
                if (uploadFile.paths != null) {
                    // An IntentService instance can handle several intents in turn and keeps its
                    // fields, so the counters are reset for each request.
                    fileIndex = uploadedCount = 0;
                    uploading = true;
                    uploadNextFile();
                }

                while (uploading) ;

                // Reached once uploading is false. If the network is gone by then, the manager is
                // also told to cancel the upload.
                if (!AppUtils.isNetworkAvailable(context)) {
                    // disconnect network ==> cancel upload
                    CloudDownloadManager.getInstance().cancelUpload(context, uploadFile);
                }
            }
        } else {
            error = new RuntimeException(context.getString(R.string.txt_upload_failed));
            stopSelf();
        }
    }

    /**
     * Cancel uploading
     */
    BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onCancelRequested();
        }
    };

    /**
     * Network change
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                // Only a broadcast with the NETWORK_DISCONNECT extra acts. It cancels through the
                // manager, records a network error and releases the waiting worker thread before
                // stopping.
                if (intent.getExtras().containsKey("NETWORK_DISCONNECT")) {
                    CloudDownloadManager.getInstance().cancelUpload(context, uploadFile);
                    error = new RuntimeException(UploadFileOneDriveService.this.context.getString(R.string.txt_network_not_found));
                    uploading = false;
                    stopSelf();
                }
            }
        }
    };

    /**
     * Registers receivers to listen for cancel requests and network
     * status updates.
     */
    protected void registerReceivers() {
        try {
            // Unregistering first stops a repeated call from registering the same receivers twice;
            // failures are only logged.
            unregisterReceivers();
            registerReceiver(cancelReceiver, new IntentFilter("com.obralix.filemanager.v2.RECEIVER_CANCEL_UPLOAD_FILE"));
            registerReceiver(updateReceiver, new IntentFilter("com.obralix.filemanager.v2.RECEIVER_UPDATE_UPLOAD_FILE"));
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * Unregisters all receivers.
     */
    protected void unregisterReceivers() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so each
        // call is guarded separately and errors are dropped. This lets the method run before
        // registration and again from sendResult.
        try {
            unregisterReceiver(cancelReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(updateReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Uploads the file at the current index of the path list
     */
    protected void uploadNextFile() {
        if (uploadFile.paths == null || uploadFile.paths.size() == 0)
            return;

        startTime = System.currentTimeMillis();
        lastPercent = 0;

        String path = uploadFile.paths.get(fileIndex);
        // Overwritten for each file so that the notification and the remote child name follow the
        // current path.
        uploadFile.file_name = FileNameUtils.getFileName(path);
        final File file = new File(path);

        try {
            new AsyncTask<Void, Integer, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // A file under 52428800 bytes (50 MiB) is read fully into memory and sent in
                    // one PUT as a child of itemId. A larger file goes through a chunked upload
                    // session.
                    if (file.length() < 52428800) {
                        // normal upload by put
                        oneDriveClient.getDrive().getItems(itemId).getChildren().byId(uploadFile.file_name).getContent().buildRequest().put(FileNameUtils.readFileBytes(path), createProgressCallback());
                    } else {
                        // file large ==> upload session
                        QueryOption option = new QueryOption("@name.conflictBehavior", "fail");
                        // The session asks the service to fail on a name conflict. The stream is
                        // sent in chunks of 320*1024*2 = 655360 bytes and closed by
                        // try-with-resources.
                        try (FileInputStream input = new FileInputStream(file)) {
                            // Create the upload task
                            oneDriveClient.getDrive().getItems(itemId).getChildren().byId(uploadFile.file_name).getCreateSession(new ChunkedUploadSessionDescriptor()).buildRequest().post().createUploadProvider(
                                    oneDriveClient,
                                    input,
                                    (int) file.length(),
                                    Item.class
                            ).upload(Collections.singletonList(option), createProgressCallback(), 320 * 1024 * 2, 5);
                        } catch (Exception e) {
                            // An error creating the session or opening the file is recorded and
                            // counted as a finished file, so the queue moves on.
                            error = e;
                            onFileFinished();
                        }

                    }
                    return null;
                }
            }.execute();

        } catch (Exception e) {
            // Covers failures while starting the task itself.
            AppLogger.logError(e);
            error = e;
            onFileFinished();
        }
    }

    /**
     * Each file gets a new callback. Success and failure both end in onFileFinished, so one of
     * them has to fire for each file for the queue to advance.
     */
    private IProgressCallback<Item> createProgressCallback() {
        return new IProgressCallback<Item>() {
            @Override
            public void success(Item item) {
                onItemUploaded(item);
            }

            public void onItemUploaded(Item item) {
                uploadedCount++;
                onFileFinished();
            }

            @Override
            public void failure(ClientException ex) {
                // The error is kept and the queue still advances to the next path.
                error = ex;
                onFileFinished();
            }

            @Override
            public void progress(long current, long max) {
                if (!cancelled) {
                    int percent;
                    // A max of 0 counts as complete. For current 3000000 and max 12000000, the
                    // long product 300000000 divided by max gives 25. Only a rise above
                    // lastPercent redraws the notification.
                    if (max == 0) percent = 100;
                    else percent = (int) (current * 100 / max);
                    if (percent > lastPercent) {
                        lastPercent = percent;
                        updateNotification(lastPercent);
                    }
                }
            }
        };
    }

    /**
     * Called once per file after success or failure. When fileIndex reaches the path count, the
     * run ends: unless cancelled, the waiting thread is released, and if every file succeeded (for
     * 3 paths, uploadedCount 3) the callback gets a success message. Otherwise the next file
     * starts, unless cancelled.
     */
    void onFileFinished() {
        fileIndex++;
        if (fileIndex == uploadFile.paths.size()) {
            // finish
            if (!cancelled) {
                uploading = false;
                if (uploadCallback != null && !cancelled) {
                    if (uploadedCount == uploadFile.paths.size()) {
                        uploadCallback.onUploadSuccess(getString(R.string.txt_upload_success));
                    }
                }
            }
        } else if (!cancelled) {
            // next
            uploadNextFile();
        }
    }

    private void updateNotification(int percent) {
        CloudNotifier.showProgress(context, notificationId, uploadFile, percent);
    }

    @Override
    public void onDestroy() {
        // The result is sent from onDestroy, so stopping through stopSelf and returning normally
        // from onHandleIntent both reach the receiver.
        sendResult();
        super.onDestroy();
    }

    /**
     * Sends results to the receiver that started the upload service.
     * Send result with error != null ==> failure, error == null ==> success
     */
    private void sendResult() {
        // The notification and receivers are removed before reporting.
        cancelNotification();
        unregisterReceivers();

        if (resultReceiver != null) {
            Bundle resultData = new Bundle();
            // Code 0 means success and 1 means failure. The failure bundle also holds the error
            // message, and both hold the upload object.
            int resultCode = 0;

            if (error != null) {
                // send error
                resultData.putString("MSG_UP_DOWN_CLOUD_ERROR", error.getMessage());
                resultCode = 1;
            }

            resultData.putSerializable("CLOUD_FILE_UPLOAD", uploadFile);

            resultReceiver.send(resultCode, resultData);
        }
    }

    private void onCancelRequested() {
        // cancelled stops later callbacks from starting another file, and clearing uploading
        // releases the worker thread.
        cancelled = true;
        fileBytes = null;
        // A cancel is reported as an error with the cancel label, so the receiver gets code 1.
        error = new RuntimeException(context.getString(R.string.lbl_cancel_download));
        uploading = false;
        stopSelf();
    }

    public void cancelNotification() {
        try {
            // Failures here are only logged so that sendResult still goes on.
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.cancel(notificationId);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }
}
