/*
 * Hosts the settings screen by inflating its layout, placing a new SettingFragment in the
 * container, and making the toolbar the action bar with an Up button and the settings title. It
 * loads a banner into its banner layout on every resume. Leaving through Up or Back first stores
 * the unlock flag as true.
 */
package com.obralix.filemanager.activities.setting;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.mltech.core.R;
import com.obralix.filemanager.activities.base.BaseActivity;
import com.obralix.filemanager.utils.AdManager;
import com.obralix.filemanager.utils.BannerAds;
import com.utils.AppPreferences;

public class SettingActivity extends BaseActivity {

    private ViewGroup bannerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.string.app_name);
        Toolbar toolbar = (Toolbar) findViewById(com.easy.filemanager.fileexplorer.R.id.tool_bar);
        setSupportActionBar(toolbar);

        // Kept as a field so that onResume, which always runs after onCreate, can load the banner
        // into it.
        bannerLayout = (ViewGroup) findViewById(com.easy.filemanager.fileexplorer.R.id.ll_banner_settings);

        getFragmentManager().beginTransaction().replace(com.easy.filemanager.fileexplorer.R.id.container,
                new SettingFragment()).commit();
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(com.easy.filemanager.fileexplorer.R.string.lbl_settings);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is requested again each time the user returns to
        // this screen.
        BannerAds.loadBanner(bannerLayout, AdManager.secondaryBanner);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The call still falls through to the superclass, so even for Up the return value
            // comes from there.
            AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
        super.onBackPressed();
    }
}
