/*
 * Shows one progress notification for file operations. start builds it, updateProgress updates it
 * in place, and stop removes it. The builder is static and shared, so start must be called before
 * updateProgress, and only one operation's notification exists at a time under one id.
 */
package com.obralix.filemanager.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.easy.filemanager.fileexplorer.R;

/**
 * The progress notification of the running file operation. Kinds: 1 copy, 2 move, 3 compress,
 * 4 extract, 5 delete; copy and move can be cancelled from it. Started from a service, it keeps
 * that service in the foreground while it shows.
 */
public class FileServiceNotifier {
  private static final int NOTIFICATION_ID = 1201;
  private static final String CHANNEL_ID = "file_operations";
  /**
   * Index 0 is unused so that kind indexes the array directly, e.g. kind 5 gives the delete title.
   */
  private static final int[] TITLES = {0, R.string.lbl_copy, R.string.lbl_move, R.string.lbl_compress,
      R.string.btn_extract_file, R.string.menu_file_delete};
  private static NotificationCompat.Builder builder;

  public static void start(Context context, int kind) {
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Notification channels exist from Android O on; creating the same id again still leaves a
      // single channel.
      manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
          context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
    }
    builder = new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(R.drawable.ic_file_operation)
        .setContentTitle(context.getString(TITLES[kind])).setOngoing(true).setOnlyAlertOnce(true)
        .setProgress(100, 0, false);
    // Only copy (1) and move (2) get a Cancel button, which sends ACTION_CANCEL to
    // ActionWithFileService.
    if (kind <= 2) {
      Intent cancel = new Intent(context, ActionWithFileService.class).setAction(ActionWithFileService.ACTION_CANCEL);
      builder.addAction(0, context.getString(R.string.cancel), PendingIntent.getService(context, 0, cancel, 0));
    }
    // From a service the notification also puts that service in the foreground; from any other
    // context it is only posted.
    if (context instanceof Service) {
      ((Service) context).startForeground(NOTIFICATION_ID, builder.build());
    } else {
      manager.notify(NOTIFICATION_ID, builder.build());
    }
  }

  public static void updateProgress(Context context, long percent, String currentName) {
    // Percent is capped at 100, e.g. 130 shows as full.
    builder.setProgress(100, (int) Math.min(percent, 100), false).setContentText(currentName);
    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
  }

  public static void stop(Context context) {
    // stopForeground(true) also removes the notification, and cancel covers callers that are not
    // services.
    if (context instanceof Service) {
      ((Service) context).stopForeground(true);
    }
    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
  }
}
