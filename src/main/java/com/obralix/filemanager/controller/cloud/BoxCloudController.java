/*
 * Wraps the Box SDK for the cloud screens. The constructor sets the SDK's static configuration.
 * Sign-in and sign-out run through a BoxSession whose auth events come back to this object as its
 * AuthListener. Folder, search and item operations become Box task objects built on a shared
 * folder API and file API. initApis lazily creates the session and both API objects, so every
 * operation method calls it before building its task. Listings can be served from the Cache keyed
 * by folder id, while downloads and uploads are described as CloudFileDownload or CloudFileUpload
 * models and handed to CloudDownloadManager.
 */
package com.obralix.filemanager.controller.cloud;

import android.app.Activity;
import android.content.Context;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;
import com.easy.filemanager.fileexplorer.R;
import com.utils.AppLogger;
import com.utils.ToastUtils;
import com.obralix.filemanager.activities.cloud.CloudActionListener;
import com.obralix.filemanager.activities.cloud.CloudActivity;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.obralix.filemanager.controller.CloudActionHandler;
import com.obralix.filemanager.controller.CloudDownloadManager;
import com.obralix.filemanager.controller.box.BoxCopyTask;
import com.obralix.filemanager.controller.box.BoxCreateFolderTask;
import com.obralix.filemanager.controller.box.BoxListFolderTask;
import com.obralix.filemanager.controller.box.BoxMoveTask;
import com.obralix.filemanager.controller.box.BoxRenameTask;
import com.obralix.filemanager.controller.box.BoxSearchTask;
import com.obralix.filemanager.controller.box.BoxUploadTask;
import com.obralix.filemanager.controller.models.CloudFileDownload;
import com.obralix.filemanager.controller.models.CloudFileUpload;
import com.obralix.filemanager.e.cache.Cache;
import com.obralix.filemanager.utils.StorageUtils;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.models.UserAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Installed as the auth listener on each session created in authenticate and logout, so sign-in
 * results and sign-out arrive in onAuthCreated, onAuthFailure and onLoggedOut.
 */
public class BoxCloudController implements BoxAuthentication.AuthListener {
    private Context context;
    /**
     * Receives login success or failure; every use is null-checked, so a null listener simply
     * drops those events.
     */
    private CloudActivity cloudListener;
    private CloudController fileListener;
    /**
     * Set only by logout and read only in onLoggedOut. If logout was never called, a sign-out
     * event just dismisses the progress dialog.
     */
    private CloudActionHandler.SyncCallback logoutListener;
    /**
     * Replaced with a fresh BoxSession by authenticate and logout; initApis creates one only while
     * it is still null.
     */
    private BoxSession session = null;
    private BoxSession spareSession = null;
    /**
     * Built once by initApis from whatever session exists at that moment. It is not rebuilt when
     * authenticate or logout later assign a new session.
     */
    private BoxApiFolder boxFolderApi;
    private BoxApiFile boxFileApi;
    /**
     * Only the most recent listing task is kept here, and it is the only task cancelTask can stop.
     */
    private BoxListFolderTask currentTask;
    /**
     * Keyed by Box folder id; openFolder reads it but never writes to it.
     */
    private Cache localCache;
    private String userName;
    private String userLogin;

    public BoxCloudController(Context context, CloudActivity cloudListener, CloudController fileListener, Cache cache) {
        this.context = context;
        this.cloudListener = cloudListener;
        this.fileListener = fileListener;
        localCache = cache;
        //Config Box Sdk
        configureBoxSdk();
    }

    /**
     * BoxConfig fields are static and process-wide, so they apply to every BoxSession created
     * later; the constructor runs this before any session can exist.
     */
    private void configureBoxSdk() {
        BoxConfig.IS_LOG_ENABLED = true;
        BoxConfig.CLIENT_ID = "YOUR_BOX_CLIENT_ID";
        BoxConfig.CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";
        BoxConfig.REDIRECT_URL = "https://app.box.com";
    }

    /**
     * Each call starts with a new session, and the listener is attached before authenticate so the
     * result callback reaches this object.
     */
    public void authenticate() {
        session = new BoxSession(context);
        session.setSessionAuthListener(this);
        session.authenticate(context);
    }

    /**
     * A new BoxSession is built here to act on the user it reports. session.logout() is called
     * only when that user id is non-empty. Any exception dismisses the progress dialog and is
     * logged, and no listener is notified.
     */
    public void logout(CloudActionHandler.SyncCallback logoutListener) {
        try {
            this.logoutListener = logoutListener;
            session = new BoxSession(context);
            session.setSessionAuthListener(this);
            if ((session.getUserId() != null) && (!session.getUserId().isEmpty())) {
                AppLogger.logInfo("start action Logout");
                session.logout();
            }
        } catch (Exception e) {
            AppUtils.dismissProgressDialog();
            AppLogger.logError(e);
        }
    }

    /**
     * Returns false only when the cache is skipped or misses and the network is down. Example:
     * with useCache true and "0" cached, the cached entries go straight to fileListener and it
     * returns true. With useCache false and a network, a listing task starts, and its result
     * reaches fileListener later through the task.
     */
    public boolean openFolder(final String folderId, boolean useCache) {
        boolean isConnected = true;
        if (useCache && localCache.contains(folderId)) {
            fileListener.onBoxListed(folderId, useCache, localCache.get(folderId));
        } else if (AppUtils.isNetworkAvailable(context)) {
            initApis();
            currentTask = new BoxListFolderTask(context, folderId, boxFolderApi, fileListener);
            currentTask.execute();
        } else {
            isConnected = false;
            ToastUtils.show(context, context.getString(R.string.txt_network_not_found));
        }
        return isConnected;
    }

    /**
     * Idempotent: each object is created only while null, so repeated calls reuse the same session
     * and API objects.
     */
    private void initApis() {
        if (session == null) {
            session = new BoxSession(context);
        }
        if (boxFolderApi == null) {
            boxFolderApi = new BoxApiFolder(session);
        }

        if (boxFileApi == null) {
            boxFileApi = new BoxApiFile(session);
        }
    }

    public void searchFiles(String keyword, CloudActionListener searchListener) {
        initApis();
        BoxSearchTask searchTask = new BoxSearchTask(context, keyword, boxFolderApi, searchListener);
        searchTask.execute();
    }

    /**
     * The parent id goes to the constructor and the new folder's name is passed as the task's
     * execute argument.
     */
    public void createFolder(String parentId, String folderName) {
        initApis();
        BoxCreateFolderTask createFolderTask = new BoxCreateFolderTask(context, parentId, boxFolderApi, fileListener);
        createFolderTask.execute(folderName);
    }

    public void deleteItems(List<BoxItem> itemsDelete) {
        initApis();
        BoxUploadTask deleteTask = new BoxUploadTask(context, boxFolderApi, boxFileApi, itemsDelete, fileListener);
        deleteTask.execute();
    }

    /**
     * parentId is the destination folder id; the task gets both API objects, since the list can
     * hold files as well as folders.
     */
    public void copyItems(String parentId, List<BoxItem> itemsCopy) {
        initApis();
        BoxCopyTask copyTask = new BoxCopyTask(context, parentId, itemsCopy, boxFolderApi, boxFileApi, fileListener);
        copyTask.execute();
    }

    public void moveItems(String parentId, List<BoxItem> itemsMove) {
        initApis();
        BoxMoveTask moveTask = new BoxMoveTask(context, parentId, itemsMove, boxFolderApi, boxFileApi, fileListener);
        moveTask.execute();
    }

    /**
     * The old item goes to the constructor and the new name is passed to execute; the result goes
     * to fileListener.
     */
    public void renameItem(BoxItem oldItem, String newName) {
        initApis();
        BoxRenameTask renameTask = new BoxRenameTask(context, oldItem, boxFolderApi, boxFileApi, fileListener);
        renameTask.execute(newName);
    }

    /**
     * Search, create, copy, move and rename tasks are not tracked, so only an active listing can
     * be cancelled.
     */
    public void cancelTask() {
        if (currentTask != null && currentTask.isRunning()) {
            currentTask.cancel(true);
        }
    }

    /**
     * Token refreshes are ignored; nothing in this class reacts to them.
     */
    @Override
    public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo info) {
    }

    /**
     * Work is posted with runOnUiThread, which needs the context to be an Activity; any other
     * context makes the cast throw. It caches the user's name and login in fields and reports a
     * UserAccount tagged "BOX".
     */
    @Override
    public void onAuthCreated(final BoxAuthentication.BoxAuthenticationInfo info) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userName = info.getUser().getName();
                userLogin = info.getUser().getLogin();
                final UserAccount userAccount = new UserAccount("BOX", userName, userLogin);
                if (cloudListener != null) {
                    cloudListener.onLoginSuccess(userAccount);
                }
            }
        });
    }

    /**
     * Only the fact of failure is passed on; the exception and auth info are not reported.
     */
    @Override
    public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cloudListener != null) {
                    cloudListener.onLoginFailed();
                }
            }
        });
    }

    /**
     * A non-null exception means the sign-out failed. The progress dialog is dismissed in both
     * cases before the listener is told.
     */
    @Override
    public void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo info, final Exception e) {
        AppLogger.logInfo("");
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.dismissProgressDialog();
                if (logoutListener != null) {
                    if (e != null) {
                        logoutListener.onFailure();
                    } else {
                        logoutListener.onSuccess();
                    }
                }
            }
        });
    }

    /**
     * The local path is derived from the "BOX" tag, the file id and the file name by
     * AppUtils.getCloudFilePath.
     */
    public String getLocalPath(BoxFile boxFile) {
        return AppUtils.getCloudFilePath(context, "BOX", boxFile.getId(), boxFile.getName());
    }

    public void downloadFile(final BoxFile fileOfBox, String action) {
        queueDownload(fileOfBox, action);
    }

    /**
     * Offline, it shows a toast and returns without queueing anything. Otherwise it queues one job
     * whose local path comes from getLocalPath and whose action_when_done tells the manager what
     * to do after the download finishes.
     */
    private void queueDownload(final BoxFile fileOfBox, String action) {
        boolean isConnect = AppUtils.isNetworkAvailable(context);
        if (!isConnect) {
            ToastUtils.show(context, context.getString(R.string.txt_network_not_found));
            return;
        }

        CloudFileDownload fileModel = new CloudFileDownload();
        fileModel.file_id = fileOfBox.getId();
        fileModel.file_name = fileOfBox.getName();
        fileModel.type = "BOX";
        fileModel.local_path = getLocalPath(fileOfBox);
        fileModel.action_when_done = action;

        CloudDownloadManager.enqueueDownload(context, fileModel);
    }

    /**
     * Batch files go to the shared download folder, not the per-file path from getLocalPath.
     * Example: "/sdcard/Download" and "a.txt" give "/sdcard/Download/a.txt", and a folder ending
     * in "/" gets no extra slash. All children are wrapped in one parent model through listFiles,
     * so the manager gets one job. An empty list still queues a wrapper with no children.
     */
    public void downloadFiles(List<BoxFile> listFiles) {
        boolean isConnect = AppUtils.isNetworkAvailable(context);
        if (!isConnect) {
            ToastUtils.show(context, context.getString(R.string.txt_network_not_found));
            return;
        }

        List<CloudFileDownload> downloadLinkmodels = new ArrayList<>();
        CloudFileDownload linkModelTemp;
        CloudFileDownload fileModelTemp;
        for (BoxFile temp : listFiles) {
            fileModelTemp = new CloudFileDownload();
            fileModelTemp.file_id = temp.getId();
            fileModelTemp.file_name = temp.getName();
            fileModelTemp.type = "BOX";
            String localPath = StorageUtils.getDownloadFolderPath(context);
            String filePath = localPath.endsWith("/") ? localPath + temp.getName() : localPath + "/" + temp.getName();
            fileModelTemp.local_path = filePath;
            fileModelTemp.action_when_done = "";
            downloadLinkmodels.add(fileModelTemp);
        }
        linkModelTemp = new CloudFileDownload();
        linkModelTemp.type = "BOX";
        linkModelTemp.action_when_done = "";
        linkModelTemp.listFiles = downloadLinkmodels;
        CloudDownloadManager.enqueueDownload(context, linkModelTemp);
    }

    /**
     * globalId is the Box id of the destination folder; all the local paths are sent in a single
     * upload job.
     */
    public void uploadFiles(String globalId, List<String> listPath) {
        boolean isConnect = AppUtils.isNetworkAvailable(context);
        if (!isConnect) {
            ToastUtils.show(context, context.getString(R.string.txt_network_not_found));
            return;
        }

        CloudFileUpload uploadModel = new CloudFileUpload();
        uploadModel.folder_id = globalId;
        uploadModel.paths = listPath;
        uploadModel.type = "BOX";
        CloudDownloadManager.enqueueUpload(context, uploadModel);
    }

    /**
     * Returns true when a network is available. Otherwise it shows the same toast as the other
     * network checks and returns false.
     */
    public boolean checkNetwork() {
        boolean isConnected = true;
        if (!AppUtils.isNetworkAvailable(context)) {
            isConnected = false;
            ToastUtils.show(context, context.getString(R.string.txt_network_not_found));
        }
        return isConnected;
    }
}
