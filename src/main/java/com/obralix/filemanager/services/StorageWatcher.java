/*
 * While started on MainActivity, relays storage mount and removal broadcasts as the app's list
 * refresh broadcast.
 */
package com.obralix.filemanager.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obralix.filemanager.activities.main.MainActivity;

/**
 * While started, a storage volume mounted or removed reloads the open file list (broadcast
 * REFRESH_DATA_FRAGMENT).
 */
public class StorageWatcher extends BroadcastReceiver {
  private final MainActivity activity;

  public StorageWatcher(MainActivity activity) {
    this.activity = activity;
  }

  public void start() {
    IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
    filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
    filter.addAction(Intent.ACTION_MEDIA_REMOVED);
    // Media broadcasts carry a file: Uri, so without this scheme the filter would match none of
    // them.
    filter.addDataScheme("file");
    activity.registerReceiver(this, filter);
  }

  public void stop() {
    // Must follow start; unregistering a receiver that isn't registered throws.
    activity.unregisterReceiver(this);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    activity.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
  }
}
