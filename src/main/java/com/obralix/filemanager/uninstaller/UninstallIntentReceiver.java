/*
 * Reacts to package broadcasts. An install records the package name and label through the
 * application controller. A removal looks for folders the app left on storage and offers to delete
 * them in an overlay dialog. Update broadcasts that carry the replacing flag are ignored, and all
 * handling depends on a stored preference that defaults to on before Android O. findLeftoverFiles
 * builds the candidate list, with the app's Android/data folders preselected and name-matched
 * top-level folders unselected. The dialog shows them through a selection-aware adapter, and the
 * clean button hands the selected entries to CleanAppDataTask, which deletes them off the main
 * thread and shows a toast.
 */
package com.obralix.filemanager.uninstaller;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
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
import android.widget.Button;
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
import com.obralix.filemanager.AppConfig;
import com.obralix.filemanager.adapters.AppDataFileAdapter;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.controller.fileoperation.FileOperations;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.utils.FeatureSettings;
import com.obralix.filemanager.utils.FileActions;
import com.obralix.filemanager.utils.LicenseChecker;
import com.obralix.filemanager.utils.PackageUtils;
import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.models.actionfile.FileInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UninstallIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // A PACKAGE_ADDED or PACKAGE_REMOVED sent during an update has EXTRA_REPLACING true and is
        // skipped here. PACKAGE_REPLACED itself passes this check but matches neither branch
        // below.
        if (!intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)
                && intent.getBooleanExtra(
                Intent.EXTRA_REPLACING, false)) {
            AppLogger.debug("update app!");
            return;
        }

        // The preference defaults to true only below Android O.
        if (AppPreferences.get(context, "clean_associated_app_data", Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
            String action = intent.getAction();
            AppLogger.debug("Action : " + action);

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String packageName = getPackageNameFromIntent(intent);
                // The label is looked up while the package is still installed, then stored with
                // its name through the controller.
                String appName = PackageUtils.getAppLabel(context, packageName);
                AppLogger.debug("app install : " + packageName + " - " + appName);
                BaseApplication.getInstance().getController().saveAppInfo(packageName, appName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                String packageName = getPackageNameFromIntent(intent);
                AppLogger.debug("PackageName : " + packageName);
                // The package is already uninstalled at this point, so the name comes from
                // PackageUtils.getAppNameFromPackage instead of the label lookup used on install.
                String appName = PackageUtils.getAppNameFromPackage(packageName);
                if (packageName != null)
                    AppLogger.debug("App Name : " + appName);
                showCleanDialog(context, packageName, appName);
            }
        }

    }

    private void showCleanDialog(final Context context, String packageName, String appName) {
        // The dialog is built only when the observer feature is on and the license check reports
        // non-premium.
        if (FeatureSettings.getInstance().isObserverEnabled(context) && !LicenseChecker.isPremium(context)) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_appdata_file, null);
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final Button cleanButton = view.findViewById(R.id.button_clean);
            AdView adView = null;
            // The banner is created and starts loading now, but it is added to the dialog later,
            // and only when a network is available.
            if (!AppConfig.proVersion) {
                // init banner ad
                adView = new AdView(context);
                adView.setAdSize(AdSize.LARGE_BANNER);
                // The test ad unit id is used when AppConfig.testAds is set.
                String idAdBanner = AppConfig.testAds ? context.getString(R.string.ad_banner_test) : context.getString(R.string.ad_new_files_banner);
                adView.setAdUnitId(idAdBanner);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        AppLogger.debug("Error code : " + i);
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLoaded() {
                        AppLogger.debug("Success");
                        super.onAdLoaded();
                    }
                });

                AdRequest request = new AdRequest.Builder()
                        .build();

                // Load Ad
                adView.loadAd(request);
            }

            // No dialog is shown when no leftover folders are found.
            List<FileInfo> leftoverFiles = findLeftoverFiles(context, packageName, appName);
            if (!leftoverFiles.isEmpty()) {
                final AppDataFileAdapter adapter = new AppDataFileAdapter(context, leftoverFiles, new AppDataFileAdapter.OnSelectionChangedListener() {
                    @Override
                    public void onSelectionCountChanged(int selectedCount) {
                        // The clean button is enabled only while at least one entry is selected,
                        // and its text colour changes with that state.
                        if (selectedCount == 0) {
                            cleanButton.setEnabled(false);
                            //noinspection deprecation
                            cleanButton.setTextColor(context.getResources().getColor(com.facebook.R.drawable.com_facebook_tooltip_blue_background));
                        } else {
                            cleanButton.setEnabled(true);
                            //noinspection deprecation
                            cleanButton.setTextColor(context.getResources().getColor(com.facebook.R.drawable.abc_seekbar_thumb_material));
                        }
                    }
                });

                // With more than 3 entries, the list height is fixed at 200 dp converted with the
                // screen density, so density 2.0 gives 400 px and the list scrolls inside it. With
                // 3 or fewer, the list auto-measures to fit its items.
                boolean checkHeight = leftoverFiles.size() > 3;
                RecyclerView fileList = view.findViewById(R.id.list_file);
                LinearLayoutManager layoutManagerFile = new LinearLayoutManager(context);
                if (checkHeight) {
                    // more than 3 items: fixed list height
                    layoutManagerFile.setAutoMeasureEnabled(false);
                    ViewGroup.LayoutParams layoutParams = fileList.getLayoutParams();
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                    float px = 200 * (displayMetrics.density);
                    layoutParams.height = (int) px;
                    fileList.setLayoutParams(layoutParams);
                } else {
                    layoutManagerFile.setAutoMeasureEnabled(true);
                }

                fileList.setLayoutManager(layoutManagerFile);
                fileList.setAdapter(adapter);
                // add banner ad
                if (!AppConfig.proVersion) {
                    // check network
                    if (AppUtils.isNetworkAvailable(context)) {
                        LinearLayout layout = view.findViewById(R.id.layout_ads_container);
                        layout.addView(adView);
                    }
                }

                TextView warningTextView = view.findViewById(R.id.dialog_title);
                // The dialog title shows the app's own name.
                warningTextView.setText(R.string.app_name);

                // init OnClickListener
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every button wired below dismisses the dialog first. Clean then deletes
                        // the selection, settings opens MainActivity with ACTION_SETTING, and
                        // more_files and cancel do nothing more.
                        dialog.dismiss();

                        Intent intent = new Intent(context, MainActivity.class);
                        // NEW_TASK is needed to start an activity from a receiver's context, and
                        // CLEAR_TASK replaces any existing task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        switch (v.getId()) {
                            case R.id.button_clean:
                                deleteFiles(context, adapter.getSelectedFiles());
                                break;
                            case R.id.setting_dialog:
                                intent.setAction("ACTION_SETTING");
                                context.startActivity(intent);
                                break;
                        }
                    }
                };

                view.findViewById(R.id.more_files).setOnClickListener(onClickListener);
                view.findViewById(R.id.setting_dialog).setOnClickListener(onClickListener);
                view.findViewById(R.id.button_cancel).setOnClickListener(onClickListener);
                view.findViewById(R.id.button_clean).setOnClickListener(onClickListener);

                dialog.setContentView(view);
                // A receiver has no activity window, so the dialog uses an overlay window type:
                // TYPE_APPLICATION_OVERLAY from Android O, where apps can no longer use
                // TYPE_SYSTEM_ALERT, and TYPE_SYSTEM_ALERT before it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }

                // Neither back nor a touch outside closes the dialog directly; the key listener
                // below decides what back does.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    int press_time = 0;
                    boolean backPressedToExitOnce = false;

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        // onKey fires for both key-down and key-up, so
                        // every even count marks one full press. The first full press shows a
                        // toast, and a second one within 3 seconds dismisses the dialog.
                        if (KeyEvent.KEYCODE_BACK == keyCode) {
                            press_time++;
                            if (press_time % 2 == 0) {
                                if (backPressedToExitOnce) {
                                    arg0.dismiss();
                                } else {
                                    this.backPressedToExitOnce = true;
                                    Toast.makeText(context, context.getString(R.string.message_back_again_to_exit), Toast.LENGTH_SHORT).show();
                                    // If no second full press comes within 3 seconds, the state
                                    // resets, so the next press shows the toast again.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            backPressedToExitOnce = false;
                                            press_time = 0;
                                        }
                                    }, 3 * 1000);
                                }
                            }
                        }
                        // Returning false leaves the event to the dialog, which does not close on
                        // back because it is not cancelable.
                        return false;
                    }
                });

                // If show throws, the exception is dropped and no dialog appears.
                try {
                    dialog.show();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void deleteFiles(Context context, List<FileInfo> selectedFiles) {
        AppLogger.debug("Data size : " + selectedFiles.size());
        // An empty selection starts no task.
        if (selectedFiles.size() == 0) return;
        // Copied to an array because AsyncTask.execute takes varargs.
        new CleanAppDataTask(context).execute(selectedFiles.toArray(new FileInfo[selectedFiles.size()]));
    }

    private List<FileInfo> findLeftoverFiles(Context context, String packageName, String appName) {
        List<FileInfo> list = new ArrayList<>();
        // The app's folder under /Android/data on internal storage is listed first when it exists,
        // with its size and preselected.
        String internalPath = AppUtils.getInternalStoragePath() + "/Android/data/" + packageName;
        AppLogger.debug("Internal Data Path : " + internalPath);
        File internalPkgDataPath = new File(internalPath);
        if (internalPkgDataPath.exists()) {
            FileInfo fileInfo = new FileInfo(internalPath, internalPkgDataPath.getName());
            fileInfo.setSizeFile(FileOperations.getPathSize(internalPath));
            fileInfo.setSelectItem(true);
            fileInfo.isDirectory = true;
            list.add(fileInfo);
        }
        // The same folder on the SD card is checked only when a card is mounted and access has
        // been granted.
        if (AppUtils.isSdCardMounted(context) && FileOperations.hasSdCardPermission(context)) {
            String sdCardPath = AppUtils.getSdCardPath(context) + "/Android/data/" + packageName;
            AppLogger.debug("SDCard Data Path : " + sdCardPath);
            File sdCardPkgDataPath = new File(sdCardPath);
            if (sdCardPkgDataPath.exists()) {
                FileInfo fileInfo = new FileInfo(sdCardPath, sdCardPkgDataPath.getName());
                fileInfo.setSizeFile(FileOperations.getPathSize(sdCardPath));
                fileInfo.setSelectItem(true);
                fileInfo.isDirectory = true;
                list.add(fileInfo);
            }
        }

        List<FileInfo> allFiles = new ArrayList<>();
        File internalStorage = new File(AppUtils.getInternalStoragePath());
        // Only top-level directories of internal storage are candidates. listFiles returns null
        // when the directory cannot be read, and this check guards against that.
        if (internalStorage.listFiles() != null && internalStorage.listFiles().length > 0) {
            for (File f : internalStorage.listFiles()) {
                if (f.isDirectory()) {
                    FileInfo fileInfo = new FileInfo(f.getPath(), f.getName());
                    fileInfo.isDirectory = true;
                    allFiles.add(fileInfo);
                }
            }
        }

        for (FileInfo f : allFiles) {
            try {
                // Excluded names are skipped. A folder matching the package name is added
                // unselected, and continue stops the app-name test from adding it twice. Any
                // exception for one folder, such as from a null package name, is logged and the
                // loop goes on.
                if (isExcludedFolder(f.getName())) continue;
                if (isRelatedFolder(f.getName(), packageName)) {
                    f.setSelectItem(false);
                    list.add(f);
                    continue;
                }
                if (matchesAppName(f.getName(), appName)) {
                    f.setSelectItem(false);
                    list.add(f);
                }
            } catch (Exception ex) {
                AppLogger.logError("Error : " + Log.getStackTraceString(ex));
            }
        }

        return list;
    }

    /**
     * Exact, case-sensitive match against the names in FileActions.excludedFolders.
     */
    private boolean isExcludedFolder(String folderName) {
        boolean exist = false;
        for (String name : FileActions.excludedFolders) {
            if (name.equals(folderName)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * The folder name has its spaces removed and is lower-cased, then checked as a substring of
     * the package name: "Whats App" becomes "whatsapp", which is inside "com.whatsapp". The
     * package name itself is not lower-cased.
     */
    private boolean isRelatedFolder(String folderName, String packageName) {
        return packageName.contains(folderName.replace(" ", "").toLowerCase());
    }

    /**
     * Matches when the app name, without spaces and lower-cased, contains a folder name of at
     * least 2 characters: app "My Notes" and folder "Notes" give "mynotes", which contains
     * "notes". A null app name throws inside the try and gives false.
     */
    private boolean matchesAppName(String folderName, String appName) {
        boolean result = false;
        try {
            folderName = folderName.replace(" ", "").toLowerCase();
            if (appName.replaceAll(" ", "").toLowerCase().contains(folderName) && folderName.length() >= 2) {
                result = true;
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Package broadcasts carry a package: URI whose scheme-specific part is the package name.
     * Without data the result is null.
     */
    private String getPackageNameFromIntent(Intent intent) {
        String packageName = null;
        Uri uri = intent.getData();
        if (uri != null) packageName = uri.getSchemeSpecificPart();
        return packageName;
    }

    /**
     * Static and holding only a weak reference, so the task does not keep the receiver's context
     * reachable while it deletes.
     */
    private static class CleanAppDataTask extends AsyncTask<FileInfo, Void, Void> {
        private WeakReference<Context> contextRef;

        CleanAppDataTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(FileInfo... params) {
            return deleteInBackground(params);
        }

        protected Void deleteInBackground(FileInfo... params) {
            Context context = contextRef.get();
            assert context != null;
            FileOperations fileOperations = new FileOperations();
            // Each path is deleted through FileOperations. The success flag is only logged, so a
            // failed deletion does not change what follows.
            for (FileInfo fileInfo : params) {
                AppLogger.debug("delete : " + fileInfo.getPath());
                AppLogger.debug("result : " + fileOperations.deleteFile(context, new File(fileInfo.getPath())).isSuccess());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }

        protected void showResult(Void result) {
            super.onPostExecute(result);
            Context context = contextRef.get();
            assert context != null;
            // The toast reports success whatever the individual deletions returned.
            Toast.makeText(context, context.getString(R.string.txt_delete_success), Toast.LENGTH_SHORT).show();
        }
    }
}
