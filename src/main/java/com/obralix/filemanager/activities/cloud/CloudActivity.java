/*
 * Shows one row per cloud and keeps each signed-in account as JSON in AppPreferences under
 * "CLOUD_ACCOUNT_" plus the cloud type. CloudActionHandler carries out sign-in and sign-out and
 * receives the permission and activity results; it calls back onLoginSuccess, which stores the
 * account and redraws the rows. Every sign-in or sign-out ends in showAccounts, which reads the
 * stored accounts again and rebinds all buttons.
 */
package com.obralix.filemanager.activities.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.google.gson.Gson;
import com.obralix.filemanager.activities.base.BaseActivity;
import com.obralix.filemanager.controller.ClearCacheTask;
import com.obralix.filemanager.controller.CloudActionHandler;
import com.obralix.filemanager.models.UserAccount;
import com.obralix.filemanager.utils.AppUtils;
import com.utils.AppPreferences;
import com.utils.ToastUtils;

/**
 * The account screen: the four clouds with their sign-in state; sign in, sign out, clear a
 * cloud's cache, or open a signed-in cloud's browser. The cloud controllers report sign-ins here.
 */
public class CloudActivity extends BaseActivity {
  /**
   * TYPES, NAMES, ROWS and ICONS are parallel arrays: index i of each belongs to the same cloud,
   * so a new cloud needs an entry in all four at the same position.
   */
  static final String[] TYPES = {"GOOGLE_DRIVE", "DROPBOX", "ONE_DRIVE", "BOX"};
  static final int[] NAMES = {R.string.txt_google_drive, R.string.txt_dropbox, R.string.txt_onedrive, R.string.txt_box};
  private static final int[] ROWS = {R.id.account_google_drive, R.id.account_dropbox, R.id.account_onedrive, R.id.account_box};
  private static final int[] ICONS = {R.drawable.ic_google, R.drawable.ic_dropbox, R.drawable.ic_onedrive, R.drawable.ic_box};

  private CloudActionHandler cloudActions;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cloud);
    Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(R.string.title_cloud);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Created before showAccounts, because the row buttons call into it.
    cloudActions = new CloudActionHandler(this, this, null);
    showAccounts();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The handler receives every resume of this screen, after BaseActivity's passcode check.
    cloudActions.onResume();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 1000 with RESULT_OK is forwarded, and always as a Google Drive result; a
    // cancelled or failed result is dropped here.
    if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
      cloudActions.onActivityResult("GOOGLE_DRIVE", data);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    cloudActions.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public void onLoginSuccess(UserAccount account) {
    // The account replaces any earlier one of the same cloud, since the key holds only the cloud
    // type.
    AppPreferences.put(this, "CLOUD_ACCOUNT_" + account.cloudType, new Gson().toJson(account));
    showAccounts();
  }

  public void onLoginFailed() {
    ToastUtils.show(this, getString(R.string.lbl_login_failed));
  }

  /**
   * Looks up the display name by index in TYPES; an unknown type comes back unchanged, e.g. "FTP"
   * gives "FTP", and a null type gives null.
   */
  static String nameOf(Activity activity, String type) {
    for (int i = 0; i < TYPES.length; i++) {
      if (TYPES[i].equals(type)) {
        return activity.getString(NAMES[i]);
      }
    }
    return type;
  }

  private UserAccount getAccount(String type) {
    return AppUtils.fromJson(AppPreferences.get(this, "CLOUD_ACCOUNT_" + type, ""), UserAccount.class);
  }

  private void removeAccount(String type) {
    // Writes an empty string, the same default getAccount reads for a cloud never stored, so a
    // removed account shows as not signed in.
    AppPreferences.put(this, "CLOUD_ACCOUNT_" + type, "");
    showAccounts();
  }

  private void showAccounts() {
    for (int i = 0; i < TYPES.length; i++) {
      // Held in finals so each row's listeners keep the cloud and account read in this pass; the
      // next showAccounts replaces the listeners with fresh ones.
      final String type = TYPES[i];
      final UserAccount account = getAccount(type);
      View row = findViewById(ROWS[i]);
      ((ImageView) row.findViewById(R.id.image_cloud_icon)).setImageResource(ICONS[i]);
      ((TextView) row.findViewById(R.id.text_cloud_name)).setText(NAMES[i]);
      ((TextView) row.findViewById(R.id.text_cloud_account)).setText(account == null
          ? getString(R.string.lbl_not_signed_in) : account.displayName + " (" + account.accountId + ")");
      Button sign = (Button) row.findViewById(R.id.button_sign);
      sign.setText(account == null ? R.string.lbl_sign_in : R.string.lbl_sign_out);
      sign.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (account == null) {
            cloudActions.login(type);
          } else {
            logout(type);
          }
        }
      });
      View clearCache = row.findViewById(R.id.button_clear_cache);
      // Cache clearing is offered only for a signed-in cloud.
      clearCache.setVisibility(account == null ? View.GONE : View.VISIBLE);
      clearCache.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          new ClearCacheTask(CloudActivity.this).execute(type);
        }
      });
      row.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (account == null) {
            cloudActions.login(type);
          } else {
            // Goes through launchActivity so the browser screen does not ask for the passcode; the
            // browser reads the cloud type from the "CLOUD_TYPE" extra.
            launchActivity(new Intent(CloudActivity.this, DetailsCloudActivity.class).putExtra("CLOUD_TYPE", type));
          }
        }
      });
    }
  }

  /**
   * Box reports its sign-out through the callback (and closes the progress dialog shown here),
   * OneDrive through the callback; Google Drive and Dropbox sign out at once.
   */
  private void logout(final String type) {
    if ("BOX".equals(type)) {
      AppUtils.showProgressDialog(this, getString(R.string.lbl_please_wait));
    }
    cloudActions.logout(type, new CloudActionHandler.SyncCallback() {
      @Override
      public void onSuccess() {
        removeAccount(type);
      }

      @Override
      public void onFailure() {
        ToastUtils.show(CloudActivity.this, getString(R.string.lbl_synchronize_failed));
      }
    });
    // Runs after cloudActions.logout returns, so the rows redraw as signed out without waiting for
    // the callback.
    if ("GOOGLE_DRIVE".equals(type) || "DROPBOX".equals(type)) {
      removeAccount(type);
    }
  }
}
