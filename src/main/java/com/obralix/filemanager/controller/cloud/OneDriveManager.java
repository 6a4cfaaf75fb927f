/*
 * Manages OneDrive access for the cloud screens through the OneDrive SDK. authenticate runs an
 * interactive MSA login, builds an IOneDriveClient and stores it in clientRef, which is also
 * handed to CloudDownloadManager. Every file operation must first pass isReady, which needs both a
 * network and a stored client; the client is then given to a task for that operation, which
 * reports to the CloudController. Listings come from the Cache when requested and present. refresh
 * authenticates if needed and falls back to a delayed load of the current folder. After login,
 * loadAccountInfo reads the drive owner's name and reports a UserAccount to CloudActivity.
 */
package com.obralix.filemanager.controller.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.easy.filemanager.fileexplorer.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.utils.AppLogger;
import com.utils.ToastUtils;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.Drive;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.logger.LoggerLevel;
import com.obralix.filemanager.activities.cloud.CloudActionListener;
import com.obralix.filemanager.activities.cloud.CloudActivity;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.obralix.filemanager.controller.CloudDownloadManager;
import com.obralix.filemanager.controller.CloudActionHandler.SyncCallback;
import com.obralix.filemanager.controller.models.CloudFileDownload;
import com.obralix.filemanager.controller.models.CloudFileUpload;
import com.obralix.filemanager.controller.onedrive.DefaultCallback;
import com.obralix.filemanager.controller.onedrive.OneDriveCopyListItemsTask;
import com.obralix.filemanager.controller.onedrive.OneDriveCreateFolderTask;
import com.obralix.filemanager.controller.onedrive.OneDriveDeleteListItemsTask;
import com.obralix.filemanager.controller.onedrive.OneDriveListFilesTask;
import com.obralix.filemanager.controller.onedrive.OneDriveListFoldersTask;
import com.obralix.filemanager.controller.onedrive.OneDriveMoveListItemsTask;
import com.obralix.filemanager.controller.onedrive.OneDriveRenameItemTask;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.utils.StorageUtils;
import com.obralix.filemanager.e.cache.Cache;
import com.obralix.filemanager.e.delay.DelayedRunner;
import com.obralix.filemanager.models.UserAccount;
import com.obralix.filemanager.models.onedrive.FileOneDrive;
import com.obralix.filemanager.models.onedrive.OneDriveInformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class OneDriveManager {
    private CloudActivity cloudCallback;
    private CloudController listener;

    private Context context;
    /**
     * Holds folder listings keyed by folder id; loadFiles reads it when fromCache is true.
     */
    Cache localCache;
    /**
     * Holds the authenticated client, or null before login and after logout. The same reference
     * object is given to CloudDownloadManager, so every set here, including set(null) on logout,
     * changes the reference it was given.
     */
    private final AtomicReference<IOneDriveClient> clientRef = new AtomicReference<>();
    private OneDriveListFilesTask listTask;
    /**
     * Created only when refresh has to authenticate. Both refresh callbacks cancel it before
     * reloading.
     */
    private DelayedRunner loader;
    /**
     * Starts at "root" and is what refresh reloads. It changes only when loadFiles starts a
     * network listing for another folder.
     */
    private String currentFolderId = "root";

    /** Built when login runs, once context is set. */
    private ICallback<Void> loginCallback() {
        // On success, loadAccountInfo runs with the new client and reports the login. On failure,
        // DefaultCallback's own handling runs first, then the dialog closes and onLoginFailed is
        // reported.
        return new DefaultCallback<Void>(context) {
        @Override
        public void success(final Void result) {
            handleSuccess(result);
        }

        @Override
        public void failure(ClientException error) {
            super.failure(error);
            AppUtils.dismissProgressDialog();
            cloudCallback.onLoginFailed();
        }

        public void handleSuccess(final Void result) {
            loadAccountInfo();
            AppUtils.dismissProgressDialog();
        }
    };
    }

    public OneDriveManager(Context context, CloudActivity cloudCallback, CloudController fileListener, Cache localCache) {
        this.context = context;
        this.cloudCallback = cloudCallback;
        this.listener = fileListener;
        this.localCache = localCache;
    }

    private void loadAccountInfo() {
        // When no client is held, getClient returns null and the dereference below throws. login
        // relies on this to fall back to authentication.
        final IOneDriveClient client = getClient();
        final DefaultCallback<Drive> infoCallback = new DefaultCallback<Drive>(context) {
            @Override
            public void success(Drive drive) {
                handleDrive(drive);
            }

            @Override
            public void failure(ClientException error) {
                super.failure(error);
            }

            public void handleDrive(Drive drive) {
                try {
                    JsonObject rawObject = drive.getRawObject();
                    // Gson maps the drive's raw JSON onto OneDriveInformation; only the owner's
                    // user display name is used.
                    OneDriveInformation driveOneInfo = new Gson().fromJson(rawObject, OneDriveInformation.class);
                    // accountName is a field, so when owner or user is missing, a name from an
                    // earlier call is kept. Only a null or empty name falls back to the string
                    // resource.
                    if (driveOneInfo != null && driveOneInfo.owner != null && driveOneInfo.owner.user != null) {
                        accountName = driveOneInfo.owner.user.displayName;
                        AppLogger.debug("accountName: " + accountName);
                    }
                    if (accountName == null || accountName.isEmpty()) {
                        accountName = context.getString(R.string.txt_onedrive);
                    }
                    accessToken = client.getAuthenticator().getAccountInfo().getAccessToken().intern();
                    // The third UserAccount value is the enum name of the authenticator's account
                    // type.
                    UserAccount account = new UserAccount("ONE_DRIVE", accountName, client.getAuthenticator().getAccountInfo().getAccountType().name());
                    if (cloudCallback != null) {
                        cloudCallback.onLoginSuccess(account);
                    }
                } catch (Exception ex) {
                    AppLogger.logError(ex);
                }
            }
        };
        // The request runs asynchronously, and its result arrives in infoCallback.
        client.getDrive().buildRequest().get(infoCallback);
    }

    /**
     * With a client already held, account info loads directly and the dialog closes at once, since
     * the request is asynchronous. Without a client the call throws, and the catch starts
     * interactive authentication with loginCallback, which loads account info again on success.
     */
    public void login() {
        AppUtils.showProgressDialog(context, context.getString(R.string.lbl_please_wait));
        try {
            loadAccountInfo();
            AppUtils.dismissProgressDialog();
        } catch (Exception ex) {
            authenticate(loginCallback());
        }
    }

    /**
     * Does nothing when no client is held. On success it clears clientRef, so isReady fails until
     * authenticate runs again. callback may be null.
     */
    public void logout(final SyncCallback callback) {
        if (clientRef.get() != null) {
            AppUtils.showProgressDialog(context, context.getString(R.string.lbl_please_wait));
            clientRef.get().getAuthenticator().logout(new ICallback() {
                @Override
                public void success(Object result) {
                    handleSuccess((Void) result);
                }

                public void handleSuccess(final Void result) {
                    clientRef.set(null);
                    AppUtils.dismissProgressDialog();
                    if (callback != null)
                        callback.onSuccess();
                }

                @Override
                public void failure(ClientException error) {
                    AppUtils.dismissProgressDialog();
                    Toast.makeText(context, "Logout error " + error, Toast.LENGTH_LONG).show();
                    if (callback != null)
                        callback.onFailure();
                }
            });
        }
    }

    public String getLocalPath(FileOneDrive oneDriveFile) {
        return AppUtils.getCloudFilePath(context, "ONE_DRIVE", oneDriveFile.id, oneDriveFile.name);
    }

    public void loadFolders(String cloudFileId, CloudActionListener listener) {
        if (isReady()) {
            // Reports to the listener passed in, not to the CloudController field.
            OneDriveListFoldersTask listFoldersTask = new OneDriveListFoldersTask(context, getClient(), listener);
            listFoldersTask.getListFile(cloudFileId);
        }
    }

    /**
     * Asks for confirmation only when a local copy exists and no follow-up action is set. A
     * download with an action is queued again without asking. Declining the dialog queues nothing.
     */
    public void downloadFile(final FileOneDrive oneDriveFile, final String ACTION_WHEN_COMPLETE) {
        File fileCheck = new File(getLocalPath(oneDriveFile));
        if (fileCheck.exists() && "".equals(ACTION_WHEN_COMPLETE)) {
            AppUtils.showConfirmDialog(context, context.getString(R.string.lbl_confirm_download_file_exist), context.getString(R.string.txt_download), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    queueDownload(oneDriveFile, ACTION_WHEN_COMPLETE);
                }
            });
        } else {
            queueDownload(oneDriveFile, ACTION_WHEN_COMPLETE);
        }
    }

    public void createFolder(String parent_id, String folderName) {
        if (isReady()) {
            OneDriveCreateFolderTask createFolderTask = new OneDriveCreateFolderTask(context, getClient(), listener);
            createFolderTask.createFolder(parent_id, folderName);
        }
    }

    public void renameItem(String item_id, String newName) {
        if (isReady()) {
            OneDriveRenameItemTask renameItemTask = new OneDriveRenameItemTask(context, getClient(), listener);
            renameItemTask.renameItem(item_id, newName);
        }
    }

    public void deleteItems(List<FileOneDrive> files) {
        if (isReady()) {
            new OneDriveDeleteListItemsTask(context, getClient(), files, listener);
        }
    }

    public void copyItems(String folderId, List<FileOneDrive> items) {
        if (isReady()) {
            new OneDriveCopyListItemsTask(context, getClient(), folderId, items, listener);
        }
    }

    public void moveItems(String folderId, List<String> items) {
        if (isReady()) {
            new OneDriveMoveListItemsTask(context, getClient(), folderId, items, listener);
        }
    }

    /**
     * Queued only when isReady passes. The file is saved under the app's cloud path from
     * getLocalPath, and both the id and the url are passed on.
     */
    private void queueDownload(FileOneDrive oneDriveFile, String ACTION_WHEN_COMPLETE) {
        if (isReady()) {
            CloudFileDownload download = new CloudFileDownload();
            download.file_id = oneDriveFile.id;
            download.file_url = oneDriveFile.url;
            download.file_name = oneDriveFile.name;
            download.type = "ONE_DRIVE";
            download.local_path = getLocalPath(oneDriveFile);
            download.action_when_done = ACTION_WHEN_COMPLETE;
            CloudDownloadManager.enqueueDownload(context, download);
        }
    }

    /**
     * Groups all items under one wrapper download, whose listFiles CloudDownloadManager receives
     * as a single job. Each item goes to the public download folder. Example: base
     * "/sdcard/Download" with name "a/b" gives "/sdcard/Download/a_b".
     */
    public void queueDownloads(List<FileOneDrive> oneDriveFiles) {
        if (isReady()) {
            List<CloudFileDownload> listFiles = new ArrayList<>();
            for (FileOneDrive oneDriveFile : oneDriveFiles) {
                CloudFileDownload download = new CloudFileDownload();
                download.file_id = oneDriveFile.id;
                download.file_url = oneDriveFile.url;
                download.file_name = oneDriveFile.name;
                download.type = "ONE_DRIVE";
                String basePath = StorageUtils.getDownloadFolderPath(context);
                String fileName = toLocalFileName(oneDriveFile.name);
                download.local_path = basePath.endsWith("/") ? (basePath + fileName) : (basePath + "/" + fileName);
                download.action_when_done = "";
                listFiles.add(download);
            }
            CloudFileDownload download = new CloudFileDownload();
            download.type = "ONE_DRIVE";
            download.action_when_done = "";
            download.listFiles = listFiles;
            CloudDownloadManager.enqueueDownload(context, download);
        }
    }

    /**
     * Replaces "/" and "\\" with "_", then maps "." to "_" and ".." to "__", so the name stays a
     * single path segment. A null name returns null.
     */
    private static String toLocalFileName(String name) {
        if (name == null) {
            return null;
        }
        String fileName = name.replace('/', '_').replace('\\', '_');
        return ".".equals(fileName) || "..".equals(fileName) ? fileName.replace('.', '_') : fileName;
    }

    public void uploadFiles(String currentFolderId, List<String> filePaths) {
        if (isReady()) {
            CloudFileUpload fileUpload = new CloudFileUpload();
            // For OneDrive uploads, the target folder id goes in item_id.
            fileUpload.item_id = currentFolderId;
            fileUpload.paths = filePaths;
            fileUpload.type = "ONE_DRIVE";
            CloudDownloadManager.enqueueUpload(context, fileUpload);
        }
    }


    /**
     * Set by loadAccountInfo and kept across calls, which is why a name from an earlier call can
     * survive.
     */
    private String accountName, accessToken;

    /**
     * The network is checked first, so when offline only the network toast appears, even if no
     * client is held. Returns true only when both checks pass.
     */
    public boolean isReady() {
        boolean canRun = false;
        if (!AppUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, context.getString(R.string.txt_network_not_found));
        } else if (getClient() == null) {
            ToastUtils.show(context, context.getString(R.string.lbl_synchronize_failed));
        } else {
            canRun = true;
        }
        return canRun;
    }

    /* Refresh Account */
    public void refresh() {
        final DefaultCallback<Void> refreshCallback = new DefaultCallback<Void>(context) {
            @Override
            public void success(final Void result) {
                handleSuccess(result);
            }

            @Override
            public void failure(ClientException error) {
                // Failure takes the same path as success: cancel the fallback, close the dialog,
                // and reload whatever the cache or network can provide.
                loader.cancel();
                AppUtils.dismissProgressDialog();
                loadFiles(currentFolderId, true);
            }

            public void handleSuccess(final Void result) {
                loader.cancel();
                AppUtils.dismissProgressDialog();
                loadFiles(currentFolderId, true);
            }
        };

        try {
            if (!AppUtils.isNetworkAvailable(context)) {
                AppUtils.dismissProgressDialog();
                loadFiles(currentFolderId, true);
            } else if (getClient() == null) {
                // authenticate shows the dialog and starts login. The DelayedRunner is a fallback
                // that closes the dialog and reloads if neither callback cancels it first.
                authenticate(refreshCallback);
                loader = new DelayedRunner(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.dismissProgressDialog();
                        loadFiles(currentFolderId, true);
                    }
                });
                loader.schedule();
            } else {
                loadFiles(currentFolderId, true);
            }
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    /**
     * Returns false only when the cache is not used and isReady fails, which has already shown a
     * toast. The cached path passes null as the second argument to onOneDriveListed.
     */
    public boolean loadFiles(String cloudFileId, boolean fromCache) {
        boolean validate = true;
        AppLogger.logInfo("id:" + cloudFileId);
        if (fromCache && localCache.contains(cloudFileId)) {
            listener.onOneDriveListed(cloudFileId, null, fromCache, localCache.get(cloudFileId));
        } else if (!isReady()) {
            validate = false;
        } else {
            this.currentFolderId = cloudFileId;
            listTask = new OneDriveListFilesTask(context, getClient(), listener);
            listTask.getListFile(cloudFileId);
        }
        return validate;
    }

    public void cancelLoading() {
        // The dialog closes even when no listing task is running.
        AppUtils.dismissProgressDialog();
        if (listTask != null && listTask.isRunning()) {
            listTask.cancel();
        }
    }

    /**
     * The scopes ask for read/write access, the app folder and offline access. SDK logging is set
     * to Debug.
     */
    private IClientConfig createClientConfig() {
        // Create a new client config from your application id

        final IClientConfig config = DefaultClientConfig.createWithAuthenticator(new MSAAuthenticator() {
            @Override
            public String getClientId() {
                return "YOUR_ONEDRIVE_CLIENT_ID";
            }

            @Override
            public String[] getScopes() {
                return new String[]{"onedrive.readwrite", "onedrive.appfolder", "wl.offline_access"};
            }

        });
        config.getLogger().setLoggingLevel(LoggerLevel.Debug);
        return config;
    }

    /**
     * Synchronized together with authenticate; returns null until a login succeeds.
     */
    public synchronized IOneDriveClient getClient() {
        if (clientRef.get() == null)
            return null;
        return clientRef.get();
    }

    /**
     * Needs context to be an Activity, because loginAndBuildClient shows the login UI. This method
     * does not close the progress dialog; the callback passed in does.
     */
    public synchronized void authenticate(final ICallback<Void> callback) {
        AppUtils.showProgressDialog(context, context.getString(R.string.lbl_please_wait));
        final DefaultCallback<IOneDriveClient> clientCallback = new DefaultCallback<IOneDriveClient>(context) {
            @Override
            public void success(IOneDriveClient client) {
                handleClient(client);
            }

            public void handleClient(final IOneDriveClient client) {
                // The client is stored before the callback runs, so getClient and isReady already
                // see it inside callback.success.
                clientRef.set(client);
                CloudDownloadManager.getInstance().setClientReference(clientRef);
                if (context != null) {
                    // callback.success runs only while context is non-null. A failure is passed to
                    // callback unchanged.
                    callback.success(null);
                }
            }

            @Override
            public void failure(ClientException error) {
                callback.failure(error);
            }
        };

        new OneDriveClient.Builder()
                .fromConfig(createClientConfig())
                .loginAndBuildClient((Activity) context, clientCallback);
    }

}
