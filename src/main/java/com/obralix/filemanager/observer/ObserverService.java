/*
 * Runs a sticky background service that watches internal storage and an optional SD card for newly
 * written media files, and gathers them into batches shown in an overlay dialog, or as separate
 * notifications when overlay drawing is not allowed. Static helpers send action intents that
 * onStartCommand dispatches to start or stop folder watching, change watched or ignored paths, or
 * register the package-change receiver. Folder watching begins with a background scan that puts
 * one unstarted FileEventObserver per folder into observerMap, then starts them all on the main
 * thread. The newFiles, emptyFilePaths and handler fields are set only by startObserve, so batch
 * handling needs that call first.
 */
package com.obralix.filemanager.observer;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easy.filemanager.fileexplorer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.utils.AppLogger;
import com.utils.AppPreferences;
import com.utils.ToastUtils;
import com.obralix.filemanager.AppConfig;
import com.obralix.filemanager.adapter.FileListAdapter;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.controller.fileoperation.FileOperations;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.utils.BitmapLoader;
import com.obralix.filemanager.utils.FeatureSettings;
import com.obralix.filemanager.utils.LicenseChecker;
import com.obralix.filemanager.utils.PackageUtils;
import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.uninstaller.UninstallIntentReceiver;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class ObserverService extends Service {
    /**
     * Set by startObserve and cleared by both stop actions; while false, addPath and removePath
     * start observation instead of acting on their path.
     */
    private boolean observing = false;

    /**
     * Media files seen empty on CREATE; a later CLOSE_WRITE is reported only for a path listed
     * here, and the path is then removed.
     */
    private List<String> emptyFilePaths;
    /**
     * Current batch awaiting display, newest first and with no duplicate paths; emptied when the
     * dialog closes, when it fails to show, or after falling back to notifications.
     */
    private List<FileInfo> newFiles;
    /**
     * Folder path to its observer; written under its own lock from the scan thread and from
     * addPath, and read on the main thread to start or stop watching.
     */
    private HashMap<String, FileObserver> observerMap;
    /**
     * Paths addPath must not report; only the remove_untrack_path action empties it.
     */
    private List<String> untrackedPaths = new ArrayList<>();
    /**
     * Created in startObserve on the calling thread and used to delay showNewFilesTask.
     */
    private Handler handler;
    private Dialog newFilesDialog;
    /**
     * Banner created when a batch starts in non-pro builds, added to the next dialog, and dropped
     * when a dialog button is clicked.
     */
    private AdView adView;

    /**
     * Set once the app-data scan has been started, so repeated start requests do not rescan;
     * cleared by stop_observe_all.
     */
    private boolean uninstallObserving = false;
    private UninstallIntentReceiver uninstallReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.debug("onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a started background service has to run in the foreground, so a
            // persistent notification with id 33 and Stop and Settings actions is posted first.
            startForeground(33, createForegroundNotification());
        }
        // Sends the start actions that the current settings allow, so creating the service queues
        // its own start requests.
        startObserveService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what the system passes when it restarts this START_STICKY service after
        // killing it, so the start actions are requested again from the settings.
        if (intent == null) {
            AppLogger.logInfo("Restart service!");
            startObserveService(this);
        } else {
            String action = intent.getAction();
            AppLogger.logInfo("Action : " + action);
            // Each action string maps to one handler; an unknown action does nothing, and the
            // service stays sticky.
            if ("com.obralix.filemanager.start_observe".equals(action)) {
                startObserve();
            } else if ("com.obralix.filemanager.start_observe_uninstaller".equals(action)) {
                startUninstallObserve();
            } else if ("com.obralix.filemanager.stop_observe".equals(action)) {
                stopObserve();
            } else if ("com.obralix.filemanager.stop_observe_all".equals(action)) {
                stopObserveAll();
            } else if ("com.obralix.filemanager.stop_observe_uninstall".equals(action)) {
                unregisterUninstallReceiver();
            } else if ("com.obralix.filemanager.add_path".equals(action)) {
                // The event type falls back to FileObserver.CREATE when the sender leaves out
                // action_event.
                addPath(intent.getStringExtra("path"), intent.getIntExtra("action_event", FileObserver.CREATE));
            } else if ("com.obralix.filemanager.remove_path".equals(action)) {
                removePath(intent.getStringExtra("path"));
            } else if ("com.obralix.filemanager.untrack_path".equals(action)) {
                untrackPath(intent.getStringExtra("path"));
            } else if ("com.obralix.filemanager.remove_untrack_path".equals(action)) {
                if (untrackedPaths != null) {
                    untrackedPaths.clear();
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Stops and forgets the observer for one folder. If observation has not started yet, the
     * request starts it instead and the path is not removed; null or unknown paths are ignored.
     */
    private void removePath(String path) {
        AppLogger.debug("ACTION_FILE_REMOVE_PATH:" + path);
        if (!observing) {
            startObserve();
        } else if (path != null) {
            if (observerMap != null && observerMap.containsKey(path)) {
                AppLogger.debug("removeFileObserve : " + path);
                FileObserver fileObserver = observerMap.get(path);
                fileObserver.stopWatching();
                synchronized (observerMap) { observerMap.remove(path); }
            }
        }
    }

    /**
     * Handles a path reported as new: a folder gets its own observer started at once so files
     * later created inside it are seen, while a file goes to onNewFile unless it is untracked or
     * not media. Nothing happens when notify_new_file is off, and that setting defaults to on only
     * below Android O.
     */
    private void addPath(String path, int event) {
        AppLogger.debug("ACTION_FILE_ADD_PATH:" + path);
        if (!observing) {
            startObserve();
        } else if (AppPreferences.get(this, "notify_new_file", Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {

            if (path != null) {
                File filePath = new File(path);
                if (filePath.isDirectory()) {
                    AppLogger.debug("addFileObserve : " + path);
                    final FileObserver observer = new FileEventObserver(this, path);
                    synchronized (observerMap) { observerMap.put(path, observer); }
                    observer.startWatching();
                } else if (!isUntracked(path) && FileOperations.isMediaFile(filePath)) {
                    onNewFile(path, event);
                }
            }

        }
    }

    /**
     * Records a path to ignore; a repeated request leaves a single entry.
     */
    private void untrackPath(String path) {
        AppLogger.debug("ACTION_FILE_UNTRACK_PATH:" + path);
        if (!untrackedPaths.contains(path)) {
            untrackedPaths.add(path);
        }
    }

    private boolean isUntracked(String path) {
        return untrackedPaths.contains(path);
    }

    /**
     * Only the first call while not observing does any work, and only when the observer feature is
     * enabled. It resets the batch lists, creates the handler on the calling thread, keeps an
     * existing observer map and launches DirectoryScanTask to fill and start it.
     */
    private void startObserve() {
        if (!observing && FeatureSettings.getInstance().isObserverEnabled(this)) {
            AppLogger.debug("startFileObserve");
            observing = true;
            newFiles = new ArrayList<>();
            emptyFilePaths = new ArrayList<>();
            handler = new Handler();

            if (observerMap == null) {
                observerMap = new HashMap<>();
            }
            new DirectoryScanTask(this, observerMap).execute();
        }
    }

    /**
     * Registers the package receiver on each request, with registerUninstallReceiver filtering
     * repeats, then runs the installed-app scan once per observing session.
     */
    private void startUninstallObserve() {
        //start UninstallReceiver
        registerUninstallReceiver();
        if (!uninstallObserving) {
            uninstallObserving = true;
            new AppDataCleanupTask(this).execute(new Void[0]);
        }
    }

    /**
     * From Android O, registers at runtime for package added, removed and replaced broadcasts with
     * the package data scheme. It registers when no receiver exists or the session flag is not yet
     * set, so the first start call registers and later calls in the same session do not.
     * Registration errors are logged and swallowed.
     */
    private void registerUninstallReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                (uninstallReceiver == null || !uninstallObserving)) {
            uninstallReceiver = new UninstallIntentReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            try {
                AppLogger.logInfo("register Uninstaller");
                registerReceiver(uninstallReceiver, filter);
            } catch (Exception e) {
                AppLogger.debug("Error : " + Log.getStackTraceString(e));
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private Notification createForegroundNotification() {
        // Both pending intents use request code 0 but target a service and an activity, so they do
        // not replace each other; FLAG_CANCEL_CURRENT renews any earlier matching one.
        int requestId = 0;
        Intent stopIntent = new Intent(this, ObserverService.class);
        stopIntent.setAction("com.obralix.filemanager.stop_observe_all");
        PendingIntent stopPendingIntent = PendingIntent.getService(this, requestId, stopIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Intent configIntent = new Intent(this, MainActivity.class);
        configIntent.setAction("ACTION_SETTING");
        PendingIntent configPendingIntent = PendingIntent.getActivity(this, requestId, configIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // The channel has to exist before the notification is posted on it through startForeground
        // on Android O and later.
        createNotificationChannel(this);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "File_Manager");
        builder.setSmallIcon(R.mipmap.ic_app)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.message_observer_description))
                .addAction(R.drawable.ic_action_remove, getString(R.string.button_stop),
                        stopPendingIntent)
                .addAction(R.drawable.ic_settings_black_24dp, getString(R.string.button_config),
                        configPendingIntent);
        return builder.build();
    }

    /**
     * Shared by all four dialog buttons: any click clears the batch and closes the dialog, then
     * settings opens MainActivity with ACTION_SETTING, more files and view all open it with
     * ACTION_RECENT_FILE_BACKSTACK, and cancel opens nothing.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //dismiss dialog
            if (newFilesDialog != null && newFilesDialog.isShowing()) {
                newFiles.clear();
                newFilesDialog.dismiss();
                adView = null;
            }

            Intent startApp = new Intent(ObserverService.this, MainActivity.class);
            // An activity started from a service needs a new task; clearing the task makes
            // MainActivity start fresh for the given action.
            startApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            switch (v.getId()) {
                case R.id.setting_dialog:
                    startApp.setAction("ACTION_SETTING");
                    startActivity(startApp);
                    break;
                case R.id.more_files:
                case R.id.button_viewall:
                    startApp.setAction("ACTION_RECENT_FILE_BACKSTACK");
                    startActivity(startApp);
                    break;
            }


        }
    };

    /**
     * Runs on the handler 5 seconds after the first file of a batch and shows the whole batch at
     * once.
     */
    private Runnable showNewFilesTask = new Runnable() {
        @Override
        public void run() {
            AppLogger.logInfo("");
            // Without overlay permission from Android M, each file becomes its own notification
            // through notifyNewFile, which repeats the file checks, and the batch is cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(ObserverService.this)) {
                for (FileInfo fileInfo : newFiles) {
                    notifyNewFile(ObserverService.this, fileInfo.getPath());
                }
                newFiles.clear();
                return;
            }
            AppLogger.logInfo("show dialog new files.");
            View dialogView = LayoutInflater.from(ObserverService.this).inflate(R.layout.layout_dialog_new_file, null);
            boolean fixedSize = false;
            // Up to 3 files let the list size itself; with more than 3 its height is fixed at 200
            // dp in pixels, for example density 2.0 gives 400 px, so the dialog does not grow with
            // the batch.
            if (newFiles.size() > 3) {
                fixedSize = true;
            }
            FileListAdapter adapter = new FileListAdapter(ObserverService.this, newFiles);
            RecyclerView rv = (RecyclerView) dialogView.findViewById(R.id.list_file);
            LinearLayoutManager layoutManager = new LinearLayoutManager(ObserverService.this);
            if (fixedSize) {
                layoutManager.setAutoMeasureEnabled(false);
                ViewGroup.LayoutParams params = rv.getLayoutParams();
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager winManager = (WindowManager) ObserverService.this.getSystemService(Context.WINDOW_SERVICE);
                winManager.getDefaultDisplay().getMetrics(metrics);
                params.height = (int) (200 * metrics.density);
                rv.setLayoutParams(params);
            } else {
                layoutManager.setAutoMeasureEnabled(true);
            }
            rv.setLayoutManager(layoutManager);
            rv.setAdapter(adapter);
            // adView is only created in non-pro builds when a batch starts, so the same pro check
            // guards its use here.
            if (!AppConfig.proVersion && AppUtils.isNetworkAvailable(ObserverService.this)) {
                LinearLayout adsLayout = (LinearLayout) dialogView.findViewById(R.id.layout_ads_container);
                adsLayout.addView(adView);
            }

            TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
            dialogTitle.setText(getString(R.string.title_new_files) + " (" + newFiles.size() + ")");
            dialogView.findViewById(R.id.more_files).setOnClickListener(dialogClickListener);
            dialogView.findViewById(R.id.setting_dialog).setOnClickListener(dialogClickListener);
            dialogView.findViewById(R.id.button_cancel).setOnClickListener(dialogClickListener);
            dialogView.findViewById(R.id.button_viewall).setOnClickListener(dialogClickListener);

            // Only one dialog is shown at a time; one still open is closed before the new one
            // replaces it.
            if (newFilesDialog != null && newFilesDialog.isShowing()) {
                newFilesDialog.dismiss();
            }
            newFilesDialog = new Dialog(ObserverService.this);
            newFilesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            newFilesDialog.setContentView(dialogView);
            // A dialog shown from a service needs an overlay window type: TYPE_APPLICATION_OVERLAY
            // from Android O, TYPE_SYSTEM_ALERT before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                newFilesDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                newFilesDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            // Outside taps and a single back press cannot close it; the buttons or the back
            // sequence below are the only ways.
            newFilesDialog.setCancelable(false);
            newFilesDialog.setCanceledOnTouchOutside(false);
            //dismiss only after the back key is pressed twice again within 3 seconds of the hint toast
            newFilesDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                int click = 0;
                private boolean toast = false;

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Every back key event raises click; on each even count the first one shows
                    // the hint and arms a 3-second reset of both fields, and the next even count
                    // while armed clears the batch and closes the dialog.
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        click++;
                        if (click % 2 == 0) {
                            if (toast) {
                                newFiles.clear();
                                dialog.dismiss();
                            } else {
                                toast = true;
                                Toast.makeText(ObserverService.this, getString(R.string.message_back_again_to_exit), Toast.LENGTH_SHORT).show();
                                Handler handler = new Handler();
                                long delay = 3000;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        toast = false;
                                        click = 0;
                                    }
                                }, delay);
                            }
                        }
                    }
                    // Returning false leaves the event to the dialog, which ignores back because
                    // it is not cancelable.
                    return false;
                }
            });
            // A failure to add the overlay window is swallowed, and the batch is dropped.
            try {
                newFilesDialog.show();
            } catch (Exception ex) {
                newFiles.clear();
            }
        }
    };

    /**
     * Filters a reported file and adds it to the batch. The file must exist, be media, have no
     * .nomedia in its folder and be non-empty. A file empty on CREATE waits for CLOSE_WRITE:
     * created empty, it is listed in emptyFilePaths; once closed after writing it is taken off the
     * list and reported, while a CLOSE_WRITE for a file that was non-empty on CREATE is skipped,
     * since CREATE already took it.
     */
    public void onNewFile(String path, int event) {
        if (AppPreferences.get(this, "notify_new_file", true)) {
            File file = new File(path);

            //file not exist
            if (!file.isFile()) {
                return;
            }

            //filter not media file
            if (!FileOperations.isMediaFile(file)) {
                return;
            }
            //check .nomedia index
            if (FileOperations.hasNoMediaFile(file.getParent())) {
                return;
            }

            //filter empty file
            if (file.length() == 0) {
                if (FileObserver.CREATE == event) {
                    emptyFilePaths.add(path);
                }
                return;
            }
            //on close-write, only report files that were empty when created
            if (FileObserver.CLOSE_WRITE == event) {
                if (!emptyFilePaths.contains(path)) {
                    return;
                } else {
                    emptyFilePaths.remove(path);
                }
            }

            AppLogger.logInfo("new file : " + file.getAbsolutePath());

            // An empty batch means this file opens a new one: the banner ad starts loading and the
            // display is scheduled 5 seconds ahead; files arriving before then join the same batch
            // without rescheduling.
            if (newFiles.isEmpty()) {
                if (!AppConfig.proVersion) {
                    adView = new AdView(this);
                    adView.setAdSize(AdSize.LARGE_BANNER);
                    // AppConfig.testAds picks between the test and the production ad unit.
                    String admobId = AppConfig.testAds ? getString(R.string.ad_banner_test) : getString(R.string.ad_new_files_banner);
                    adView.setAdUnitId(admobId);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            AppLogger.logInfo("Error code : " + i);
                            super.onAdFailedToLoad(i);
                        }

                        @Override
                        public void onAdLoaded() {
                            AppLogger.logInfo("Success");
                            super.onAdLoaded();
                        }
                    });

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
                AppLogger.logInfo("start stack new files");
                handler.postDelayed(showNewFilesTask, 5000);
            }
            // Paths already in the batch are not added twice; new entries go to index 0 so the
            // newest is listed first.
            boolean isContain = false;
            for (FileInfo fileInfo : newFiles) {
                if (file.getPath().equals(fileInfo.getPath())) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                FileInfo fileInfo = new FileInfo(file.getPath(), file.getName());
                fileInfo.setModifyTime(file.lastModified());
                fileInfo.setSizeFile(file.length());
                newFiles.add(0, fileInfo);
            }
        }
    }

    /**
     * Posts one notification per file after the same existence, media, .nomedia and non-empty
     * checks; tapping it opens MainActivity with the file path as an extra.
     */
    public static void notifyNewFile(Context context, String path) {
        if (AppPreferences.get(context, "notify_new_file", true)) {
            File file = new File(path);
            //file not exist
            if (!file.isFile()) {
                return;
            }

            //filter not media file
            if (!FileOperations.isMediaFile(file)) {
                return;
            }
            //check .nomedia index
            if (FileOperations.hasNoMediaFile(file.getParent())) {
                return;
            }

            //filter empty file
            if (file.length() <= 0) {
                return;
            }
            AppLogger.debug("JohnDoe new File : " + path);
            // The path hash is both the notification id and the request code, so another event for
            // the same path replaces its notification and FLAG_UPDATE_CURRENT keeps that path's
            // extra current; two paths with equal hashes share one.
            int notificationId = path.hashCode();
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setAction("ACTION_NOTIFICATION");
            mainIntent.putExtra("KEY_PATH_FILE", path);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "File_Manager");
            builder.setSmallIcon(R.mipmap.ic_app);
            builder.setAutoCancel(true);
            builder.setContentIntent(pIntent);
            builder.setContentTitle(file.getName());
            builder.setContentText(AppUtils.getFileDescription(path));
            builder.setWhen(System.currentTimeMillis());

            // Images get a large picture preview; a failed thumbnail load only loses the preview,
            // and the notification is still posted.
            if (AppUtils.isImage(path)) {
                try {
                    Bitmap bitmap = BitmapLoader.loadThumbnail(file, 1024, 512);
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                } catch (Exception ex) {
                    AppLogger.logError(ex);
                }
            }
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Creating a channel that already exists does not fail, so it is done before every
            // post.
            createNotificationChannel(context);

            if (notificationManager != null) {
                try {
                    notificationManager.notify(notificationId, notification);
                } catch (Exception ex) {
                    AppLogger.logError(ex);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "File_Manager";
            String CHANNEL_NAME = "File Observer";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("File Observer Chanel");

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Full shutdown: stops and drops every folder observer, clears both session flags, leaves the
     * foreground and stops the service; onDestroy then cancels a pending batch display and
     * unregisters the package receiver.
     */
    private void stopObserveAll() {
        AppLogger.debug("stopObserveAll");
        observing = false;
        uninstallObserving = false;
        if (observerMap != null) {
            for (FileObserver observer : observerMap.values()) {
                observer.stopWatching();
            }
            observerMap.clear();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        stopSelf();
    }

    /**
     * Stops folder watching only; the service, the foreground notification, the package receiver
     * and the current batch stay.
     */
    private void stopObserve() {
        observing = false;
        if (observerMap != null) {
            for (FileObserver observer : observerMap.values()) {
                observer.stopWatching();
            }
            observerMap.clear();
        }
    }

    /**
     * Unregisters once and clears the reference, so a second call does nothing; unregister errors
     * are logged.
     */
    private void unregisterUninstallReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppLogger.logInfo("remove Receiver Uninstaller");
            if (uninstallReceiver != null) {
                try {
                    unregisterReceiver(uninstallReceiver);
                } catch (Exception e) {
                    AppLogger.debug("Error : " + Log.getStackTraceString(e));
                }
                uninstallReceiver = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        AppLogger.logInfo("Service down!");
        super.onDestroy();
        // A batch display still pending must not run after the service is gone.
        if (handler != null) handler.removeCallbacks(showNewFilesTask);
        unregisterUninstallReceiver();
    }

    /**
     * Sends the start actions only when the observer feature is enabled and the license check
     * returns false; each of the two features starts when its setting is on, and both settings
     * default to on only below Android O.
     */
    public static void startObserveService(Context context) {
        if (FeatureSettings.getInstance().isObserverEnabled(context)
                && !LicenseChecker.isLicensed(context)) {
            if (LicenseChecker.isLicensed(context)) {
                if (ToastUtils.isServiceRunning(context, ObserverService.class)) {
                    sendObserveAction(context, "com.obralix.filemanager.stop_observe_all");
                }
            } else {
                if (AppPreferences.get(context, "notify_new_file", Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
                    AppLogger.logInfo("start service : com.obralix.filemanager.start_observe");
                    Intent startIntent = new Intent(context, ObserverService.class);
                    startIntent.setAction("com.obralix.filemanager.start_observe");
                    context.startService(startIntent);
                }

                if (AppPreferences.get(context, "clean_associated_app_data", Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
                    AppLogger.logInfo("start service : com.obralix.filemanager.start_observe_uninstaller");
                    Intent startIntent = new Intent(context, ObserverService.class);
                    startIntent.setAction("com.obralix.filemanager.start_observe_uninstaller");
                    context.startService(startIntent);
                }
            }

        }
    }

    /**
     * Sends the action to the service, but turns it into stop_observe_all when both
     * notify_new_file and clean_associated_app_data are off; a stop_observe request then stops the
     * whole service.
     */
    public static void sendObserveAction(Context context, String action) {
        if (!AppPreferences.get(context, "notify_new_file", Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                && !AppPreferences.get(context, "clean_associated_app_data", Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
            action = "com.obralix.filemanager.stop_observe_all";
        }
        AppLogger.logInfo("Stop service : " + action);
        Intent intent = new Intent(context, ObserverService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    /**
     * Asks the service to ignore path in addPath, under the same feature, license and
     * notify_new_file conditions that start it.
     */
    public static void untrackPathFromContext(Context context, String path) {
        AppLogger.debug(" untrackPath : " + path);
        if (FeatureSettings.getInstance().isObserverEnabled(context)
                && !LicenseChecker.isLicensed(context)) {

            if (LicenseChecker.isLicensed(context)) {
                if (ToastUtils.isServiceRunning(context, ObserverService.class)) {
                    sendObserveAction(context, "com.obralix.filemanager.stop_observe_all");
                }
            } else {
                if (AppPreferences.get(context, "notify_new_file", Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
                    Intent intent = new Intent(context, ObserverService.class);
                    intent.setAction("com.obralix.filemanager.untrack_path");
                    intent.putExtra("path", path);
                    context.startService(intent);
                }
            }
        }
    }

    /**
     * Asks the service to empty its list of ignored paths, under the same conditions as
     * untrackPathFromContext.
     */
    public static void removeUntrackPaths(Context context) {
        AppLogger.debug("");
        if (FeatureSettings.getInstance().isObserverEnabled(context)
                && !LicenseChecker.isLicensed(context)) {

            if (LicenseChecker.isLicensed(context)) {
                if (ToastUtils.isServiceRunning(context, ObserverService.class)) {
                    sendObserveAction(context, "com.obralix.filemanager.stop_observe_all");
                }
            } else {
                if (AppPreferences.get(context, "notify_new_file", Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
                    Intent intent = new Intent(context, ObserverService.class);
                    intent.setAction("com.obralix.filemanager.remove_untrack_path");
                    context.startService(intent);
                }
            }
        }
    }

    /**
     * Walks the storage folders off the main thread, creating an unstarted observer for each, then
     * starts them all on the main thread. Weak references let the task return null and start
     * nothing if the service or the map is gone.
     */
    private static class DirectoryScanTask extends AsyncTask<Void, Void, HashMap<String, FileObserver>> {
        private WeakReference<Context> contextRef;
        private WeakReference<HashMap<String, FileObserver>> observerMapRef;

        DirectoryScanTask(Context context, HashMap<String, FileObserver> observerMap) {
            contextRef = new WeakReference<>(context);
            observerMapRef = new WeakReference<>(observerMap);
        }

        @Override
        protected HashMap<String, FileObserver> doInBackground(Void... params) {
            Context context = contextRef.get();
            HashMap<String, FileObserver> observerMap = null;
            if (context == null) {
                return observerMap;
            }
            observerMap = observerMapRef.get();
            if (observerMap == null) {
                return observerMap;
            }
            String sdcardPath = AppUtils.getSdCardPath(context);
            String iRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Depth-first walk with an explicit stack seeded with internal storage and the SD card
            // if present; the root is always pushed, so the first pop cannot fail.
            Stack<String> trackingDirs = new Stack<>();
            trackingDirs.push(iRootPath);
            if (sdcardPath != null) {
                trackingDirs.push(sdcardPath);
            }

            List<String> trackedFolders = new ArrayList<>();
            while (true) {

                String path = trackingDirs.pop();
                if (path.endsWith("Screenshot")) {
                    AppLogger.logInfo("Track Screenshot Vivo6.0.1!");
                }
                FileObserver observer = new FileEventObserver(context, path);
                // Locked because addPath may write the same map on the main thread while the scan
                // runs.
                synchronized (observerMap) { observerMap.put(path, observer); }
                File dir = new File(path);
                try {
                    if (dir.listFiles() != null) {
                        for (final File file : dir.listFiles()) {
                            String filePath = file.getAbsolutePath();
                            // Any path with a segment starting with a dot, such as
                            // /storage/.thumbnails, is skipped with everything below it.
                            if (filePath.contains("/.")) {
                                continue;
                            }
                            if (file.isDirectory() && FileOperations.isVisibleFolder(file)) {
                                // Visible subfolders not yet listed and not restricted are queued;
                                // the others are recorded in trackedFolders and not entered.
                                if (!trackedFolders.contains(filePath) && !AppUtils.isRestrictedFolder(file)) {
                                    trackingDirs.push(filePath);
                                } else {
                                    trackedFolders.add(filePath);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // A folder that fails to list is logged and the walk goes on.
                    AppLogger.logError(ex);
                }
                // The loop ends once no folder is left to pop.
                if (trackingDirs.isEmpty()) {
                    break;
                }
            }
            return observerMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, FileObserver> observerMap) {
            startAllObservers(observerMap);
        }

        /**
         * Runs on the main thread after the whole scan is done, so watching starts for all folders
         * together; a null map starts nothing.
         */
        protected void startAllObservers(HashMap<String, FileObserver> observerMap) {
            super.onPostExecute(observerMap);
            if (observerMap != null) {
                for (FileObserver observer : observerMap.values()) {
                    observer.startWatching();
                }
            }
        }
    }

    /**
     * Records the package name and label of each installed system app through the app controller,
     * off the main thread, once per uninstall-observing session.
     */
    private static class AppDataCleanupTask extends AsyncTask {

        private WeakReference<Context> contextRef;

        AppDataCleanupTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The raw AsyncTask passes an Object array; the cast relies on execute being called
            // with a Void array, as startUninstallObserve does.
            return scanInstalledApps((Void[]) params);
        }

        protected Void scanInstalledApps(Void... voids) {
            Context context = contextRef.get();
            if (context == null) {
                return null;
            }
            List<ApplicationInfo> installedApps = context.getPackageManager()
                    .getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo appInfo : installedApps) {
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    //only system apps are recorded
                    continue;
                }
                String packageName = appInfo.packageName;
                String packageLabel = PackageUtils.getAppLabel(context, packageName);
                BaseApplication.getInstance().getController().saveAppInfo(packageName, packageLabel);
            }
            return null;
        }
    }
}
