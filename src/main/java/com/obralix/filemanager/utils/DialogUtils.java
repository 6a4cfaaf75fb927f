/*
 * Two AlertDialog helpers that show at once over the given activity: one with a confirm and a
 * cancel button, and a notice with a single button.
 */
package com.obralix.filemanager.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.easy.filemanager.fileexplorer.R;

/**
 * Plain message dialogs of the passcode screens.
 */
public class DialogUtils {
  /**
   * The message with OK, which runs onConfirm, and Cancel, which only closes it.
   */
  public static void showMessageDialog(Activity activity, int messageRes, DialogInterface.OnClickListener onConfirm) {
    new AlertDialog.Builder(activity).setMessage(messageRes).setPositiveButton(R.string.ok, onConfirm)
        .setNegativeButton(R.string.cancel, null).show();
  }

  /**
   * Tells the user that no recovery e-mail is set, so no reset code can be sent.
   */
  public static void showEmailNotSetDialog(Activity activity) {
    // The only button has no listener, so it just closes the notice.
    new AlertDialog.Builder(activity).setMessage(R.string.there_is_no_security_mail)
        .setPositiveButton(R.string.ok, null).show();
  }
}
