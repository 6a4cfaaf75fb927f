/*
 * Handles a wake-up broadcast by requesting the observer service's start actions through
 * startObserveService, below Android O only; from Android O the broadcast is just logged.
 */
package com.obralix.filemanager.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.utils.AppLogger;

public class WakeupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.debug("Wake up device");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ObserverService.startObserveService(context);
        }
    }
}
