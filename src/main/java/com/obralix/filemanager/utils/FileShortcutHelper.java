/*
 * Callers check canSetRingtone first. On Android 6 and later, if this app may not change system
 * settings, it sends the user to the system grant screen. setRingtone then replaces any
 * media-store row for the path with a new row flagged as a ringtone, points the default ringtone
 * at the inserted row and reports the outcome in a toast.
 */
package com.obralix.filemanager.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.controller.FileOperationDialogs;
import com.utils.AppLogger;
import com.utils.ToastUtils;

import java.io.File;

/**
 * Sets an audio file as the phone's ringtone.
 */
public class FileShortcutHelper {
  /**
   * From Android 6 on, changing the ringtone needs the "modify system settings" grant: without it
   * the settings screen opens (request code 1023) and the answer is false.
   */
  public static boolean canSetRingtone(Activity activity, String path) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
      activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
          Uri.parse("package:" + activity.getPackageName())), 1023);
      // False here means only that the settings screen has been opened; the caller must try again
      // once the activity receives the 1023 result.
      return false;
    }
    return true;
  }

  /**
   * Enters the file in the media store as a ringtone and makes it the default one.
   */
  public static void setRingtone(Activity activity, String path, FileOperationDialogs dialogs) {
    try {
      ContentValues values = new ContentValues();
      values.put(MediaStore.MediaColumns.DATA, path);
      values.put(MediaStore.MediaColumns.TITLE, new File(path).getName());
      values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
      Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
      ContentResolver resolver = activity.getContentResolver();
      // Deleting any row for the same path first keeps the insert from adding a second entry for
      // the file.
      resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
      // insert returns the URI of the new row, and that URI becomes the default ringtone.
      RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, resolver.insert(table, values));
      ToastUtils.show(activity, activity.getString(R.string.message_set_ringtone_success));
    } catch (Exception e) {
      AppLogger.logError(e);
      ToastUtils.show(activity, activity.getString(R.string.message_set_ringtone_failed));
    }
  }
}
