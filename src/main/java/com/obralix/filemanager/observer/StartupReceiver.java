/*
 * On any broadcast it receives, below Android O only, requests the observer service's start
 * actions through startObserveService; on newer versions it only logs.
 */
package com.obralix.filemanager.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.utils.AppLogger;

public class StartupReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.logInfo("");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ObserverService.startObserveService(context);
        }
    }
}
