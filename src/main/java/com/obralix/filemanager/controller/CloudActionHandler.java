/*
 * Routes login, logout, activity-result and resume events for four cloud providers to per-provider
 * controllers, choosing one by a type string such as "GOOGLE_DRIVE", "DROPBOX", "ONE_DRIVE" or
 * "BOX". The constructor starts a background task that builds all four controllers while a
 * blocking progress dialog is shown. Calls that dereference a controller therefore expect that
 * task to have finished. Logout always clears the provider's cache first. For "ONE_DRIVE" with no
 * client yet, logout authenticates first and then logs out through a wrapped callback.
 */
package com.obralix.filemanager.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.easy.filemanager.fileexplorer.R;
import com.utils.AppLogger;
import com.utils.ToastUtils;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.obralix.filemanager.activities.cloud.CloudActivity;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.obralix.filemanager.controller.cloud.BoxCloudController;
import com.obralix.filemanager.controller.cloud.DropboxCloudController;
import com.obralix.filemanager.controller.cloud.GoogleDriveManager;
import com.obralix.filemanager.controller.cloud.OneDriveManager;
import com.obralix.filemanager.controller.onedrive.DefaultCallback;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.e.cache.CacheManager;

public class CloudActionHandler implements CloudActions {

    /**
     * Passed through to the "ONE_DRIVE" and "BOX" logout calls; the other providers' logout paths
     * do not receive it.
     */
    public interface SyncCallback {
        void onSuccess();
        void onFailure();
    }

    private Context context;
    private CloudActivity cloudActivity;
    private CloudController cloudSession;
    private ProgressDialog progressDialog;

    private GoogleDriveManager googleDriveHandler;
    private DropboxCloudController dropboxHandler;
    private OneDriveManager oneDriveHandler;
    private BoxCloudController boxHandler;

    /**
     * Returns before the controllers exist, because initHandlers only starts an asynchronous task.
     */
    public CloudActionHandler(Context context, CloudActivity cloudActivity, CloudController cloudSession) {
        this.context = context;
        this.cloudActivity = cloudActivity;
        this.cloudSession = cloudSession;
        initHandlers();
    }

    private void initHandlers() {
        // Runs on the thread-pool executor, so it does not wait behind other AsyncTasks queued on
        // the default serial executor.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog cannot be cancelled, so the user cannot trigger cloud actions until
                // onPostExecute hides it.
                showProgress(context.getString(R.string.lbl_please_wait));
            }

            @Override
            protected Void doInBackground(Void... voids) {

                // Assigned on a worker thread, so these four fields are null until this method
                // returns.
                googleDriveHandler = new GoogleDriveManager(context, cloudActivity, cloudSession, null);
                dropboxHandler = new DropboxCloudController(context, cloudActivity, cloudSession, null);
                oneDriveHandler = new OneDriveManager(context, cloudActivity, cloudSession, null);
                boxHandler = new BoxCloudController(context, cloudActivity, cloudSession, null);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                hideProgress();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void login(String cloudType) {
        // With no network, only a toast is shown and no provider is contacted.
        if(!AppUtils.isNetworkAvailable(context)){
            ToastUtils.show(context, context.getString(R.string.txt_network_not_found));
        }else{
            // Each type is tested separately; an unknown string does nothing, and a null cloudType
            // throws on equals.
            if (cloudType.equals("GOOGLE_DRIVE")) {
                googleDriveHandler.signIn();
            }
            if (cloudType.equals("DROPBOX")) {
                AppLogger.logInfo("");
                dropboxHandler.startOAuth();
            }
            if (cloudType.equals("ONE_DRIVE")) {
                oneDriveHandler.login();
            }
            if (cloudType.equals("BOX")) {
                boxHandler.authenticate();
            }
        }
    }

    @Override
    public void onActivityResult(String cloudType, Intent data) {
        // Only "GOOGLE_DRIVE" results are forwarded; results for every other type are ignored.
        if (cloudType.equals("GOOGLE_DRIVE")) {
            googleDriveHandler.handleAccountResult(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1010 is handled. The null check covers a permission result that
        // arrives before the background initialisation has assigned the controller.
        if (requestCode == 1010 && googleDriveHandler != null) {
            googleDriveHandler.chooseAccount();
        }
    }

    @Override
    public void logout(String cloudType, SyncCallback callback) {
        // The cache is cleared unconditionally, before and regardless of the provider's own
        // logout.
        CacheManager.clearCache(cloudType);
        if (cloudType.equals("GOOGLE_DRIVE")) {
            googleDriveHandler.clearAccount();
        }
        if (cloudType.equals("DROPBOX")) {
            AppLogger.logInfo("");
            dropboxHandler.revokeAccess();
        }
        if (cloudType.equals("ONE_DRIVE")) {
            // Without a client, authenticate first and log out once that succeeds
            if(oneDriveHandler.getClient() == null){
                oneDriveHandler.authenticate(createSyncCallback(callback));
            }else{
                oneDriveHandler.logout(callback);
            }
        }
        if (cloudType.equals("BOX")) {
            boxHandler.logout(callback);
        }
    }

    @Override
    public void onResume() {
        AppLogger.logInfo("");
        if (dropboxHandler != null) {
            dropboxHandler.fetchAccount();
        }
    }

    /**
     * Wraps the caller's callback so that a successful "ONE_DRIVE" authentication leads straight
     * into logout with the original callback. On failure, only a toast is shown, and the original
     * callback is not notified.
     */
    private ICallback<Void> createSyncCallback(CloudActionHandler.SyncCallback callback) {
        return new DefaultCallback(context) {

            @Override
            public void success(Object result) {
                // The result is cast to Void, so it can only be null here.
                onSyncDone((Void) result);
            }

            @Override
            public void failure(ClientException ex) {
                super.failure(ex);
                AppUtils.dismissProgressDialog();
                ToastUtils.show(context, context.getString(R.string.lbl_synchronize_failed));
            }

            public void onSyncDone(Void rs) {
                AppUtils.dismissProgressDialog();
                oneDriveHandler.logout(callback);
            }
        };
    }

    private void showProgress(String message) {
        // A new dialog is created only when none is currently showing. A dialog reference that was
        // already dismissed is replaced.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The field is cleared so that the next showProgress builds a fresh dialog instead of
            // reusing a dismissed one.
            progressDialog = null;
        }
    }

}
