/*
 * Shows a storage analyzer screen with total, free and per-category usage for internal storage and
 * for the SD card, whose section is hidden when no card is mounted. onResume asks StoragePresenter
 * to push cached figures and then start a background scan. Results come back through
 * onStoreLoaded, which fills the text views and picks a usage chart image, while showLoading and
 * hideLoading toggle the progress bar around the scan. Clicks on the large-file and recent-file
 * cards open MainActivity with an action string, and each exit or launch path first stores the
 * KEY_APP_IS_UNLOCKED flag.
 */
package com.obralix.filemanager.activities.storage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.utils.AppPreferences;
import com.obralix.filemanager.activities.base.BaseActivity;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.utils.AdManager;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.utils.BannerAds;
import com.obralix.filemanager.models.StoreObject;

import java.text.DecimalFormat;

public class StorageActivity extends BaseActivity implements View.OnClickListener, StorageCallback, StorageView {
    /**
     * Created in onCreate with this activity as its callback, attached to this activity as its
     * view, and detached in onDestroy.
     */
    private StoragePresenter presenter;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    //banner layout
    private LinearLayout bannerLayout;
    //card item layout
    private LinearLayout largeFileLayout;
    private LinearLayout recentFileLayout;
    private LinearLayout internalAnalyzerLayout;
    private LinearLayout sdcardAnalyzerLayout;
    //charts internal and sdcard
    private ImageView internalChart;
    private ImageView sdcardChart;
    //internal texts
    private TextView totalInternalText;
    private TextView freeInternalText;
    private TextView totalImageInternalText;
    private TextView totalAudioInternalText;
    private TextView totalVideoInternalText;
    private TextView totalDocumentInternalText;
    private TextView totalAppInternalText;
    private TextView totalOthersInternalText;
    //sdcard texts
    private TextView totalSdcardText;
    private TextView freeSdcardText;
    private TextView totalImageSdcardText;
    private TextView totalAudioSdcardText;
    private TextView totalVideoSdcardText;
    private TextView totalDocumentSdcardText;
    private TextView totalAppSdcardText;
    private TextView totalOthersSdcardText;
    /**
     * Same object as this activity, kept so the anonymous toolbar listener can hand it to
     * AppPreferences.
     */
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.facebook.R.string.com_facebook_image_download_unknown_error);
        context = this;
        // The presenter must exist before onResume calls presenter.resume(), and the views must be
        // bound before any callback writes to them.
        presenter = new StoragePresenter(context, this);
        presenter.attachView(this);
        // The listeners and the banner both use views assigned here, so bindViews has to run
        // first.
        bindViews();
        setupListeners();
        loadBannerAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so each resume reloads the cache and starts a new
        // background scan.
        presenter.resume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.facebook.R.style.Base_Animation_AppCompat_Tooltip, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.i("devuser", "finish");
                // Up/home stores the unlock flag and then closes the screen, the same as the
                // toolbar navigation listener.
                AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
                finish();
                break;
            case R.id.menu_refresh:
                // Rescans without reloading the cached values first; the progress bar stays
                // visible until the task's callbacks hide it.
                presenter.refresh();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    //load banner ad
    private void loadBannerAd() {
        BannerAds.loadBanner(bannerLayout, AdManager.secondaryBanner);
    }

    private void bindViews() {
        progressBar = findViewById(R.id.progressbar_storage);
        toolbar = findViewById(R.id.tool_bar_store);
        bannerLayout = findViewById(R.id.ll_banner_storage);
        largeFileLayout = findViewById(R.id.ll_large_file);
        recentFileLayout = findViewById(R.id.ll_recent_file);
        internalAnalyzerLayout = findViewById(R.id.ll_internal_analyzer);
        sdcardAnalyzerLayout = findViewById(R.id.ll_sdcard_analyzer);
        totalInternalText = findViewById(R.id.tv_total_internal);
        freeInternalText = findViewById(R.id.tv_free_internal);
        totalImageInternalText = findViewById(R.id.tv_total_image_internal);
        totalAudioInternalText = findViewById(R.id.tv_total_audio_internal);
        totalVideoInternalText = findViewById(R.id.tv_total_video_internal);
        totalDocumentInternalText = findViewById(R.id.tv_total_document_internal);
        totalAppInternalText = findViewById(R.id.tv_total_app_internal);
        totalOthersInternalText = findViewById(R.id.tv_total_others_internal);
        totalSdcardText = findViewById(R.id.tv_total_sdcard);
        freeSdcardText = findViewById(R.id.tv_free_sdcard);
        totalImageSdcardText = findViewById(R.id.tv_total_image_sdcard);
        totalAudioSdcardText = findViewById(R.id.tv_total_audio_sdcard);
        totalVideoSdcardText = findViewById(R.id.tv_total_video_sdcard);
        totalDocumentSdcardText = findViewById(R.id.tv_total_document_sdcard);
        totalAppSdcardText = findViewById(R.id.tv_total_app_sdcard);
        totalOthersSdcardText = findViewById(R.id.tv_total_others_sdcard);
        internalChart = findViewById(R.id.iv_chart_internal);
        sdcardChart = findViewById(R.id.iv_chart_sdcard);
        // Only visibility depends on the mount check; showStoreInfo still fills the SD card text
        // views with whatever the store object holds.
        if (AppUtils.isSdCardMounted(this)) {
            sdcardAnalyzerLayout.setVisibility(View.VISIBLE);
        } else {
            sdcardAnalyzerLayout.setVisibility(View.GONE);
        }
        // getSupportActionBar() returns the toolbar only after setSupportActionBar, so the title
        // and up arrow must be set after this call.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.txt_store_analyzer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupListeners() {
        largeFileLayout.setOnClickListener(this);
        recentFileLayout.setOnClickListener(this);
        internalAnalyzerLayout.setOnClickListener(this);
        sdcardAnalyzerLayout.setOnClickListener(this);
        // Handles the toolbar's up arrow directly: it stores the unlock flag and finishes, like
        // the home menu item.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.put(context, "KEY_APP_IS_UNLOCKED", true);
                finish();
            }
        });

    }

    //show store info of internal and sdcard
    private void showStoreInfo(StoreObject storeObject) {
        try {
            // The pattern #0.00 keeps at least one integer digit and exactly two decimals, so
            // 8.456 GB shows as 8.46 and 0.5 as 0.50.
            DecimalFormat format = new DecimalFormat("#0.00");
            // The total is concatenated as a plain double, so only the free value is rounded; the
            // category sizes are byte counts passed through AppUtils.formatSize.
            totalInternalText.setText(getString(R.string.lbl_total) + storeObject.totalInternal + " GB");
            freeInternalText.setText(getString(R.string.lbl_free) + format.format(storeObject.freeInternal) + " GB");
            totalImageInternalText.setText(AppUtils.formatSize(storeObject.totalImageInternal));
            totalAudioInternalText.setText(AppUtils.formatSize(storeObject.totalAudioInternal));
            totalDocumentInternalText.setText(AppUtils.formatSize(storeObject.totalDocumentInternal));
            totalAppInternalText.setText(AppUtils.formatSize(storeObject.totalAppInternal));
            totalVideoInternalText.setText(AppUtils.formatSize(storeObject.totalVideoInternal));
            totalOthersInternalText.setText(AppUtils.formatSize(storeObject.totalOthersInternal));
            totalSdcardText.setText(getString(R.string.lbl_total) + storeObject.totalSdcard + " GB");
            freeSdcardText.setText(getString(R.string.lbl_free) + format.format(storeObject.freeSdcard) + " GB");
            totalImageSdcardText.setText(AppUtils.formatSize(storeObject.totalImageSdcard));
            totalAudioSdcardText.setText(AppUtils.formatSize(storeObject.totalAudioSdcard));
            totalDocumentSdcardText.setText(AppUtils.formatSize(storeObject.totalDocumentSdcard));
            totalAppSdcardText.setText(AppUtils.formatSize(storeObject.totalAppSdcard));
            totalVideoSdcardText.setText(AppUtils.formatSize(storeObject.totalVideoSdcard));
            totalOthersSdcardText.setText(AppUtils.formatSize(storeObject.totalOthersSdcard));

            //used percent
            double internalPercent = (((storeObject.totalInternal
                    - storeObject.freeInternal)
                    / storeObject.totalInternal) * 100);
            double sdcardPercent = (((storeObject.totalSdcard - storeObject.freeSdcard) / storeObject.totalSdcard) * 100);
            // AppUtils.getChartDrawable turns each percentage into a drawable resource id for its
            // chart.
            sdcardChart.setImageResource(AppUtils.getChartDrawable(sdcardPercent));
            internalChart.setImageResource(AppUtils.getChartDrawable(internalPercent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two file cards have cases; each stores the unlock flag and then starts
        // MainActivity with its own action string set on the intent.
        switch (v.getId()) {
            case R.id.ll_large_file: {
                Intent intent = new Intent(this, MainActivity.class);
                AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
                intent.setAction("ACTION_LARGE");
                startActivity(intent);
            }
            break;
            case R.id.ll_recent_file: {
                Intent intent = new Intent(this, MainActivity.class);
                AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
                intent.setAction("ACION_RECENT_FILE");
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onStoreLoaded(StoreObject storeObject) {
        showStoreInfo(storeObject);
        hideLoading();
    }

    @Override
    public void showLoading() {
        // Guards against a null bar, which findViewById returns when the layout has no
        // progressbar_storage view.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches before the superclass teardown; a scan task still running holds this activity
        // as its callback and calls it when it finishes.
        presenter.detachView();
        super.onDestroy();
    }

}
