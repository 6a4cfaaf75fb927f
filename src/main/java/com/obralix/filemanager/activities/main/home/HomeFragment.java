/*
 * Runs the home screen of the file manager. It shows used and total space for internal storage and
 * an SD card, a file count for each category, and a grouped list of recent files, with shortcuts
 * to other screens. onCreateView inflates the layout, binds the views and click listeners, and
 * asks for storage permission, or for overlay permission if storage is already granted. Each
 * onResume refreshes the screen through HomeDataLoader and registers two broadcast receivers,
 * which onPause unregisters. The loader reports back through onCountUpdated, and context-menu
 * actions arrive through the FileActionListener methods, which hand them to FileOperationDialogs,
 * AppController or AppUtils.
 */
package com.obralix.filemanager.activities.main.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.adapter.RecentFilesAdapter;
import com.obralix.filemanager.activities.base.AppLinks;
import com.obralix.filemanager.activities.cloud.CloudActivity;
import com.obralix.filemanager.activities.main.FileActionListener;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.activities.main.RecentFileListener;
import com.obralix.filemanager.activities.main.apps.fragment.AppsCategory;
import com.obralix.filemanager.activities.main.audio.fragment.AudioCategory;
import com.obralix.filemanager.activities.main.compress.fragment.CompressCategory;
import com.obralix.filemanager.activities.main.documents.fragment.DocumentCategory;
import com.obralix.filemanager.activities.main.favorites.fragment.FavoriteCategory;
import com.obralix.filemanager.activities.main.home.HomeDataLoader;
import com.obralix.filemanager.activities.main.images.fragment.ImageCategory;
import com.obralix.filemanager.activities.main.storage.fragment.StorageSection;
import com.obralix.filemanager.activities.main.intro.StoragePermissionCallback;
import com.obralix.filemanager.activities.main.recent.fragment.RecentFilesSection;
import com.obralix.filemanager.activities.main.videos.fragment.VideoCategory;
import com.obralix.filemanager.activities.search.SearchActivity;
import com.obralix.filemanager.activities.setting.SettingActivity;
import com.obralix.filemanager.activities.storage.StorageActivity;
import com.obralix.filemanager.controller.FileContextMenu;
import com.obralix.filemanager.controller.FileOperationDialogs;
import com.obralix.filemanager.controller.fileoperation.FileOperations;
import com.obralix.filemanager.recyclebin.RecycleBinCategory;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.utils.FeatureSettings;
import com.obralix.filemanager.utils.FileShortcutHelper;
import com.obralix.filemanager.utils.StorageUtils;
import com.obralix.filemanager.utils.ViewModePrefs;
import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.filemanager.listener.FileItemListener;
import com.obralix.filemanager.models.GroupRecentFiles;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.models.api.CleanerObject;
import com.obralix.filemanager.models.bookmark.FileBookMark;
import com.obralix.filemanager.sendanywhere.SendAnyWhereService;
import com.obralix.filemanager.webserver.AndroidWebServiceActivity;
import com.obralix.filemanager.controller.AppController;
import com.utils.AppLogger;
import com.utils.AppPreferences;
import com.utils.ToastUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for every home card and as the listener for recent-row clicks, file
 * actions and HomeDataLoader results, so all of these callbacks land on this one instance.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, FileActionListener, RecentFileListener, FileItemListener {
    private ProgressBar sdcardProgress;
    private ProgressBar internalProgress;
    private RecyclerView recentList;
    private LinearLayout sdcardContainer;
    private LinearLayout internalContainer;
    private LinearLayout settingContainer;
    private LinearLayout storeContainer;
    private LinearLayout cloudContainer;
    private LinearLayout pcContainer;
    private View imageButton;
    private View audioButton;
    private View videoButton;
    private View documentButton;
    private View appButton;
    private View downloadButton;
    private View compressButton;
    private View favoriteButton;
    private View recycleBinButton;
    private TextView sdcardLabel;
    private TextView internalLabel;
    private TextView viewAllButton;
    private NestedScrollView homeScroll;

    private TextView totalRecentCount;
    // count category
    private TextView countImage;
    private TextView countAudio;
    private TextView countVideo;
    private TextView countDocument;
    private TextView countApp;
    private TextView countFavorites;
    private TextView countRecycleBin;
    private TextView countDownload;
    private TextView countCompress;

    /**
     * Shared between the "send_start", "send_key" and "send_cancel" broadcasts: "send_start"
     * creates it, and the other two dismiss it if it is still showing.
     */
    AlertDialog loadingDialog;
    /**
     * Whole-number percentages from AppUtils.usedPercent, cast to int in loadStorageSizes and fed
     * straight to the progress bars.
     */
    private int internalUsedPercent, sdcardUsedPercent;
    /**
     * Sizes in gigabytes from AppUtils.toGigabytes; both SD card values are 0 when no SD card path
     * is found, which hides the SD card row.
     */
    private double internalTotalSpace, sdcardTotalSpace, sdcardFreeSpace, internalFreeSpace;

    /**
     * Replaced with a new adapter each time a "file_recent" result arrives.
     */
    private RecentFilesAdapter recentAdapter;

    /**
     * Set in onCreateView by casting the host activity, so the fragment must be hosted by
     * MainActivity.
     */
    private MainActivity mainActivity;

    private View rootView;
    private FileOperationDialogs fileActions;
    private FileContextMenu actionMenuHelper;
    /**
     * The application-wide AppController, used here as the store behind bookmark and favorite
     * actions.
     */
    private AppController bookmarkStore;
    /**
     * Created anew for each view in onCreateView and released in onDestroyView; it stays null
     * before the first view exists, which reloadRecentFiles guards against.
     */
    private HomeDataLoader dataLoader;

    private boolean permissionGranted = false;
    /**
     * Passed unchanged to ViewModePrefs.requestSdCardAccess by both paths that ask for SD card
     * access.
     */
    private StoragePermissionCallback storagePermissionCallback = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A host activity other than MainActivity makes this cast throw ClassCastException.
        mainActivity = (MainActivity) getActivity();
        fileActions = new FileOperationDialogs(this);
        actionMenuHelper = new FileContextMenu(mainActivity, this);
        bookmarkStore = ((BaseApplication) mainActivity.getApplication()).getController();

        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // The loader reports counts and recent-file groups to this fragment through
        // onCountUpdated.
        dataLoader = new HomeDataLoader(mainActivity);
        dataLoader.setListener(this);

        // Views must be bound first, because bindClickListeners sets listeners on the fields
        // bindViews fills; the reverse order would throw NullPointerException.
        bindViews();
        bindClickListeners();

        // When storage is not yet granted, the grant result comes back in
        // onRequestPermissionsResult, which then asks for overlay permission itself. Otherwise
        // overlay permission is asked for right away.
        if (!FeatureSettings.getInstance().isStorageGranted(mainActivity)) {
            FeatureSettings.getInstance().requestStoragePermission(this);

        } else {
            requestOverlayPermission();
        }

        return rootView;
    }

    /**
     * Asks only when overlay is not yet granted; onActivityResult starts the observer when request
     * code 1002 returns with overlay granted.
     */
    private void requestOverlayPermission() {
        if (!FeatureSettings.getInstance().isOverlayGranted(mainActivity)) {
            AppLogger.debug("request overlay permission");
            FeatureSettings.getInstance().requestOverlayPermission(this);
        }
    }

    /**
     * Called from onResume and after storage permission is granted. It resets the action-bar
     * title, starts the activity's observer when overlay is allowed, reloads the loader and
     * recomputes the storage bars.
     */
    private void refreshHomeScreen() {
        AppLogger.debug("OverlayPermission : " + FeatureSettings.getInstance().isOverlayGranted(mainActivity));
        mainActivity.getSupportActionBar().setTitle(R.string.title_file_manager);
        if (FeatureSettings.getInstance().isOverlayGranted(mainActivity)) {
            mainActivity.startObserverIfEnabled();
        }
        getStorageFileInfos();

        // The loader's results arrive later through onCountUpdated, one call per result type.
        dataLoader.reload();
        loadStorageSizes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is refreshed before the receivers are registered, so broadcasts only trigger
        // reloads once the first refresh has started.
        refreshHomeScreen();

        // Any exception during registration is swallowed, so a failed registration leaves the
        // screen working without send or extract updates.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("receive_success");
            intentFilter.addAction("send_key");
            intentFilter.addAction("send_start");
            intentFilter.addAction("send_cancel");
            getActivity().registerReceiver(sendReceiver, intentFilter);
            mainActivity.registerReceiver(extractReceiver, new IntentFilter("REFRESH_DATA_FRAGMENT"));
        } catch (Exception e) {

        }
    }

    /**
     * Undoes the registrations from onResume. Unregistering a receiver that was never registered
     * throws IllegalArgumentException, and the empty catch absorbs it.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            mainActivity.unregisterReceiver(sendReceiver);
            mainActivity.unregisterReceiver(extractReceiver);
        } catch (Exception e) {

        }

    }

    /**
     * Turns send-progress broadcasts into dialogs: "send_start" shows a waiting dialog, "send_key"
     * replaces it with the key to share, "send_cancel" closes it, and "receive_success" reloads
     * the recent files.
     */
    BroadcastReceiver sendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "send_key":
                        // The waiting dialog is closed and cleared before the key dialog appears,
                        // so the two are never shown together.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // Kept final so the share and copy button listeners below can capture the
                        // key.
                        final String sendKey = intent.getStringExtra("send_key");

                        // Not cancelable, so the dialog closes only through Share, Copy or Cancel.
                        // The share intent sends the key message as plain text through the system
                        // chooser.
                        new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.message_sendanywhere_key) + sendKey).setCancelable(false).setPositiveButton(R.string.button_share_key, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, (getString(R.string.message_sendanywhere_key) + sendKey));
                                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.button_share_key)));
                            }
                        }).setNeutralButton(R.string.button_copy_key, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ToastUtils.copyToClipboard(mainActivity, sendKey);
                                ToastUtils.show(mainActivity, mainActivity.getString(R.string.msg_clipboard));
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                        break;

                    case "send_start":
                        // An older waiting dialog is dismissed before the field is overwritten, so
                        // a repeated "send_start" does not leave a stray dialog on screen.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        loadingDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.message_generating_key)
                                .setPositiveButton(R.string.button_background, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                            loadingDialog.dismiss();
                                    }
                                }).create();
                        loadingDialog.show();

                        break;

                    case "send_cancel":
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        break;

                    case "receive_success":
                        reloadRecentFiles();
                        break;
                }

            }
        }
    };

    /**
     * Reacts to "REFRESH_DATA_FRAGMENT": with no "FILE_EXTRACT" extra it only reloads the recent
     * files, and with one it opens the folder that extra names.
     */
    private BroadcastReceiver extractReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getStringExtra("FILE_EXTRACT") == null) {
                reloadRecentFiles();
            } else {
                String path = intent.getStringExtra("FILE_EXTRACT");
                openExtractedFolder(path);
            }
        }
    };

    /**
     * Does nothing when the path no longer exists. Otherwise it wraps the folder as a FileInfo of
     * type "folder" so MainActivity opens it as a directory.
     */
    private void openExtractedFolder(String path) {
        File folder = new File(path);
        if (folder.exists()) {
            FileInfo info = new FileInfo(folder.getAbsolutePath(), folder.getName());
            info.setType("folder");
            mainActivity.openFileInfo(info);
        }
    }


    /**
     * Builds the storage roots: internal storage always comes first, and the SD card is added
     * second only when it is mounted. Search uses the list as its root volumes.
     */
    private List<FileInfo> getStorageFileInfos() {
        List<FileInfo> listMainVolume = new ArrayList<>();
        listMainVolume.clear();
        listMainVolume.add(new FileInfo(Environment.getExternalStorageDirectory().getAbsolutePath(), mainActivity.getString(R.string.txt_internal_storage)));
        if (AppUtils.isSdCardMounted(mainActivity)) {
            listMainVolume.add(new FileInfo(AppUtils.getSdCardPath(mainActivity), mainActivity.getString(R.string.txt_sdcard)));
        }
        return listMainVolume;
    }

    /**
     * Every card and button routes to onClick, which tells them apart by view id.
     */
    private void bindClickListeners() {
        imageButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        documentButton.setOnClickListener(this);
        appButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        compressButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        recycleBinButton.setOnClickListener(this);
        sdcardContainer.setOnClickListener(this);
        internalContainer.setOnClickListener(this);
        settingContainer.setOnClickListener(this);
        storeContainer.setOnClickListener(this);
        cloudContainer.setOnClickListener(this);
        pcContainer.setOnClickListener(this);
        viewAllButton.setOnClickListener(this);
    }

    /**
     * Also resets the activity's state for the home screen and scrolls the home scroll view back
     * to the top.
     */
    private void bindViews() {
        mainActivity.ignoreLegacyCall(this.getString(R.string.app_name));
        mainActivity.setOtherFlag(false);

        homeScroll = rootView.findViewById(R.id.scrollHome);
        homeScroll.fullScroll(View.FOCUS_UP);

        recentList = rootView.findViewById(R.id.rv_recent_file);
        // row content of storage card
        sdcardContainer = rootView.findViewById(R.id.ll_sdcard_home);
        internalContainer = rootView.findViewById(R.id.ll_internal_home);

        // row feature card
        settingContainer = rootView.findViewById(R.id.ll_setting_home);
        storeContainer = rootView.findViewById(R.id.ll_store_home);
        cloudContainer = rootView.findViewById(R.id.ll_clound_home);
        pcContainer = rootView.findViewById(R.id.ll_pc_home);


        // view click category card
        imageButton = rootView.findViewById(R.id.btn_image_home);
        audioButton = rootView.findViewById(R.id.btn_audio_home);
        videoButton = rootView.findViewById(R.id.btn_video_home);
        documentButton = rootView.findViewById(R.id.btn_document_home);
        appButton = rootView.findViewById(R.id.btn_app_home);
        downloadButton = rootView.findViewById(R.id.btn_download_home);
        compressButton = rootView.findViewById(R.id.btn_compress_home);
        favoriteButton = rootView.findViewById(R.id.btn_favorite_home);
        recycleBinButton = rootView.findViewById(R.id.btn_recyclebin_home);

        // view action recent
        viewAllButton = rootView.findViewById(R.id.tv_view_all);

        // progress bar sdcard and internal
        sdcardProgress = rootView.findViewById(R.id.progressbar_sdcard);
        internalProgress = rootView.findViewById(R.id.progresbar_internal);

        // label sdcard and internal
        sdcardLabel = rootView.findViewById(R.id.tv_sdcard);
        internalLabel = rootView.findViewById(R.id.tv_internal_storage);

        // category count
        totalRecentCount = rootView.findViewById(R.id.tv_total_file_recent);
        countImage = rootView.findViewById(R.id.tv_count_image);
        countAudio = rootView.findViewById(R.id.tv_count_audio);
        countVideo = rootView.findViewById(R.id.tv_count_video);
        countApp = rootView.findViewById(R.id.tv_count_app);
        countRecycleBin = rootView.findViewById(R.id.tv_count_recyclebin);
        countDocument = rootView.findViewById(R.id.tv_count_document);
        countDownload = rootView.findViewById(R.id.tv_count_download);
        countCompress = rootView.findViewById(R.id.tv_count_compress);
        countFavorites = rootView.findViewById(R.id.tv_count_favorites);

    }

    /**
     * Builds a new layout manager and adapter on each call instead of updating the old ones.
     */
    private void setRecentFiles(List<GroupRecentFiles> items) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity);

        // Turning off change animations stops the default cross-fade when a row is rebound.
        RecyclerView.ItemAnimator animator = recentList.getItemAnimator();
        if (animator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        recentAdapter = new RecentFilesAdapter(mainActivity, items, this);
        // Auto-measure lets the list take its full content height inside the NestedScrollView;
        // with nested scrolling off, the list scrolls together with the page.
        layoutManager.setAutoMeasureEnabled(true);
        recentList.setLayoutManager(layoutManager);
        recentList.setAdapter(recentAdapter);
        recentList.setNestedScrollingEnabled(false);
    }

    private void updateStorageBars() {

        // The bars are filled with the used share, as the labels show used/total. For example, a
        // value of 30 fills the bar to 30.
        sdcardProgress.setProgress(sdcardUsedPercent);
        internalProgress.setProgress(internalUsedPercent);

        // "#0.00" always gives two decimals and at least one integer digit. For example, a total
        // of 32.0 and free space of 12.5 give the label "19.50GB/32.00GB", and 0.5 prints as
        // "0.50".
        NumberFormat df = new DecimalFormat("#0.00");
        String valueInternal = "" + df.format(internalTotalSpace - internalFreeSpace);
        String valueSdcard = "" + df.format(sdcardTotalSpace - sdcardFreeSpace);

        sdcardLabel.setText(valueSdcard + "GB" + "/" + df.format(sdcardTotalSpace) + "GB");
        internalLabel.setText(valueInternal + "GB" + "/" + df.format(internalTotalSpace) + "GB");

        //Have not mount SDcard
        if (sdcardTotalSpace <= 0) {
            sdcardContainer.setVisibility(View.GONE);
        } else {
            sdcardContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run before updateStorageBars, because the bars and labels read the fields filled here.
     */
    private void loadStorageSizes() {
        // When no SD card path is found, both SD card sizes become 0, so its used percent is
        // whatever usedPercent returns for zeros and updateStorageBars hides the SD card row.
        String sdcardPath = AppUtils.getSdCardPath(mainActivity);
        if (sdcardPath != null) {
            sdcardTotalSpace = AppUtils.toGigabytes(AppUtils.getTotalBytes(sdcardPath));
            sdcardFreeSpace = AppUtils.toGigabytes(AppUtils.getFreeBytes(sdcardPath));
        } else {
            sdcardTotalSpace = sdcardFreeSpace = 0;
        }

        internalTotalSpace = AppUtils.toGigabytes(AppUtils.getTotalBytes(Environment.getExternalStorageDirectory().getAbsolutePath()));
        internalFreeSpace = AppUtils.toGigabytes(AppUtils.getFreeBytes(Environment.getExternalStorageDirectory().getAbsolutePath()));
        // The int cast truncates, so 61.9 percent fills the bar to 61.
        internalUsedPercent = (int) AppUtils.usedPercent(internalTotalSpace, internalFreeSpace);
        sdcardUsedPercent = (int) AppUtils.usedPercent(sdcardTotalSpace, sdcardFreeSpace);

        updateStorageBars();
    }

    @Override
    public void onClick(View v) {

        // Category buttons and the storage rows swap in a fragment inside MainActivity, while
        // cloud, PC and store start their own activities after setting "KEY_APP_IS_UNLOCKED" to
        // true.
        switch (v.getId()) {

            case R.id.ll_clound_home:
                AppPreferences.put(getContext(), "KEY_APP_IS_UNLOCKED", true);
                Intent intent = new Intent(getActivity(), CloudActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing CloudActivity forward and clears the
                // activities above it, instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btn_app_home:
                mainActivity.showFragment(AppsCategory.newInstance());
                break;
            case R.id.ll_internal_home:
                mainActivity.showFragment(StorageSection.newInternalInstance());
                break;
            case R.id.btn_audio_home:
                mainActivity.showFragment(AudioCategory.newInstance());
                break;
            case R.id.btn_document_home:
                mainActivity.showFragment(DocumentCategory.newInstance());
                break;
            case R.id.btn_compress_home:
                mainActivity.showFragment(CompressCategory.newInstance());
                break;
            case R.id.btn_download_home:
                mainActivity.showFragment(StorageSection.newDownloadsInstance());
                break;
            case R.id.btn_favorite_home:
                mainActivity.showFragment(FavoriteCategory.newInstance());
                break;
            case R.id.btn_image_home:
                mainActivity.showFragment(ImageCategory.newInstance());
                break;
            case R.id.ll_pc_home:
                AppPreferences.put(getContext(), "KEY_APP_IS_UNLOCKED", true);
                Intent intent2 = new Intent(mainActivity, AndroidWebServiceActivity.class);
                startActivity(intent2);
                break;
            case R.id.btn_recyclebin_home:
                mainActivity.showFragment(RecycleBinCategory.newInstance());
                break;
            case R.id.ll_sdcard_home:
                mainActivity.showFragment(StorageSection.newSdCardInstance(mainActivity));
                break;
            case R.id.ll_setting_home:
                mainActivity.openActivity(SettingActivity.class);
                break;
            case R.id.ll_store_home:
                AppPreferences.put(getContext(), "KEY_APP_IS_UNLOCKED", true);
                Intent intent3 = new Intent(mainActivity, StorageActivity.class);
                startActivity(intent3);
                break;
            case R.id.btn_video_home:
                mainActivity.showFragment(VideoCategory.newInstance());
                break;
            case R.id.tv_view_all:
                mainActivity.showFragment(RecentFilesSection.newInstance());
                break;
        }
    }

    /**
     * Archives go to the extract confirmation dialog instead of being opened. Other files open as
     * part of the whole recent list, at their position in it.
     */
    private void openRecentFile(FileInfo info) {
        try {
            if (AppUtils.isArchive(info.getPath())) {
                extractItem(info);
            } else {
                List<FileInfo> paths = dataLoader.getRecentFiles();
                // The lookup depends on FileInfo equality; a file not in the list gives an index
                // of -1. Any exception while opening is logged and the tap does nothing more.
                int fileIndex = paths.indexOf(info);
                AppUtils.openFile(mainActivity, "file_recent", paths, fileIndex, false);
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    @Override
    public void onFileClick(View view, FileInfo fileInfo) {

        // The overflow icon on a recent row opens the context menu for that single file, and a tap
        // on the row itself opens the file.
        switch (view.getId()) {
            case R.id.iv_popup_list_recent:
                actionMenuHelper.show(view, "file", Arrays.asList(fileInfo));
                break;
            case R.id.ll_child_recent:
                openRecentFile(fileInfo);
                break;
        }

    }

    /**
     * Safe to call from receivers and file actions before the view exists, because the loader is
     * checked for null.
     */
    public void reloadRecentFiles() {
        if (dataLoader != null) {
            dataLoader.reload();
        }
    }


    /**
     * Handle the result permission request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AppLogger.logInfo("onRequestPermissionsResult");
        // Only request code 1003 is handled here; the super call below still runs for every code.
        switch (requestCode) {
            case 1003:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Order matters: the screen is refreshed first, then overlay permission is
                    // asked for, and SD card access is checked last.
                    permissionGranted = true;
                    refreshHomeScreen();
                    requestOverlayPermission();
                    checkStorageAccess();
                } else {
                    // Denial shows a dialog that either closes the activity or asks again, plus a
                    // toast.
                    showPermissionDeniedDialog();
                    ToastUtils.show(mainActivity, mainActivity.getString(R.string.lbl_alert_storage_permission_denied));
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Asks for SD card access only when a card is mounted and FileOperations reports that access
     * has not yet been given.
     */
    private void checkStorageAccess() {
        if (AppUtils.isSdCardMounted(mainActivity) && !FileOperations.hasSdCardPermission(mainActivity)) {
            ViewModePrefs.requestSdCardAccess(mainActivity, this, storagePermissionCallback);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose to exit or to grant. If show throws,
     * for example when the activity is gone, the exception is ignored.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.permission_storage_denied_message);
        builder.setNegativeButton(R.string.button_exit_app, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        builder.setPositiveButton(R.string.button_grant,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FeatureSettings.getInstance().requestStoragePermission(HomeFragment.this);
                    }
                });
        builder.setCancelable(false);
        try {
            builder.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        // The loader is released before the view is torn down, and a new one is made on the next
        // onCreateView.
        if (dataLoader != null) dataLoader.release();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(com.facebook.R.style.Base_AlertDialog_AppCompat, menu);
        menu.findItem(R.id.more_selected).setVisible(false);
        // The warning item is stored on the activity and shown only when the BaseApplication
        // settings flag is true; when the flag is false, the observer is started instead.
        mainActivity.menuItem = menu.findItem(R.id.menu_warning);
        mainActivity.menuItem.setVisible(BaseApplication.getInstance().settings);
        if (!BaseApplication.getInstance().settings)
            mainActivity.startObserverIfEnabled();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_search:
                // Search receives the loader's current files and the storage roots from
                // getStorageFileInfos, with "all" as the type.
                List<FileInfo> infos = dataLoader.getCurrentFiles();
                SearchActivity.start(mainActivity, null, "all", infos, getStorageFileInfos(), true);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Code 1006 carries the tree picked for SD card access. A URI that is not a tree, or
            // not the root of the SD card, is rejected with a toast and nothing is saved.
            if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
                Uri treeUri = data.getData();
                AppLogger.logInfo("Handle treeUri : " + treeUri.toString());
                if (!FileOperations.isTreeUri(treeUri.toString()) || !AppUtils.isSdCardRoot(getActivity(), treeUri))
                    ToastUtils.show(getContext(), getContext().getString(R.string.txt_alert_choose_root_sdcard));
                else {
                    getContext().grantUriPermission(getContext().getPackageName(), treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Taking the persistable grant keeps access after the app restarts. The URI
                    // string saved under TREE_URI is what requestSdCardPermission checks later.
                    getContext().getContentResolver().takePersistableUriPermission(treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // After the URI is saved, the file action waiting for SD card access runs at
                    // once.
                    AppPreferences.put(getContext(), "TREE_URI", treeUri.toString());
                    if (fileActions != null) {
                        fileActions.performPendingAction(getContext());
                    }
                }
            }

            // Code 1023 only shows a toast about ringtone permission, and only on Marshmallow and
            // later.
            if (requestCode == 1023) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ToastUtils.show(mainActivity, getString(R.string.msg_set_permission_ring_tone));
                }
            }

            // Code 1002 is the return from the overlay permission screen; the observer starts only
            // if overlay is now granted.
            if (requestCode == 1002) {
                AppLogger.debug("REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS");
                if (FeatureSettings.getInstance().isOverlayGranted(mainActivity)) {
                    mainActivity.startObserverIfEnabled();
                }
            }
        }
    }

    @Override
    public void onPermissionClick(View v) {

    }

    @Override
    public void deleteItems(List<FileInfo> infos) {
        // Passes "file" as the source type; the dialog chooses between deleting the items and
        // moving them to the recycle bin.
        fileActions.showDeleteOrRecycleDialog(mainActivity, infos, "file");
    }

    @Override
    public void renameItem(FileInfo model) {
        // A null model is ignored, so no rename dialog appears.
        if (model != null) {
            fileActions.showRenameDialog(mainActivity, model.getPath());
        }

    }

    @Override
    public void openWith(FileInfo model) {
        File file = new File(model.getPath());
        // The true flag is passed to AppUtils.openFile for "open with".
        AppUtils.openFile(file, mainActivity, true);
    }

    @Override
    public void openItem(View view, FileInfo fileInfo) {
        // An item with a null or empty path is ignored. Otherwise it opens like a tapped recent
        // file, but without the archive check.
        String folderPath = fileInfo.getPath();
        if (folderPath == null || folderPath.isEmpty()) {
            return;
        }
        List<FileInfo> items = dataLoader.getRecentFiles();
        int fileIndex = items.indexOf(fileInfo);
        AppUtils.openFile(mainActivity, "file_recent", items, fileIndex, false);
    }


    /**
     * Opens the folder that contains the file. A path with no parent makes getParentFile return
     * null, and the resulting exception is caught and logged.
     */
    @Override
    public void openParentFolder(FileInfo info) {
        try {
            File file = new File(info.getPath());
            FileInfo fileInfo = new FileInfo();
            fileInfo.setName(file.getParentFile().getName());
            fileInfo.setPath(file.getParentFile().getAbsolutePath());
            fileInfo.isDirectory = true;
            fileInfo.setType("folder");
            mainActivity.openFileInfo(fileInfo);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    @Override
    public void showProperties(FileInfo model) {
        fileActions.showFileProperties(model, "file", mainActivity);
    }

    @Override
    public void copyItems(List<FileInfo> infos) {
        // Puts the selection on the app's clipboard through StorageUtils; the null third argument
        // is passed as-is.
        StorageUtils.setClipboard(mainActivity, infos, null);
    }

    @Override
    public void pasteItems(List<FileInfo> infos) {

    }


    @Override
    public void moveToFolder(List<FileInfo> infos) {
        // The true flag sets the dialog to move; copyToFolder below passes false for copy.
        fileActions.showCopyMoveDialog(mainActivity, infos, true, "file");
    }

    @Override
    public void copyToFolder(List<FileInfo> infos) {
        fileActions.showCopyMoveDialog(mainActivity, infos, false, "file");
    }

    @Override
    public void shareItems(List<FileInfo> infos) {
        ArrayList<String> paths = new ArrayList<>();
        for (FileInfo info : infos) {
            paths.add(info.getPath());
        }
        // An empty selection shares nothing.
        if (!paths.isEmpty())
            AppUtils.shareFiles(mainActivity, paths);
    }

    @Override
    public void extractItem(FileInfo fileInfo) {
        // Only confirms extraction of the archive path; the extract receiver later opens the
        // resulting folder if its path arrives in "FILE_EXTRACT".
        fileActions.showExtractConfirmDialog(mainActivity, fileInfo.getPath());
    }

    @Override
    public void compressItems(List<FileInfo> infos) {

    }

    /**
     * Folders are skipped, so only plain files are sent. When nothing is left, no service is
     * started and nothing reloads.
     */
    @Override
    public void sendFiles(List<FileInfo> files) {
        ArrayList<String> paths = new ArrayList<>();
        for (FileInfo info : files) {
            if (!new File(info.getPath()).isDirectory()) {
                paths.add(info.getPath());
            }
        }
        if (paths.size() != 0) {
            // Starts SendAnyWhereService with the "send_start" action, which uses the same action
            // names the sendReceiver listens for.
            Intent intent = new Intent(getActivity(), SendAnyWhereService.class);
            intent.setAction("send_start");
            intent.putStringArrayListExtra("send_paths", paths);
            getActivity().startService(intent);
            reloadRecentFiles();
        }
    }

    @Override
    public void receiveFiles(View view, FileInfo info) {

    }

    @Override
    public void setAsRingtone(FileInfo model) {
        if (FileShortcutHelper.canSetRingtone(mainActivity, model.getPath())) {
            // The ringtone is set only when FileShortcutHelper allows it for this path.
            FileShortcutHelper.setRingtone(mainActivity, model.getPath(), fileActions);
        }
    }

    /**
     * Sets "KEY_APP_IS_UNLOCKED" to true before opening settings, like the cloud, PC and store
     * shortcuts do.
     */
    @Override
    public void openSettings() {
        AppPreferences.put(mainActivity, "KEY_APP_IS_UNLOCKED", true);
        mainActivity.startActivity(new Intent(mainActivity, SettingActivity.class));
    }

    /**
     * Sets the wallpaper on the thread pool so the work stays off the main thread; onPostExecute
     * then shows a success or failure toast on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void setAsWallpaper(FileInfo info) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                return runInBackground(voids);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                showResult(aBoolean);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected Boolean runInBackground(Void... params) {
                return FileOperationDialogs.setAsWallpaper(mainActivity, info);
            }

            protected void showResult(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    ToastUtils.show(mainActivity, mainActivity.getString(R.string.lbl_set_wallpaper_successfully));

                } else {
                    ToastUtils.show(mainActivity, mainActivity.getString(R.string.lbl_set_wallpaper_failed));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void toggleSelection(FileInfo info) {

    }

    /**
     * The home screen has no multi-select mode, so selection queries always answer false and the
     * selection methods do nothing.
     */
    @Override
    public boolean isSelectionMode() {
        return false;
    }

    /**
     * Home is the top level, so there is no parent folder to go up to.
     */
    @Override
    public boolean canGoUp() {
        return false;
    }

    @Override
    public void deselectAll() {

    }

    /**
     * Saves the bookmark through the AppController, then reloads so the favorite count and the
     * recent list pick up the change.
     */
    @Override
    public void addBookmark(FileInfo file) {
        FileBookMark entity = new FileBookMark();
        entity.setName(file.getName());
        entity.setPathFile(file.getPath());
        bookmarkStore.addBookmark(file);
        reloadRecentFiles();
    }

    @Override
    public void removeFavorites(List<FileInfo> files) {
        bookmarkStore.remove(files);
        reloadRecentFiles();
    }

    /**
     * Matching is by path only.
     */
    @Override
    public boolean isFavorite(FileInfo file) {
        return bookmarkStore.isBookmarked(file.getPath());
    }

    @Override
    public void restoreFromRecycleBin(List<FileInfo> files) {

    }

    @Override
    public void startSelection() {

    }

    /**
     * Lollipop and later only. With no saved "TREE_URI" the user is asked to pick the SD card
     * root, and the answer arrives as request code 1006. With a saved URI, the pending file action
     * runs right away.
     */
    @Override
    public void requestSdCardPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String path = AppPreferences.get(getContext(), "TREE_URI", "");
            if (path.isEmpty()) {
                ViewModePrefs.requestSdCardAccess(mainActivity, this, storagePermissionCallback);
            } else {
                if (fileActions != null) {
                    fileActions.performPendingAction(getContext());
                }
            }
        }
    }

    @Override
    public void onRefreshRequested() {

    }

    @Override
    public void onDataChanged() {
    }

    // phan ghi count len view
    @Override
    public void onCountUpdated(HomeDataLoader.CountResult result) {
        // Dispatches on the result type string: each category type writes its count into the
        // matching label, "file_recent" rebuilds the recent list and "folder" hands the current
        // files to the activity. Any other type is ignored.
        switch (result.type) {
            case "audio": {
                countAudio.setText(String.valueOf(result.count));
                break;
            }
            case "video": {
                countVideo.setText(String.valueOf(result.count));
                break;
            }
            case "document": {
                countDocument.setText(String.valueOf(result.count));
                break;
            }
            case "app": {
                countApp.setText(String.valueOf(result.count));
                break;
            }
            case "file_download": {
                countDownload.setText(String.valueOf(result.count));
                break;
            }
            case "compress": {
                countCompress.setText(String.valueOf(result.count));
                break;
            }
            case "favorite": {
                countFavorites.setText(String.valueOf(result.count));
                break;
            }
            case "recycler_bin": {
                countRecycleBin.setText(String.valueOf(result.count));
                break;
            }
            case "image": {
                countImage.setText(String.valueOf(result.count));
                break;
            }
            case "file_recent": {
                // Groups are built in the order of the loader's keys, each with the files the map
                // holds for that key. An exception while building is logged, and the groups built
                // so far are still shown.
                List<String> keys = dataLoader.getGroupKeys();
                HashMap<String, List<FileInfo>> mapRecent = dataLoader.getGroupMap();
                List<GroupRecentFiles> items = new ArrayList<>();
                try {
                    for (int j = 0; j < keys.size(); j++) {
                        String key = keys.get(j);
                        GroupRecentFiles itemFolder = new GroupRecentFiles(key, mapRecent.get(key));
                        items.add(itemFolder);
                    }
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
                setRecentFiles(items);
                break;
            }
            case "folder": {
                // Hands the loader's current files to MainActivity as the "root" folder selection.
                mainActivity.setSelectedFiles(dataLoader.getCurrentFiles(), "folder", "root");
                break;
            }
        }

    }

    @Override
    public void onCleanerAction(CleanerObject cleaner) {
        // Passes the cleaner field of the object to AppLinks to open the related cleaner app.
        AppLinks.openCleanerApp(mainActivity, cleaner.cleaner);
    }



}
