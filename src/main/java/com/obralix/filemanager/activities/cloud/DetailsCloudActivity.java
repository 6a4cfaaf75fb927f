/*
 * Picks the browser fragment from the "CLOUD_TYPE" extra on a fresh start and finds the restored
 * one after recreation, keeping it in browser so back presses can reach it.
 */
package com.obralix.filemanager.activities.cloud;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.base.BaseActivity;
import com.obralix.filemanager.activities.cloud.browser.BoxBrowserFragment;
import com.obralix.filemanager.activities.cloud.browser.CloudBrowserFragment;
import com.obralix.filemanager.activities.cloud.browser.DropboxBrowserFragment;
import com.obralix.filemanager.activities.cloud.browser.GoogleDriveBrowserFragment;
import com.obralix.filemanager.activities.cloud.browser.OneDriveBrowserFragment;

/**
 * Hosts the browser of the cloud named by the extra "CLOUD_TYPE"; back goes up its folders.
 */
public class DetailsCloudActivity extends BaseActivity {
  private CloudBrowserFragment browser;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_details_cloud);
    String type = getIntent().getStringExtra("CLOUD_TYPE");
    setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
    // nameOf gives the cloud's display name, or the raw extra for an unknown type.
    getSupportActionBar().setTitle(CloudActivity.nameOf(this, type));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // After recreation the fragment manager has already restored the browser, so it is looked up
    // rather than replaced with a fresh instance that would lose its state.
    if (savedInstanceState == null) {
      // Any type other than DROPBOX, BOX and GOOGLE_DRIVE, including a missing extra, gets the
      // OneDrive browser.
      browser = "DROPBOX".equals(type) ? new DropboxBrowserFragment() : "BOX".equals(type) ? new BoxBrowserFragment()
          : "GOOGLE_DRIVE".equals(type) ? new GoogleDriveBrowserFragment() : new OneDriveBrowserFragment();
      getSupportFragmentManager().beginTransaction().replace(R.id.container, browser).commit();
    } else {
      browser = (CloudBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }
  }

  @Override
  public void onBackPressed() {
    // super.onBackPressed is never called, so leaving the screen by back depends entirely on
    // handleBack.
    browser.handleBack();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
