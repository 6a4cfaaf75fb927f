/*
 * Runs the file manager's main screen: a toolbar, a navigation drawer and one container
 * (R.id.container) whose section fragment is swapped by showFragment. onCreate builds the views,
 * starts ads and passes the launch intent to handleIntent, which picks the first section; later
 * drawer picks arrive through onNavigationDrawerItemSelected. Back presses go first to a
 * registered FileListActionHandler or FragmentBackHandler, and otherwise end in the exit flow of
 * rate dialog, exit dialog or finish. The opening* flags set from the intent make back finish the
 * activity instead of falling back to the exit flow. Cleaner and more-apps requests report back
 * through the RequestListener callbacks.
 */
package com.obralix.filemanager.activities.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utils.AppLogger;
import com.utils.AppPreferences;
import com.utils.ToastUtils;
import com.easy.filemanager.fileexplorer.R;
import com.google.android.gms.ads.AdListener;
import com.obralix.filemanager.BuildConfig;
import com.obralix.filemanager.activities.base.AppLinks;
import com.obralix.filemanager.activities.base.BaseActivity;
import com.obralix.filemanager.activities.base.filelist.FileListActionHandler;
import com.obralix.filemanager.activities.filelist.FileListFragment;
import com.obralix.filemanager.activities.cloud.CloudActivity;
import com.obralix.filemanager.activities.main.apps.fragment.AppsCategory;
import com.obralix.filemanager.activities.main.audio.fragment.AudioCategory;
import com.obralix.filemanager.activities.main.compress.fragment.CompressCategory;
import com.obralix.filemanager.activities.main.documents.fragment.DocumentCategory;
import com.obralix.filemanager.activities.main.favorites.fragment.FavoriteCategory;
import com.obralix.filemanager.activities.main.favorites.fragment.FavoritePickFragment;
import com.obralix.filemanager.activities.main.home.HomeFragment;
import com.obralix.filemanager.activities.main.images.fragment.ImageCategory;
import com.obralix.filemanager.activities.main.large.fragment.LargeFilesCategory;
import com.obralix.filemanager.activities.main.recent.fragment.RecentFilesSection;
import com.obralix.filemanager.activities.main.storage.fragment.StorageSection;
import com.obralix.filemanager.activities.main.videos.fragment.VideoCategory;
import com.obralix.filemanager.activities.menu.NavigationDrawerFragment;
import com.obralix.filemanager.activities.setting.SettingActivity;
import com.obralix.filemanager.activities.storage.StorageActivity;
import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.models.api.CleanerObject;
import com.obralix.filemanager.models.api.MoreObject;
import com.obralix.filemanager.observer.ObserverService;
import com.obralix.filemanager.recyclebin.RecycleBinCategory;
import com.obralix.filemanager.network.MoreAppsLauncher;
import com.obralix.filemanager.network.RequestListener;
import com.obralix.filemanager.network.RequestType;
import com.obralix.filemanager.utils.AdManager;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.utils.BannerAds;
import com.obralix.filemanager.utils.FeatureSettings;
import com.obralix.filemanager.utils.LicenseChecker;
import com.obralix.filemanager.utils.ProVersionHelper;
import com.obralix.filemanager.webserver.AndroidWebServiceActivity;
import com.obralix.lib.LibraryInitializer;
import com.obralix.lib.LicenseHelper;
import com.obralix.lib.RateDialogActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements RequestListener so MoreAppsLauncher can hand back its response; View.OnClickListener
 * is implemented with an empty body.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    private NavigationDrawerFragment navigationDrawerFragment;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private LinearLayout bannerContainer;
    private View navigationDrawerView;
    private String currentPath;
    /**
     * Only used by onBackPressed, and only while the back stack has entries; every use checks it
     * for null first.
     */
    private FragmentBackHandler fragmentBackHandler;
    private Context context;
    /**
     * When set, it gets the first chance at back presses and folder opening, and toggleDrawer
     * checks whether it is a FavoritePickFragment.
     */
    private FileListActionHandler fileActionHandler;
    /**
     * These three flags are set by handleIntent when the activity was launched straight into a
     * file, large files or recent files; while any is true, an unhandled back press finishes the
     * activity and clears all three.
     */
    private boolean openingFile = false;
    private boolean openingLargeFiles = false;
    private boolean openingRecentFiles = false;
    private boolean unusedFlag = false;
    private boolean otherFlag = false;
    private boolean homeState = false;
    /**
     * While true, onBackPressed ignores the press entirely.
     */
    public boolean backPressBlocked = false;

    /**
     * Replaced as a whole by setSelectedFiles; holds its own list, so later changes to the
     * caller's list do not show here.
     */
    private List<FileInfo> selectedFiles = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Polls every 100 ms once postUnlockCheck starts it, re-posting itself until LicenseHelper
     * asks for an exit or onDestroy removes it.
     */
    private Runnable unlockChecker = new Runnable() {
        @Override
        public void run() {
            if (LicenseHelper.shouldExit()) {
                LicenseHelper.setShouldExit(false);
                // Clearing handler here is why onDestroy checks it for null before removing
                // callbacks.
                handler.removeCallbacks(unlockChecker);
                unlockChecker = null;
                handler = null;
                AppPreferences.put(getActivityContext(), "KEY_APP_IS_UNLOCKED", false);
                BaseApplication.getInstance().resetSettingsFlag();
                finish();
            } else
                handler.postDelayed(this, 100);
        }
    };
    /**
     * At most one dialog is tracked, because showProgress dismisses any showing one before
     * creating a new one.
     */
    ProgressDialog progressDialog;
    /**
     * Registered in onCreate for CONNECTIVITY_ACTION and unregistered in onDestroy; it reacts only
     * when the network is lost, not when it returns.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!AppUtils.isNetworkAvailable(context)) {//not connected: show a toast
                ToastUtils.show(context, context.getString(R.string.txt_network_not_found));
            }
        }
    };

    public void setFileActionHandler(FileListActionHandler fileActionHandler) {
        this.fileActionHandler = fileActionHandler;
    }

    public void clearFileActionHandler() {
        fileActionHandler = null;
    }

    /**
     * Hides the soft keyboard when a touch ends outside the text field that had focus before the
     * touch was dispatched.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        // The focus may be gone after dispatch; then there is no field to compare the touch with.
        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // This turns screen coordinates into the field's parent coordinates so they can be
            // compared with getLeft/getRight; e.g. screen x 100, left 20, raw touch 90 gives x =
            // 90 + 20 - 100 = 10, which is less than 20, so it counts as outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only the finger-up action counts, so drags that start inside the field do not close
            // the keyboard halfway through.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                // Failures while hiding the keyboard are ignored.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    /**
     * Views must exist before handleIntent, because showFragment sets the toolbar icon and uses
     * the container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The static action counter in AdManager starts again at zero each time this activity is
        // created.
        AdManager.actionCount = 0;
        setContentView(R.layout.main);
        context = this;
        initViews();
        initLibrary();
        // handleIntent has not run yet, so both flags are still false here and this condition
        // holds on every creation.
        if (!openingRecentFiles || !openingLargeFiles) {
            loadAdsIfAllowed();
        }
        handleIntent();
        this.registerReceiver(this.networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs after handleIntent, so startup ads are skipped when the launch went straight to
        // recent or large files.
        if (!isPremium() && !openingRecentFiles && !openingLargeFiles) {
            BannerAds.showStartupAds(this);
        }
        checkProVersionPrompt();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
    }

    @Override
    protected void onResume() {
        // Settings are reloaded on every resume, and the shared main banner is attached to this
        // screen's container again.
        super.onResume();
        BaseApplication.getInstance().loadSettings();
        refreshBanner();
        if (!isPremium()) {
            refreshAds();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_warning:
                showWarning();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Counts launches of a non-pro build and shows the get-pro dialog on the 3rd, then every
     * multiple of 5. For example, launch 3 shows it and stores 5, so the next launch counts 6 and
     * it shows again at 10, 15, 20. Choosing buy or "no thanks" sets the disable key and ends the
     * prompts for good; "later" has no callback, so counting goes on.
     */
    private void checkProVersionPrompt() {
        if (!BuildConfig.PRO_VERSION && !AppPreferences.get(context, "GET_PRO_APP_VERSION_DISABLE", false)) {
            int current = AppPreferences.get(context, "GET_PRO_APP_VERSION", 0) + 1;
            AppPreferences.put(context, "GET_PRO_APP_VERSION", current);

            if (current > 0 && (current == 3 || current % 5 == 0)) {
                if (current == 3)
                    AppPreferences.put(context, "GET_PRO_APP_VERSION", 5);
                showGetProDialog();
            }
        }
    }

    /**
     * Passes a callback that hides the public menuItem, when one is set, before dismissing the
     * license warning.
     */
    void showWarning() {
        LicenseChecker.showWarningDialog(getActivityContext(), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog fd, DialogAction action) {
                if (menuItem != null) menuItem.setVisible(false);
                LicenseChecker.dismissWarning(getActivityContext());
            }
        });
    }

    /**
     * Dialog offering the full version without ads
     */
    public void showGetProDialog() {
        // The positive and neutral buttons both set GET_PRO_APP_VERSION_DISABLE, which stops
        // checkProVersionPrompt; the negative button only closes the dialog.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.lbl_get_full_version)
                .content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.button_buy_now))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        AppPreferences.put(context, "GET_PRO_APP_VERSION_DISABLE", true);
                        ProVersionHelper.openProVersion(context);
                    }
                }).neutralText(getString(R.string.lbl_no_thanks))
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        AppPreferences.put(context, "GET_PRO_APP_VERSION_DISABLE", true);
                    }
                }).build();
        // Exceptions thrown by show are caught and dropped, so a dialog that cannot be displayed
        // does not crash the activity.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Offered from the drawer's remove-ads item. Unlike showGetProDialog, confirming also clears
     * KEY_APP_IS_UNLOCKED before opening the pro listing, and cancelling changes nothing.
     */
    public void showRemoveAdsDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.lbl_get_full_version)
                .content(R.string.lbl_get_pro_version_title)
                .positiveText(getString(R.string.lbl_ok_pro))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        AppPreferences.put(context, "GET_PRO_APP_VERSION_DISABLE", true);
                        AppPreferences.put(context, "KEY_APP_IS_UNLOCKED", false);
                        ProVersionHelper.openProVersion(context);
                    }
                }).neutralText(getString(R.string.cancel))
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                    }
                }).build();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Starts ObserverService only when FeatureSettings reports the observer enabled for this
     * context.
     */
    public void startObserverIfEnabled() {
        if (FeatureSettings.getInstance().isObserverEnabled(this)) {
            AppLogger.logInfo("");
            ObserverService.startObserveService(this);
        }
    }

    /**
     * Chooses the first screen from the intent action. The KEY_PATH_FILE extra is read first so
     * the notification and open-file branches can use it. A null intent shows nothing, and any
     * exception is logged, which leaves the container as it was.
     */
    private void handleIntent() {
        try {
            Intent intent = getIntent();
            String filePath = "";
            File file = null;
            if (intent != null) {
                if (intent.getExtras() != null && intent.getExtras().getString("KEY_PATH_FILE") != null) {
                    filePath = intent.getExtras().getString("KEY_PATH_FILE");
                    file = new File(filePath);
                }
                // Action strings are compared exactly as written, so senders must use these same
                // spellings.
                if ("ACION_RECENT_FILE".equals(intent.getAction())) {
                    openingRecentFiles = true;
                    showFragment(RecentFilesSection.newInstance());
                } else if ("ACTION_RECENT_FILE_BACKSTACK".equals(intent.getAction())) {
                    AppLogger.logInfo("ACTION_RECENT_FILE_BACKSTACK");
                    showFragment(new HomeFragment(), false, " FG_HOME");
                    showFragment(RecentFilesSection.newInstance());
                } else if ("ACTION_LARGE".equals(intent.getAction())) {
                    openingLargeFiles = true;
                    showFragment(LargeFilesCategory.newInstance());
                } else if ("ACTION_NOTIFICATION".equals(intent.getAction()) && file != null) {
                    showFragment(new HomeFragment(), false, " FG_HOME");
                    AppUtils.openFile(file, this, false);
                } else if ("ACTION_OPEN_FILE".equals(intent.getAction())) {
                    // openingFile makes the next back press that nothing else handles finish the
                    // activity.
                    openingFile = true;
                    // filePath is the empty string when the intent carried no KEY_PATH_FILE
                    // extra.
                    showFragment(StorageSection.newInstance(this, filePath));
                } else if ("ACTION_SETTING".equals(intent.getAction())) {
                    // Home is placed underneath so returning from settings lands on it.
                    showFragment(new HomeFragment(), false, " FG_HOME");
                    openActivity(SettingActivity.class);
                } else {
                    showFragment(new HomeFragment(), false, " FG_HOME");
                }
            }
        } catch (Exception e) {
            AppLogger.logError("Error : " + Log.getStackTraceString(e));
        }
    }

    /**
     * A failing library init is only logged, so onCreate goes on without it.
     */
    private void initLibrary() {
        try {
            LibraryInitializer.init(this);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    private void refreshBanner() {
        BannerAds.addBanner(bannerContainer, AdManager.mainBanner);
    }

    /**
     * Needs both the build flag and a network at creation time; when offline, no banners are
     * created here and later refreshBanner calls use whatever AdManager already holds.
     */
    private void loadAdsIfAllowed() {
        if (BuildConfig.showAds && AppUtils.isNetworkAvailable(this)) {
            loadAds();
            BannerAds.preloadAds(this);
            BannerAds.loadGiftAd(this);
        }
    }

    /**
     * Creates the exit, main and secondary banners in AdManager's static fields; each listener
     * shows its banner on load and hides it on failure.
     */
    private void loadAds() {
        AdManager.exitBanner = BannerAds.createExitBanner(this, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdManager.exitBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdManager.exitBanner.setVisibility(View.VISIBLE);
            }
        });
        AdManager.mainBanner = BannerAds.createMainBanner(getApplicationContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (AdManager.mainBanner != null) {
                    AdManager.mainBanner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (AdManager.mainBanner != null) {
                    AdManager.mainBanner.setVisibility(View.VISIBLE);
                }
            }
        });
        AdManager.secondaryBanner = BannerAds.createSecondaryBanner(getApplicationContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdManager.secondaryBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdManager.secondaryBanner.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Landscape hides the ad area in the exit dialog. The checkbox writes EXIT_APP_SEL as soon as
     * it is toggled, even if the user then answers No, so a later handleExit with it checked
     * finishes without asking.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);
        View checkBoxView = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
        View adsView = checkBoxView.findViewById(R.id.ll_ads_container_exit);
        LinearLayout bannerContainer = (LinearLayout) checkBoxView.findViewById(R.id.ll_ads_container_exit);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adsView.setVisibility(View.GONE);
        } else {
            adsView.setVisibility(View.VISIBLE);
            try {
                BannerAds.addBanner(bannerContainer, AdManager.exitBanner);
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.cb_never_show_again);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences prefs = getSharedPreferences("EXIT_APP_PREF", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("EXIT_APP_SEL", isChecked);
                editor.apply();
            }
        });
        builder.setView(checkBoxView);
        builder.setPositiveButton(R.string.msg_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Confirming exit clears the unlocked key and resets the application's settings
                // flag before finishing.
                AppPreferences.put(getActivityContext(), "KEY_APP_IS_UNLOCKED", false);
                BaseApplication.getInstance().resetSettingsFlag();
                MainActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.msg_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        try {
            builder.show();
        } catch (Exception e) {

        }
    }

    /**
     * The drawer fragment comes from the layout and is set up before the toolbar becomes the
     * action bar. The drawer listener shows the back icon and refreshes the drawer's content while
     * open, and the menu icon when it closes. Toolbar navigation clicks are routed to
     * toggleDrawer.
     */
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressbar_main);
        bannerContainer = (LinearLayout) findViewById(R.id.ll_banner_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationDrawerView = findViewById(R.id.navigation_drawer);
        navigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Set up the drawer.
        navigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                showBackIcon();
                AppLogger.logInfo("");
                navigationDrawerFragment.refresh();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                showMenuIcon();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });
    }

    /**
     * Dismisses a pending progress dialog when leaving the screen; a later request callback calls
     * hideProgress again without effect.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideProgress();
    }

    private void showBackIcon() {
        toolbar.setNavigationIcon(R.drawable.ic_back_white_48dp);
    }

    private void showMenuIcon() {
        toolbar.setNavigationIcon(R.drawable.ic_menu);
    }

    /**
     * Locks the drawer closed and shows the back icon.
     */
    public void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toolbar.setNavigationIcon(R.drawable.ic_back_white_48dp);
    }

    /**
     * Unlocks the drawer and shows the menu icon.
     */
    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
    }

    /**
     * Only true refreshes the action bar and resets the icon; false, as passed by showFragment and
     * onBackPressed, just records the state.
     */
    public void setHomeState(boolean homeState) {
        this.homeState = homeState;
        if (homeState) {
            AppUtils.refreshActionBar(this, false);
            toolbar.setNavigationIcon(R.drawable.ic_menu);
        }
    }

    /**
     * Copies the given files into selectedFiles and records the path; the type argument is not
     * stored.
     */
    public void setSelectedFiles(List<FileInfo> files, String type, String currentPath) {
        selectedFiles.clear();
        selectedFiles.addAll(files);
        this.currentPath = currentPath;
    }

    @Deprecated
    public void ignoreLegacyCall(String message) {
    }

    /**
     * Stores the flag and always refreshes the action bar, whatever its value.
     */
    public void setOtherFlag(boolean otherFlag) {
        this.otherFlag = otherFlag;
        AppUtils.refreshActionBar(this, false);
    }

    /**
     * A true result from the library means it showed its own dialog, so the activity stays open
     * and polls through postUnlockCheck for the library's exit signal. Otherwise EXIT_APP_SEL
     * decides between the confirmation dialog and finishing at once.
     */
    public void handleExit() {
        if (!LicenseHelper.showRateDialogIfNeeded(this, 1, "support@company.example", getString(R.string.app_name))) {
            SharedPreferences preferences = getSharedPreferences("EXIT_APP_PREF", Activity.MODE_PRIVATE);
            boolean isSel = preferences.getBoolean("EXIT_APP_SEL", false);
            if (!isSel) {
                showExitDialog();
            } else {
                AppPreferences.put(getActivityContext(), "KEY_APP_IS_UNLOCKED", false);
                MainActivity.this.finish();
            }
        } else postUnlockCheck();
    }

    /**
     * The first check runs 100 ms later; from there unlockChecker schedules itself again.
     */
    private void postUnlockCheck() {
        handler.postDelayed(unlockChecker, 100);
    }

    /**
     * With a file action handler set, back goes to it first; if it does not consume the press,
     * deep-link launches finish and others pop one stack entry. Without one, deep-link launches
     * use fragmentBackHandler while entries remain and finish when the stack is empty, and normal
     * launches use fragmentBackHandler or fall through to handleExit.
     */
    @Override
    public void onBackPressed() {
        if (backPressBlocked) //nothing
        {
        } else {
            // The home state is cleared before any branch, so the toolbar no longer counts as
            // being on home.
            setHomeState(false);
            if (fileActionHandler != null) {
                if (!fileActionHandler.handleBackPressed()) {
                    if (openingLargeFiles || openingRecentFiles || openingFile) {
                        openingLargeFiles = false;
                        openingRecentFiles = false;
                        openingFile = false;
                        // This branch sets the unlocked key to true before finishing, while the
                        // empty-stack branch below finishes without touching it.
                        AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
                        MainActivity.this.finish();
                    } else {
                        getSupportFragmentManager().popBackStack();
                    }
                }
            } else {
                if (openingLargeFiles || openingRecentFiles || openingFile) {
                    // If entries remain but no FragmentBackHandler is set, the press has no effect
                    // in this case.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        if (fragmentBackHandler != null)
                            fragmentBackHandler.handleBack();
                    } else {
                        openingLargeFiles = false;
                        openingRecentFiles = false;
                        openingFile = false;
                        MainActivity.this.finish();
                    }
                } else {
                    if ((fragmentBackHandler != null) && (getSupportFragmentManager().getBackStackEntryCount() > 0)) {
                        fragmentBackHandler.handleBack();
                    } else {
                        handleExit();
                    }
                }
            }
        }
    }

    /**
     * Inside FavoritePickFragment the navigation icon acts as back and pops the picker. Otherwise
     * it opens or closes the drawer, first popping a search fragment tagged " FG_SEARCH"; tags in
     * this class start with a space, so the lookup must include it.
     */
    private void toggleDrawer() {
        if (fileActionHandler instanceof FavoritePickFragment) {
            getSupportFragmentManager().popBackStack();
        } else if (drawerLayout.isDrawerOpen(Gravity.START)) {
            if (getSupportFragmentManager().findFragmentByTag(" FG_SEARCH") != null) {
                getSupportFragmentManager().popBackStack();
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                toolbar.setNavigationIcon(R.drawable.ic_menu);
            }
            drawerLayout.closeDrawer(navigationDrawerView);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_menu);
            if (getSupportFragmentManager().findFragmentByTag(" FG_SEARCH") != null) {
                getSupportFragmentManager().popBackStack();
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                toolbar.setNavigationIcon(R.drawable.ic_menu);
            }
            drawerLayout.openDrawer(navigationDrawerView);
        }
    }

    /**
     * Replaces the container content. With addToStack the transaction is added to the back stack
     * under the same tag; without it, the whole existing back stack is cleared so the new fragment
     * becomes the root. For example, showing home over [Images, Videos] pops both entries.
     * commitAllowingStateLoss lets this run after state is saved, as from onNewIntent, but the
     * change may be lost if state is restored.
     */
    public void showFragment(Fragment fragment, boolean addToStack, String fragmentTag) {
        setHomeState(false);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace whatever is in the fragment_container view with this fragment,
        // and optionally add the transaction to the back stack so the user can navigate back
        transaction.replace(R.id.container, fragment, fragmentTag);
        if (addToStack) {
            transaction.addToBackStack(fragmentTag);
        } else
            popFirstBackStack();

        // Commit the transaction
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows a section on the back stack, tagged with its class name.
     */
    public void showFragment(Fragment fragment) {
        // The tag and back stack name are a space plus the simple class name, e.g. "
        // ImageCategory".
        showFragment(fragment, true, " " + fragment.getClass().getSimpleName());
    }

    /**
     * Popping the first entry with POP_BACK_STACK_INCLUSIVE removes it and every entry above it,
     * which empties the stack; an empty stack is left alone.
     */
    public void popFirstBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) { // first stack
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Maps a drawer row id to an action. Home replaces the root without stacking; storage and
     * category sections are stacked so back returns to the previous one. Cloud, PC transfer, store
     * and settings open separate activities. Several branches write KEY_APP_IS_UNLOCKED before
     * handing off.
     */
    public void onNavigationDrawerItemSelected(View view) {
        assert view != null;
        switch (view.getId()) {
            case R.id.ll_home_settings:
                showFragment(new HomeFragment(), false, " FG_HOME");
                break;
            case R.id.ll_internal_settings:
                showFragment(StorageSection.newInternalInstance());
                break;
            case R.id.ll_sdcard_settings:
                showFragment(StorageSection.newSdCardInstance(this));
                break;
            case R.id.ll_downloads_settings:
                showFragment(StorageSection.newDownloadsInstance());
                break;
            case R.id.ll_images_settings:
                showFragment(ImageCategory.newInstance());
                break;
            case R.id.ll_videos_settings:
                showFragment(VideoCategory.newInstance());
                break;
            case R.id.ll_audios_settings:
                showFragment(AudioCategory.newInstance());
                break;
            case R.id.ll_documents_settings:
                showFragment(DocumentCategory.newInstance());
                break;
            case R.id.ll_compress_settings:
                showFragment(CompressCategory.newInstance());
                break;
            case R.id.ll_apps_settings:
                showFragment(AppsCategory.newInstance());
                break;
            case R.id.ll_favorites_settings:
                showFragment(FavoriteCategory.newInstance());
                break;
            case R.id.ll_recycle_bin_settings:
                showFragment(RecycleBinCategory.newInstance());
                break;
            case R.id.ll_cloud_settings:
                openActivity(CloudActivity.class);
                break;
            case R.id.ll_PcFile_Settings:
                openActivity(AndroidWebServiceActivity.class);
                break;
            case R.id.ll_junk_clean_settings:
                // The junk cleaner shows the inline progress bar, while more-apps shows a modal
                // dialog; onRequestSuccess or onRequestFailed hides both.
                if (AppUtils.isNetworkAvailable(context)) {
                    progressBar.setVisibility(View.VISIBLE);
                    MoreAppsLauncher.requestCleaner(this, this);
                } else {
                    ToastUtils.show(context, getString(R.string.pst_disconnected));
                }
                break;
            case R.id.ll_more_app_settings:
                if (AppUtils.isNetworkAvailable(context)) {
                    AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", false);
                    showProgress();
                    MoreAppsLauncher.requestMoreApps(this, this);
                } else {
                    ToastUtils.show(context, getString(R.string.pst_disconnected));
                }
                break;
            case R.id.ll_feedback_settings:
                AppLinks.sendFeedback(this);
                break;
            case R.id.ll_share_settings:
                AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", false);
                AppLinks.shareApp(this);
                break;
            case R.id.ll_rate_app_settings:
                // When the library shows nothing, the activity's own rate screen is opened
                // instead.
                AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
                if (!LicenseHelper.showRateDialogIfNeeded(this, 1, "support@company.example", getString(R.string.app_name)))
                    MainActivity.showRateDialog(context);
                break;
            case R.id.ll_store_settings:
                openActivity(StorageActivity.class);
                break;
            case R.id.ll_settings:
                openActivity(SettingActivity.class);
                break;
            case R.id.ll_remove_ads_settings:
                showRemoveAdsDialog();
                break;
            // The interstitial is shown only once loaded, but whenever one exists the gift row is
            // hidden and a new gift ad load starts, even if nothing was shown.
            case R.id.ll_gift_settings:
                if (AdManager.giftInterstitial != null && AdManager.giftInterstitial.isLoaded()) {
                    AdManager.giftInterstitial.show();
                }
                if (AdManager.giftInterstitial != null) {
                    view.setVisibility(View.GONE);
                    BannerAds.loadGiftAd(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A "favorite_pick" entry opens the picker, tagged with the entry's name and no space prefix.
     * Otherwise the folder goes to the current file action handler, or to a new FileListFragment
     * pushed on the stack.
     */
    public void openFileInfo(FileInfo fileInfo) {
        if (fileInfo.getType().equals("favorite_pick")) {
            showFragment(new FavoritePickFragment(), true, fileInfo.getName());
        } else if (fileActionHandler != null) {
            fileActionHandler.openFolder(fileInfo);
        } else
            showFragment(new FileListFragment().openFolder(fileInfo), true, fileInfo.getName());
    }

    /**
     * Public and possibly null; showWarning hides it once the warning is dismissed.
     */
    public MenuItem menuItem;

    /**
     * A null context does nothing. Otherwise it clears the unlocked key and starts
     * RateDialogActivity with the rate extra and a feedback address.
     */
    public static void showRateDialog(Context context) {
        if (context != null) {
            Intent intentRate = new Intent(context, RateDialogActivity.class);
            AppPreferences.put(context, "KEY_APP_IS_UNLOCKED", false);
            intentRate.putExtra(RateDialogActivity.EXTRA_RATE, RateDialogActivity.EXTRA_RATE);
            intentRate.putExtra("fbMailto", "support@company.example");
            context.startActivity(intentRate);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The progress dialog is hidden first, whatever the type. A clean response parsed into
     * CleanerObject opens the cleaner link; a more-apps response is kept on BaseApplication and
     * opens its store page, and a failed parse opens the fixed developer store page.
     */
    @Override
    public void onRequestSuccess(RequestType type, String content) {
        hideProgress();
        if (type.equals(RequestType.CLEAN_REQUEST)) {
            CleanerObject result = AppUtils.fromJson(content, CleanerObject.class);
            if (result != null) {
                AppLinks.openCleanerApp(context, result.cleaner);
            }
            progressBar.setVisibility(View.GONE);
        }
        if (type.equals(RequestType.MORE_REQUEST)) {
            progressBar.setVisibility(View.GONE);
            MoreObject result = AppUtils.fromJson(content, MoreObject.class);
            if (result != null) {
                BaseApplication.getInstance().moreObject = result;
                AppLinks.openStorePage(this, result.moreapp);
            } else
                AppLinks.openStorePage(this, "developer?id=Sample+Studio");
        }
    }

    /**
     * Every failed request, including a cleaner request, ends on the fixed developer store page.
     */
    @Override
    public void onRequestFailed(RequestType requestType, String errorContent) {
        hideProgress();
        progressBar.setVisibility(View.GONE);
        AppLinks.openStorePage(this, "developer?id=Sample+Studio");
    }

    /**
     * Not cancelable, so the user waits until a request callback or onPause dismisses it.
     */
    private void showProgress() {
        hideProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.message_processing));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The reference is cleared only when the dialog was showing; one that is not showing stays
     * referenced.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Back is routed to onBackPressed and reported as not handled by returning false; all other
     * keys use the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
            result = false;
        } else result = super.onKeyDown(keyCode, event);
        return result;
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, so that failure is caught;
     * pending unlock checks are removed unless unlockChecker already cleared handler.
     */
    @Override
    protected void onDestroy() {
        try {
            this.unregisterReceiver(this.networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler != null) handler.removeCallbacks(unlockChecker);
        super.onDestroy();
    }
}
