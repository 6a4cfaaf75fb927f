/*
 * Turns the transfer service's broadcasts into dialogs on one activity and a list reload on one
 * fragment. register and unregister must be paired around the time the activity is shown. The
 * helper keeps at most one waiting dialog, replacing or closing it as each broadcast arrives.
 */
package com.obralix.filemanager.sendanywhere;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.filelist.FileListFragment;
import com.utils.ToastUtils;

/**
 * The file list's side of {@link SendAnyWhereService}: while registered it shows the waiting
 * dialog on send_start, the key dialog (Share, Copy, Cancel) on send_key, closes the waiting
 * dialog on send_cancel and reloads the list, if any (the search has none), on receive_success.
 */
public class SendAnywhereHelper extends BroadcastReceiver {

  private final Activity activity;
  private final FileListFragment fragment;
  private AlertDialog loadingDialog;

  public SendAnywhereHelper(Activity activity, FileListFragment fragment) {
    this.activity = activity;
    this.fragment = fragment;
  }

  public void register() {
    IntentFilter filter = new IntentFilter("receive_success");
    filter.addAction("send_key");
    filter.addAction("send_start");
    filter.addAction("send_cancel");
    // The filter names exactly the four actions handled below.
    activity.registerReceiver(this, filter);
  }

  public void unregister() {
    // Must follow register; unregistering a receiver that isn't registered throws
    // IllegalArgumentException.
    activity.unregisterReceiver(this);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    switch (intent.getAction()) {
      case "send_key":
        // The waiting dialog gives way to the key dialog.
        dismissLoading();
        final String key = intent.getStringExtra("send_key");
        // The shared text is the whole message, label and key together, while Copy puts only the
        // key on the clipboard.
        final String message = activity.getString(R.string.message_sendanywhere_key) + key;
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
            .setPositiveButton(R.string.button_share_key, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, message);
                activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.button_share_key)));
              }
            }).setNeutralButton(R.string.button_copy_key, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                ToastUtils.copyToClipboard(activity, key);
                ToastUtils.show(activity, activity.getString(R.string.msg_clipboard));
              }
            }).setNegativeButton(R.string.cancel, null).show();
        break;
      case "send_start":
        // Any earlier waiting dialog is closed first so that only one is shown.
        dismissLoading();
        // The Background button has no listener, so it only closes the dialog while the transfer
        // carries on in the service.
        loadingDialog = new AlertDialog.Builder(activity).setMessage(R.string.message_generating_key)
            .setPositiveButton(R.string.button_background, null).show();
        break;
      case "send_cancel":
        dismissLoading();
        break;
      case "receive_success":
        // A null fragment means there is no list to reload.
        if (fragment != null) {
          fragment.reloadList(true);
        }
        break;
    }
  }

  private void dismissLoading() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
    // Cleared either way, so the field never points at a closed dialog.
    loadingDialog = null;
  }
}
