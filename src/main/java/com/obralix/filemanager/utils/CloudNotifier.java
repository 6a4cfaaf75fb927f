/*
 * Posts or updates an ongoing upload-progress notification on a low-importance channel. Its Cancel
 * button sends a broadcast to the upload service. Calling showProgress again with the same
 * notification id replaces the earlier notification, so callers update the percentage by repeating
 * the call.
 */
package com.obralix.filemanager.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.controller.models.CloudFileUpload;

/**
 * The progress notification of a cloud upload; its cancel action broadcasts the upload
 * service's cancel request.
 */
public class CloudNotifier {
  private static final String CHANNEL = "cloud_upload";

  public static void showProgress(Context context, int notificationId, CloudFileUpload upload, int percent) {
    // Notification channels exist only from Android 8 on; creating the channel again with the same
    // id on every update does not add a second channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
          new NotificationChannel(CHANNEL, context.getString(R.string.txt_upload), NotificationManager.IMPORTANCE_LOW));
    }
    // Using the notification id as the request code gives each upload its own pending intent,
    // rather than all uploads sharing one.
    PendingIntent cancel = PendingIntent.getBroadcast(context, notificationId,
        new Intent("com.obralix.filemanager.v2.RECEIVER_CANCEL_UPLOAD_FILE"), PendingIntent.FLAG_IMMUTABLE);
    // The maximum of 100 means percent is read as 0 to 100. Ongoing keeps the user from swiping
    // the notification away while the upload runs.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
        .setSmallIcon(android.R.drawable.stat_sys_upload)
        .setContentTitle(upload.file_name)
        .setContentText(percent + "%")
        .setProgress(100, percent, false)
        .setOngoing(true)
        .addAction(0, context.getString(R.string.cancel), cancel);
    NotificationManagerCompat.from(context).notify(notificationId, builder.build());
  }
}
