/*
 * Deletes one cloud provider's cached data in the background, then reports completion with a
 * toast. The provider string given to execute() is used twice: first to clear CacheManager's
 * entries for that provider, then to find and delete that provider's local cloud folder.
 */
package com.obralix.filemanager.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.easy.filemanager.fileexplorer.R;
import com.utils.AppLogger;
import com.utils.ToastUtils;
import com.obralix.filemanager.controller.fileoperation.FileOperations;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.e.cache.CacheManager;

import java.io.File;

/**
 * Clears the cache for the cloud type passed as the first argument. Calling execute() with no
 * argument throws on cloudTypes[0].
 */
public class ClearCacheTask extends AsyncTask<String, Void, Void> {

    private Context context;

    public ClearCacheTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... cloudTypes) {
        String cloudType = cloudTypes[0];
        AppLogger.logInfo("Start action clear cache :"+cloudType);
        // The cache entries are cleared before the folder is deleted, and this happens even when
        // the folder does not exist.
        CacheManager.clearCache(cloudType);
        String path = AppUtils.getCloudFolderPath(context, cloudType);
        File file = new File(path);
        // When the folder is missing, deletion is skipped and the task still ends normally.
        if (file.exists()) {
            FileOperations.deleteRecursively(file);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The success toast is always shown, because doInBackground reports no outcome to this
        // method.
        ToastUtils.show(context, context.getString(R.string.clear_cache_cloud_success));
    }

}
