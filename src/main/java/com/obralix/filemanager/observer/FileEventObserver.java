/*
 * Watches one path and turns its file system events into intents for ObserverService. A finished
 * write or a new entry sends the add-path action with the full child path and the event code.
 * Deletion of the watched path itself sends the remove-path action with only that path. Events are
 * masked with ALL_EVENTS first, so flag bits outside that mask do not stop a case from matching.
 */
package com.obralix.filemanager.observer;

import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;

import com.utils.AppLogger;

public class FileEventObserver extends FileObserver {
    String watchPath;
    Context context;

    public FileEventObserver(Context context, String path) {
        super(path);
        watchPath = path;
        this.context = context;
    }

    @Override
    public void onEvent(int event, String file) {
        Intent i = new Intent(context.getApplicationContext(), ObserverService.class);
        // Any event other than these three is ignored, and no service is started for it.
        switch (event & FileObserver.ALL_EVENTS) {
            case FileObserver.CLOSE_WRITE:
                AppLogger.logInfo("Observe Event : " + event + "\nPath : " + file);
                i.setAction("com.obralix.filemanager.add_path");
                // The child path is the watched path plus "/" plus the reported name, so watchPath
                // "/sdcard/Download" and file "a.txt" give "/sdcard/Download/a.txt".
                i.putExtra("path", watchPath + "/" + file);
                i.putExtra("action_event", FileObserver.CLOSE_WRITE);
                context.startService(i);
                break;
            case FileObserver.CREATE:
                AppLogger.logInfo("Observe Event : " + event + "\nPath : " + file);
                i.setAction("com.obralix.filemanager.add_path");
                i.putExtra("path", watchPath + "/" + file);
                i.putExtra("action_event", FileObserver.CREATE);
                context.startService(i);
                break;
            case FileObserver.DELETE_SELF:
                i.setAction("com.obralix.filemanager.remove_path");
                // For DELETE_SELF the deleted entry is the watched path, so the watched path is
                // sent rather than a child name.
                i.putExtra("path", watchPath);
                context.startService(i);
                break;
        }

    }
}
