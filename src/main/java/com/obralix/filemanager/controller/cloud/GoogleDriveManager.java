/*
 * Connects the app's cloud screens to Google Drive by building one OAuth2 GoogleAccountCredential
 * and passing it to a separate background task for each file operation, with every task reporting
 * to the CloudController given at construction. Sign-in depends on the account name saved in
 * preferences under GOOGLE_ACCOUNT_NAME: a saved name is reused, and an empty one opens the
 * account chooser. Listing tries the Cache first and otherwise needs a network. The last listing
 * task is kept so it can be cancelled. Downloads and uploads are not run here; they are packaged
 * as CloudFileDownload or CloudFileUpload records and queued with CloudDownloadManager.
 */
package com.obralix.filemanager.controller.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.easy.filemanager.fileexplorer.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.model.File;
import com.utils.AppLogger;
import com.utils.AppPreferences;
import com.utils.ToastUtils;
import com.obralix.filemanager.activities.cloud.CloudActionListener;
import com.obralix.filemanager.activities.cloud.CloudActivity;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.obralix.filemanager.controller.CloudDownloadManager;
import com.obralix.filemanager.controller.googledrive.DriveCopyListItemsTask;
import com.obralix.filemanager.controller.googledrive.DriveCreateFolderTask;
import com.obralix.filemanager.controller.googledrive.DriveDeleteListItemsTask;
import com.obralix.filemanager.controller.googledrive.DriveListFilesTask;
import com.obralix.filemanager.controller.googledrive.DriveLoadFolderTask;
import com.obralix.filemanager.controller.googledrive.DriveMoveListItemsTask;
import com.obralix.filemanager.controller.googledrive.DriveRenameItemTask;
import com.obralix.filemanager.controller.models.CloudFileDownload;
import com.obralix.filemanager.controller.models.CloudFileUpload;
import com.obralix.filemanager.utils.FeatureSettings;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.utils.StorageUtils;
import com.obralix.filemanager.e.cache.Cache;
import com.obralix.filemanager.models.UserAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sign-in and all Drive calls go through the credential, not a connected GoogleApiClient. The
 * connection callbacks below therefore do nothing beyond logging a failure.
 */
public class GoogleDriveManager implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * initCredential creates this once, and the same object goes to every Drive task. Setting or
     * clearing its account name changes the account used by every task started afterwards. If
     * creation throws, the error is logged and the field stays null.
     */
    private GoogleAccountCredential credential;
    /**
     * Both scopes are requested together when the credential is built: full Drive access plus
     * read-only metadata.
     */
    public final static String[] SCOPES = {
            "https://www.googleapis.com/auth/drive", // Drive access
            "https://www.googleapis.com/auth/drive.metadata.readonly"
    };
    /**
     * Only a network listing updates this; a listing served from the cache leaves it unchanged.
     */
    private String currentFolderId = "";
    /**
     * Set to true when a network listing starts and back to false when that task delivers its
     * results through onFilesLoaded.
     */
    private boolean loading = false;
    private CloudController fileListener;
    private Cache localCache;
    private Context context;
    private CloudActivity cloudCallback;
    /**
     * Only the most recent listing task is kept, and it is the one cancelLoading acts on. The
     * other operation tasks are started and not tracked.
     */
    private DriveListFilesTask listTask;

    public GoogleDriveManager(Context context, CloudActivity cloudCallback, CloudController fileListener, Cache localCache) {
        this.context = context;
        this.cloudCallback = cloudCallback;
        this.fileListener = fileListener;
        // initCredential needs context, so it has to run after context is assigned.
        initCredential();
        this.localCache = localCache;
    }

    public void initCredential() {
        try {
            // The ExponentialBackOff controls retries, with growing waits, when the credential
            // fetches tokens.
            credential = GoogleAccountCredential.usingOAuth2(
                    context, Arrays.asList(SCOPES))
                    .setBackOff(new ExponentialBackOff());

        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    public void signIn() {
        chooseAccount();
    }

    /**
     * Reads the chosen account from the "authAccount" extra of a result intent. It saves the name
     * so chooseAccount can reuse it later, binds it to the credential, and then runs the Play
     * services and network checks. A null intent does nothing.
     */
    public void handleAccountResult(Intent intent) {
        try {
            if (intent != null) {
                String accountName = intent.getStringExtra("authAccount");
                if (accountName != null && !accountName.isEmpty()) {
                    AppPreferences.put(context, "GOOGLE_ACCOUNT_NAME", accountName);
                    credential.setSelectedAccountName(accountName);
                    verifyAccount();
                }
                if (cloudCallback != null) {
                    UserAccount account = new UserAccount("GOOGLE_DRIVE", "Google Drive", accountName);
                    cloudCallback.onLoginSuccess(account);
                }
            }
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    /**
     * The checks run in order and stop at the first problem: missing Play services shows an error
     * dialog, no selected account reopens the chooser, and no network shows a toast. If every
     * check passes, nothing happens.
     */
    private void verifyAccount() {
        if (!isPlayServicesAvailable()) {
            showPlayServicesError();
        } else if (credential.getSelectedAccountName() == null) {
            chooseAccount();
        } else if (!AppUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, context.getString(R.string.txt_network_not_found));
        }
    }

    /**
     * Returns false only when the cache is not used and there is no network. True means either the
     * cache answered at once through onDriveListed, or a task was started. Example: fromCache true
     * with the id already cached calls the listener immediately, starts no task and leaves
     * currentFolderId unchanged.
     */
    public boolean loadFiles(String cloudFileId, String pageToken, boolean fromCache) {
        boolean validate = true;
        if (fromCache && localCache.contains(cloudFileId)) {
            fileListener.onDriveListed(cloudFileId, fromCache, localCache.get(cloudFileId));
        } else if (!AppUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, context.getString(R.string.txt_network_not_found));
            validate = false;
        } else {
            this.currentFolderId = cloudFileId;
            this.loading = true;
            // The anonymous subclass sends the task's output to onFilesLoaded, so the base listing
            // handling runs before loading is cleared.
            listTask = new DriveListFilesTask(context, cloudFileId, credential, fileListener) {
                @Override
                protected void onPostExecute(Object output) {
                    onFilesLoaded((List<File>) output);
                }

                @Override
                protected void onFilesLoaded(List<File> files) {
                    super.onFilesLoaded(files);
                    GoogleDriveManager.this.loading = false;
                }
            };
            listTask.setShowLoading(true);
            // pageToken is the task's only execute argument, and it chooses which page of the
            // folder is fetched.
            listTask.execute(pageToken);
        }
        return validate;
    }

    public void loadFolder(String currentFolderId, CloudActionListener listener) {
        new DriveLoadFolderTask(context, currentFolderId, credential, listener).execute();
    }

    public void createFolder(String currentFolderId, String folderName) {
        new DriveCreateFolderTask(context, currentFolderId, credential, fileListener).execute(folderName);
    }

    public void copyItems(String folderId, List<String> items) {
        new DriveCopyListItemsTask(context, folderId, items, credential, fileListener).execute();
    }

    public void moveItems(String folderId, List<File> files) {
        new DriveMoveListItemsTask(context, folderId, files, credential, fileListener).execute();
    }

    public void deleteItems(List<File> files) {
        new DriveDeleteListItemsTask(context, files, credential, fileListener).execute();
    }

    public void renameItem(String itemId, String newName) {
        new DriveRenameItemTask(context, itemId, newName, credential, fileListener).execute();
    }

    /**
     * Only the listing task can be cancelled, and only while isRunning reports true.
     */
    public void cancelLoading() {
        if (listTask != null && listTask.isRunning()) {
            listTask.cancel(true);
        }
    }

    /**
     * Without account permission from FeatureSettings, this only requests that permission. With a
     * saved name, it reuses the name and reports login success without showing the chooser.
     * Otherwise it opens the credential's chooser with request code 1000, which requires context
     * to be an Activity.
     */
    public void chooseAccount() {
        if (FeatureSettings.getInstance().canUseAccounts(context)) {
            String accountName = AppPreferences.get(context, "GOOGLE_ACCOUNT_NAME", "");
            if (!accountName.isEmpty()) {
                credential.setSelectedAccountName(accountName);
                if (cloudCallback != null) {
                    UserAccount account = new UserAccount("GOOGLE_DRIVE", accountName, accountName);
                    cloudCallback.onLoginSuccess(account);
                }
                verifyAccount();
            } else {
                ((Activity) context).startActivityForResult(credential.newChooseAccountIntent(), 1000);
            }
        } else {
            FeatureSettings.getInstance().requestAccountPermission(context);
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available; any other status counts as unavailable.
     */
    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(context);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    private void showPlayServicesError() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(context);
        // A status the user cannot resolve shows no dialog, so verifyAccount then ends without any
        // message.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showErrorDialog(connectionStatusCode);
        }
    }

    private void showErrorDialog(int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Activity activity = (Activity) context;
        // Request code 1006 tags the resolution result returned to the hosting Activity.
        Dialog dialog = apiAvailability.getErrorDialog(
                activity, connectionStatusCode, 1006);
        dialog.show();
    }

    /**
     * Stores an empty string rather than removing the key, because chooseAccount treats an empty
     * name as no saved account and opens the chooser on the next sign-in.
     */
    public void clearAccount() {
        AppPreferences.put(context, "GOOGLE_ACCOUNT_NAME", "");
        credential.setSelectedAccountName(null);
    }

    public void downloadFile(File file, String actionWhenDone) {
        queueDownload(file, actionWhenDone);
    }

    /**
     * Single downloads are saved here, keyed by service, Drive id and name. Batch downloads use
     * getDownloadPath instead.
     */
    public String getLocalPath(File file) {
        return AppUtils.getCloudFilePath(context, "GOOGLE_DRIVE", file.getId(), file.getName());
    }

    /**
     * Joins the public download folder and the sanitized name, adding a slash only when the base
     * lacks one. Example: "/storage/Download" with "a/b.txt" gives "/storage/Download/a_b.txt".
     */
    public String getDownloadPath(File file) {
        String basePath = StorageUtils.getDownloadFolderPath(context);
        String fileName = toLocalFileName(file.getName());
        return basePath.endsWith("/") ? (basePath + fileName) : (basePath + "/" + fileName);
    }

    /**
     * Keeps the result a single path segment that is neither "." nor "..". Example: "x\\y" becomes
     * "x_y", "." becomes "_", ".." becomes "__", and "..." stays unchanged. A null name returns
     * null.
     */
    private static String toLocalFileName(String name) {
        if (name == null) {
            return null;
        }
        String fileName = name.replace('/', '_').replace('\\', '_');
        return ".".equals(fileName) || "..".equals(fileName) ? fileName.replace('.', '_') : fileName;
    }

    /**
     * Nothing is queued while offline; the user only sees a toast.
     */
    private void queueDownload(File driveFile, String actionWhenDone) {
        if (AppUtils.isNetworkAvailable(context)) {
            CloudFileDownload download = new CloudFileDownload();
            download.file_id = driveFile.getId();
            download.local_path = getLocalPath(driveFile);
            download.file_name = driveFile.getName();
            download.mime_type = driveFile.getMimeType();
            download.type = "GOOGLE_DRIVE";
            download.action_when_done = actionWhenDone;
            CloudDownloadManager.enqueueDownload(context, download);
        } else {
            ToastUtils.show(context, context.getString(R.string.txt_network_not_found));
        }
    }

    /**
     * Wraps every item in one CloudFileDownload whose listFiles holds them, so
     * CloudDownloadManager receives a single job. The wrapper carries only the type and an empty
     * action. An empty list still queues a wrapper.
     */
    public void queueDownloads(List<File> files) {
        if (AppUtils.isNetworkAvailable(context)) {
            List<CloudFileDownload> listFiles = new ArrayList<CloudFileDownload>();
            for (File driveFile : files) {
                CloudFileDownload download = new CloudFileDownload();
                download.file_id = driveFile.getId();
                download.local_path = getDownloadPath(driveFile);
                download.file_name = driveFile.getName();
                download.mime_type = driveFile.getMimeType();
                download.type = "GOOGLE_DRIVE";
                download.action_when_done = "";
                listFiles.add(download);
            }
            CloudFileDownload download = new CloudFileDownload();
            download.type = "GOOGLE_DRIVE";
            download.action_when_done = "";
            download.listFiles = listFiles;

            CloudDownloadManager.enqueueDownload(context, download);
        } else {
            ToastUtils.show(context, context.getString(R.string.txt_network_not_found));
        }
    }

    public void uploadFiles(String currentFolderId, List<String> filePaths) {
        if (AppUtils.isNetworkAvailable(context)) {
            CloudFileUpload upload = new CloudFileUpload();
            // For Drive uploads, the target parent goes in folder_id.
            upload.folder_id = currentFolderId;
            upload.paths = filePaths;
            upload.type = "GOOGLE_DRIVE";
            CloudDownloadManager.enqueueUpload(context, upload);
        } else {
            ToastUtils.show(context, context.getString(R.string.txt_network_not_found));
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The failure is only logged at debug level; there is no retry or resolution.
        AppLogger.debug(connectionResult.getErrorMessage());
    }

}
