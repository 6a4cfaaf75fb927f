/*
 * Keeps running to watch for the screen turning off, and then marks the app as locked in the
 * preferences.
 */
package com.obralix.filemanager.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.utils.AppPreferences;

/**
 * The app lock's service: when the screen turns off, the app counts as locked again
 * (KEY_APP_IS_UNLOCKED false), so a set passcode is asked for on the way back.
 */
public class ServiceLockScreen extends Service {

  private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      AppPreferences.put(context, "KEY_APP_IS_UNLOCKED", false);
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();
    // Screen-off is only delivered to receivers registered in code, so it is registered here and
    // removed in onDestroy.
    registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Sticky, so the system recreates the service after killing it, and the receiver comes back
    // with it.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    unregisterReceiver(screenOffReceiver);
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
