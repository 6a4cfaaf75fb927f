/*
 * Starts storage loading for StorageActivity. resume first pushes the cached StoreObject, then
 * shows the progress bar and launches a StorageLoadTask, while refresh skips the cache and only
 * rescans.
 */
package com.obralix.filemanager.activities.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.obralix.filemanager.activities.base.BasePresenter;
import com.obralix.filemanager.data.cache.StoreObjectCache;
import com.obralix.filemanager.models.StoreObject;

public class StoragePresenter extends BasePresenter<StorageView> {
    private Context context;
    private StorageCallback listener;

    public StoragePresenter(Context context, StorageCallback listener) {
        super(null);
        this.context = context;
        this.listener = listener;
    }

    public void resume() {
        StoreObject databaseObj = StoreObjectCache.load(context, "PREF_NAME_STORE");
        // Show the cached values first so the screen is not blank
        listener.onStoreLoaded(databaseObj);
        listener.showLoading();
        // Then scan the storage in the background
        StorageLoadTask storageLoadTask = new StorageLoadTask(context, listener);
        // THREAD_POOL_EXECUTOR lets the scan run in parallel with other AsyncTasks; earlier tasks
        // are not cancelled, so repeated resumes can have several scans finishing one after
        // another.
        storageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void refresh() {
        listener.showLoading();
        // Scan the storage in the background
        StorageLoadTask storageLoadTask = new StorageLoadTask(context, listener);
        storageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
