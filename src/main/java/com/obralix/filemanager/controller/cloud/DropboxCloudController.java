/*
 * Wraps the Dropbox SDK for the cloud screens. startOAuth launches Dropbox's OAuth flow.
 * fetchAccount then runs once after that flow, calling restoreSession to store the token and user
 * id in AppPreferences and to build the shared client in DropboxClientHolder, before loading the
 * account to report a login. Every file operation runs a Dropbox task against
 * DropboxClientHolder's current client. Results reach fileListener, mostly as a list refresh, and
 * listings can come from the Cache keyed by folder path. Downloads and uploads are queued as
 * models on CloudDownloadManager rather than run here.
 */
package com.obralix.filemanager.controller.cloud;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.users.FullAccount;
import com.easy.filemanager.fileexplorer.R;
import com.utils.AppLogger;
import com.utils.AppPreferences;
import com.utils.ToastUtils;
import com.obralix.filemanager.AppConfig;
import com.obralix.filemanager.activities.cloud.CloudActionListener;
import com.obralix.filemanager.activities.cloud.CloudActivity;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.obralix.filemanager.controller.CloudDownloadManager;
import com.obralix.filemanager.controller.dropbox.DropboxAccountTask;
import com.obralix.filemanager.controller.dropbox.DropboxClientHolder;
import com.obralix.filemanager.controller.dropbox.DropboxCopyTask;
import com.obralix.filemanager.controller.dropbox.DropboxCreateFolderTask;
import com.obralix.filemanager.controller.dropbox.DropboxDeleteTask;
import com.obralix.filemanager.controller.dropbox.DropboxListFolderTask;
import com.obralix.filemanager.controller.dropbox.DropboxMoveTask;
import com.obralix.filemanager.controller.dropbox.DropboxRenameTask;
import com.obralix.filemanager.controller.dropbox.DropboxSearchTask;
import com.obralix.filemanager.controller.dropbox.DropboxSessionHelper;
import com.obralix.filemanager.controller.models.CloudFileDownload;
import com.obralix.filemanager.controller.models.CloudFileUpload;
import com.obralix.filemanager.e.cache.Cache;
import com.obralix.filemanager.utils.StorageUtils;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.models.UserAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no client itself; every operation reads the client from DropboxClientHolder at call time,
 * so changes made by initClient or revokeAccess reach all later calls.
 */
public class DropboxCloudController {
    private Context context;
    private CloudActivity cloudListener;
    private CloudController fileListener;
    private Cache localCache;

    /**
     * Set by startOAuth and cleared by fetchAccount. Only the first fetchAccount after a sign-in
     * loads the account; later calls do nothing until startOAuth runs again.
     */
    private boolean pendingAccountFetch = false;
    /**
     * Counts network listings started since the last successful listing or cancelListing; a
     * listing error does not reset it.
     */
    private int loadAttempts = 0;
    /**
     * The latest listing task, kept so cancelListing can stop it. Other tasks are not tracked.
     */
    private DropboxListFolderTask listTask;

    public DropboxCloudController(Context context, CloudActivity cloudListener, CloudController fileListener, Cache cache) {
        this.context = context;
        this.cloudListener = cloudListener;
        this.fileListener = fileListener;
        this.localCache = cache;
    }

    /**
     * The pending flag is set before the auth flow starts, so fetchAccount knows a sign-in is in
     * progress once control returns. AppConfig.USE_PRIMARY_APP_KEYS selects which app key starts
     * the OAuth flow.
     */
    public void startOAuth() {
        pendingAccountFetch = true;
        AppPreferences.put(context, "KEY_APP_IS_UNLOCKED", true);
        //start authenticate Token
        if (AppConfig.USE_PRIMARY_APP_KEYS) {
            Auth.startOAuth2Authentication(context, "YOUR_DROPBOX_APP_KEY");
        } else {
            Auth.startOAuth2Authentication(context, "YOUR_DROPBOX_APP_KEY_ALT");
        }
    }

    /**
     * The stored token and user id are cleared at once on the calling thread, so a later
     * restoreSession no longer finds them. The revoke call runs on a separate thread, because
     * Android does not allow network calls on the main thread. The shared client is first rebuilt
     * from the old token, then set to null whether revoking succeeds or throws.
     */
    public void revokeAccess() {
        try {
            final String accessToken = AppPreferences.get(context, "dropbox-access-token", "");
            AppPreferences.put(context, "dropbox-access-token", "");
            AppPreferences.put(context, "dropbox-user-id", "");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DropboxClientHolder.init(context, accessToken);
                        DropboxClientHolder.getClient().auth().tokenRevoke();
                        DropboxClientHolder.setClient(null);
                    } catch (Exception exx) {
                        DropboxClientHolder.setClient(null);
                        AppLogger.logError(exx);
                    }
                }
            }).start();

        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * A stored token takes priority. Only when none is stored is the token from the finished OAuth
     * flow used and saved. If both are missing, no client is built and DropboxClientHolder keeps
     * whatever client it had. The user id is written only when the flow reports one that differs
     * from the stored id.
     */
    public void restoreSession() {

        //Create the api client for authenticated user
        String token = AppPreferences.get(context, "dropbox-access-token", "");
        if (token.isEmpty()) {
            token = Auth.getOAuth2Token();
            if (token != null) {
                AppPreferences.put(context, "dropbox-access-token", token);
                initClient(token);
            }

        } else {
            initClient(token);
        }


        String uid = Auth.getUid();
        String storedUid = AppPreferences.get(context, "dropbox-user-id", "");
        if (uid != null && !uid.equals(storedUid)) {
            AppPreferences.put(context, "dropbox-user-id", uid);
        }
    }

    /**
     * The attempt counter is reset even when no listing is running.
     */
    public void cancelListing() {
        if (listTask != null && listTask.isRunning()) {
            listTask.cancel(true);
        }
        loadAttempts = 0;
    }

    /**
     * The holder must be initialised first, because the session helper is given the client that
     * the holder has just created.
     */
    public void initClient(String token) {
        DropboxClientHolder.init(context, token);
        DropboxSessionHelper.initialize(context, DropboxClientHolder.getClient());

    }

    /**
     * Three outcomes are possible. On a cache hit, cached entries go to fileListener with the
     * caller's cache flag. When offline, it shows a toast and returns false. Otherwise a task
     * lists the path: success passes the entries with the cache flag false and resets the counter,
     * and failure goes to showListError. Example: listFolder("/docs", false) online returns true
     * at once and delivers the entries later.
     */
    public boolean listFolder(final String folderPath, boolean useCache) {
        boolean isConnected = true;
        if (useCache && localCache.contains(folderPath)) {
            fileListener.onDropboxListed(folderPath, useCache, localCache.get(folderPath));
        } else {
            AppLogger.logInfo("");
            boolean isConnect = AppUtils.isNetworkAvailable(context);
            if (!isConnect) {
                isConnected = false;
                ToastUtils.show(context, context.getString(R.string.txt_network_not_found));
                return isConnected;
            }

            loadAttempts = loadAttempts + 1;
            DropboxListFolderTask.ListFolderCallback listFolderCallBack = new DropboxListFolderTask.ListFolderCallback() {
                @Override
                public void onDataLoaded(ListFolderResult result) {
                    fileListener.onDropboxListed(folderPath, false, result.getEntries());
                    loadAttempts = 0;
                }


                @Override
                public void onError(Exception e) {
                    AppUtils.dismissProgressDialog();
                    showListError(folderPath, e);
                }
            };
            listTask = new DropboxListFolderTask(context, DropboxClientHolder.getClient(), listFolderCallBack);
            listTask.execute(folderPath);
        }
        return isConnected;
    }

    /**
     * The search runs against the holder's current client; results go straight to searchListener
     * and not to fileListener.
     */
    public void searchFiles(String keySearch, CloudActionListener searchListener) {
        DropboxSearchTask searchTask = new DropboxSearchTask(context, keySearch, DropboxClientHolder.getClient(), searchListener);
        searchTask.execute();
    }

    /**
     * The full path is built by joining parent and name with "/": "/docs" and "new" give
     * "/docs/new". On success the list is refreshed; on failure only a toast is shown.
     */
    public void createFolder(final String parentPath, final String folderName) {
        DropboxCreateFolderTask.CreateFolderCallback createFolderCallback = new DropboxCreateFolderTask.CreateFolderCallback() {
            @Override
            public void onComplete() {
                fileListener.refreshList(true);
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.show(context, context.getString(R.string.message_create_folder_failed));
            }
        };
        DropboxCreateFolderTask createFolderTask = new DropboxCreateFolderTask(context, DropboxClientHolder.getClient(), createFolderCallback);
        createFolderTask.execute(parentPath + "/" + folderName);
    }

    /**
     * copyPaths are source paths and parentPath is the destination folder. A failure is logged and
     * shown as a toast, and the list is not refreshed.
     */
    public void copyItems(String parentPath, List<String> copyPaths) {
        DropboxCopyTask.CopyCallback copyCallBack = new DropboxCopyTask.CopyCallback() {
            @Override
            public void onComplete() {
                fileListener.refreshList(true);
            }

            @Override
            public void onError(Exception e) {
                AppLogger.logError(e);
                ToastUtils.show(context, context.getString(R.string.message_copy_failed));
            }
        };
        DropboxCopyTask copyTask = new DropboxCopyTask(context, parentPath, copyPaths, DropboxClientHolder.getClient(), copyCallBack);
        copyTask.execute();
    }

    /**
     * Follows the same pattern as copyItems: sources are moved into parentPath, and only success
     * refreshes the list.
     */
    public void moveItems(String parentPath, List<String> movePaths) {
        DropboxMoveTask.MoveCallback moveCallBack = new DropboxMoveTask.MoveCallback() {
            @Override
            public void onComplete() {
                fileListener.refreshList(true);
            }

            @Override
            public void onError(Exception e) {
                AppLogger.logError(e);
                ToastUtils.show(context, context.getString(R.string.message_move_failed));
            }
        };
        DropboxMoveTask moveTask = new DropboxMoveTask(context, parentPath, movePaths, DropboxClientHolder.getClient(), moveCallBack);
        moveTask.execute();
    }

    /**
     * The whole array is passed as the task's parameters, so every path is deleted by a single
     * task.
     */
    public void deleteItems(String[] deletePaths) {
        DropboxDeleteTask.DeleteCallback deleteCallBack = new DropboxDeleteTask.DeleteCallback() {
            @Override
            public void onComplete() {
                fileListener.refreshList(true);
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.show(context, context.getString(R.string.message_delete_failed));
            }
        };
        DropboxDeleteTask deleteTask = new DropboxDeleteTask(context, DropboxClientHolder.getClient(), deleteCallBack);
        deleteTask.execute(deletePaths);
    }

    /**
     * The old and new paths are passed to the task in that order. On failure the list is left
     * unrefreshed and a toast is shown.
     */
    public void renameItem(String oldPath, String newPath) {
        DropboxRenameTask.RenameCallback renameCallBack = new DropboxRenameTask.RenameCallback() {
            @Override
            public void onComplete() {
                fileListener.refreshList(true);
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.show(context, context.getString(R.string.message_rename_failed));
            }
        };
        DropboxRenameTask renameTask = new DropboxRenameTask(context, DropboxClientHolder.getClient(), renameCallBack);
        renameTask.execute(oldPath, newPath);
    }

    /**
     * The local path is derived from the "DROPBOX" tag, the Dropbox id and the name by
     * AppUtils.getCloudFilePath.
     */
    public String getLocalPath(FileMetadata fileDropbox) {
        return AppUtils.getCloudFilePath(context, "DROPBOX", fileDropbox.getId(), fileDropbox.getName());
    }

    /**
     * After logging and a toast, the listener still receives a result for the path: an empty list
     * marked with the cache flag true.
     */
    private void showListError(String path, Exception e) {
        AppLogger.logError(e);
        ToastUtils.show(context, context.getString(R.string.lbl_synchronize_failed));
        fileListener.onDropboxListed(path, true, new ArrayList<>());
    }

    /**
     * The progress dialog is shown first. The pending flag is cleared before any async work, so a
     * second call made while the account loads does nothing. restoreSession runs before the task
     * reads the client, so the token from the OAuth flow is in place. THREAD_POOL_EXECUTOR runs
     * the task in parallel with the other AsyncTasks instead of queueing behind them. On error,
     * the dialog closes and the error is logged, but cloudListener hears nothing.
     */
    public void fetchAccount() {
        if (pendingAccountFetch) {
            AppUtils.showProgressDialog(context, context.getString(R.string.lbl_please_wait));
            pendingAccountFetch = false;
            restoreSession();
            DropboxAccountTask dropboxAccountTask = new DropboxAccountTask(DropboxClientHolder.getClient(), new DropboxAccountTask.AccountCallback() {
                @Override
                public void onDataLoaded(FullAccount account) {
                    // The account is reported with the "DROPBOX" tag, the display name and the
                    // email.
                    UserAccount userAccount = new UserAccount("DROPBOX", account.getName().getDisplayName(), account.getEmail());
                    if (cloudListener != null) {
                        cloudListener.onLoginSuccess(userAccount);
                    }
                    AppUtils.dismissProgressDialog();
                }

                @Override
                public void onError(Exception e) {
                    AppUtils.dismissProgressDialog();
                    AppLogger.logError(e);
                }
            });
            dropboxAccountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void downloadFile(final FileMetadata fileDropbox, String action) {
        queueDownload(fileDropbox, action);
    }


    /**
     * Offline, it shows a toast and queues nothing. Unlike the Box job, this one also carries the
     * lowercase remote path and the revision taken from the metadata.
     */
    private void queueDownload(final FileMetadata fileDropbox, String action) {
        boolean isConnect = AppUtils.isNetworkAvailable(context);
        if (!isConnect) {
            ToastUtils.show(context, context.getString(R.string.txt_network_not_found));
            return;
        }

        CloudFileDownload fileModel = new CloudFileDownload();
        fileModel.file_id = fileDropbox.getId();
        fileModel.file_name = fileDropbox.getName();
        fileModel.path_lower = fileDropbox.getPathLower();
        fileModel.local_path = getLocalPath(fileDropbox);
        fileModel.rev = fileDropbox.getRev();
        fileModel.type = "DROPBOX";
        fileModel.action_when_done = action;
        CloudDownloadManager.enqueueDownload(context, fileModel);
    }

    /**
     * Each file goes to the shared download folder, with a slash added only when the folder path
     * does not already end in "/". All children go in one wrapper model's listFiles, so the
     * manager gets a single job, even for an empty list.
     */
    public void downloadFiles(List<FileMetadata> listFiles) {
        boolean isConnect = AppUtils.isNetworkAvailable(context);
        if (!isConnect) {
            ToastUtils.show(context, context.getString(R.string.txt_network_not_found));
            return;
        }
        List<CloudFileDownload> downloadLinkModels = new ArrayList<>();
        CloudFileDownload fileModelTemp;
        CloudFileDownload linkModelTemp;
        for (FileMetadata temp : listFiles) {
            fileModelTemp = new CloudFileDownload();
            fileModelTemp.file_id = temp.getId();
            fileModelTemp.file_name = temp.getName();
            fileModelTemp.path_lower = temp.getPathLower();
            String localPath = StorageUtils.getDownloadFolderPath(context);
            String filePath = localPath.endsWith("/") ? localPath + temp.getName() : localPath + "/" + temp.getName();
            fileModelTemp.local_path = filePath;
            fileModelTemp.rev = temp.getRev();
            fileModelTemp.type = "DROPBOX";
            fileModelTemp.action_when_done = "";
            downloadLinkModels.add(fileModelTemp);
        }

        linkModelTemp = new CloudFileDownload();
        linkModelTemp.type = "DROPBOX";
        linkModelTemp.action_when_done = "";
        linkModelTemp.listFiles = downloadLinkModels;
        CloudDownloadManager.enqueueDownload(context, linkModelTemp);
    }

    /**
     * The destination is a remote folder path stored in remote_folder_path, not a folder id, and
     * all the local paths are sent in one upload job.
     */
    public void uploadFiles(String folderPath, List<String> listPath) {
        boolean isConnect = AppUtils.isNetworkAvailable(context);
        if (!isConnect) {
            ToastUtils.show(context, context.getString(R.string.txt_network_not_found));
            return;
        }

        CloudFileUpload uploadModel = new CloudFileUpload();
        uploadModel.remote_folder_path = folderPath;
        uploadModel.paths = listPath;
        uploadModel.type = "DROPBOX";
        CloudDownloadManager.enqueueUpload(context, uploadModel);
    }
}
