/*
 * Rate screen as an Activity. onCreate fills the title from the "appName" extra. The Rate button
 * records that the user has rated, then opens the store page or a feedback mail depending on the
 * stars. Every button ends in finish, whose override sets LicenseHelper's exit flag unless the
 * screen was opened with EXTRA_RATE.
 */
package com.obralix.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.base.AppLinks;
import com.utils.AppPreferences;

/**
 * The rate screen: five stars; four or five open the app's store page, fewer write a feedback mail
 * to "fbMailto". Started with EXTRA_RATE by the app's rate entry, otherwise by LicenseHelper's
 * prompt, which lets the app exit once the screen closes.
 */
public class RateDialogActivity extends Activity implements View.OnClickListener {
  public static final String EXTRA_RATE = "EXTRA_RATE";
  /**
   * Read by LicenseHelper; once true, the prompt is not shown again.
   */
  static final String KEY_RATED = "LIB_APP_RATED";

  private RatingBar ratingBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_rate_dialog);
    String appName = getIntent().getStringExtra("appName");
    ((TextView) findViewById(R.id.tv_rate_title)).setText(getString(R.string.lib_rate_title,
        appName != null ? appName : getString(R.string.app_name)));
    ratingBar = (RatingBar) findViewById(R.id.rating_bar);
    findViewById(R.id.btn_rate).setOnClickListener(this);
    findViewById(R.id.btn_rate_later).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_rate) {
      // Stored for any star count, before the choice below; the later button stores nothing, so
      // the prompt can come back.
      AppPreferences.put(this, KEY_RATED, true);
      // A rating of 4.0 or more goes to the store; 3.5 or less goes to mail.
      if (ratingBar.getRating() >= 4) {
        AppLinks.openStorePage(this, "details?id=" + getPackageName());
      } else {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getIntent().getStringExtra("fbMailto")));
        // The subject is the title as displayed, so it carries the app name.
        mail.putExtra(Intent.EXTRA_SUBJECT, ((TextView) findViewById(R.id.tv_rate_title)).getText());
        startActivity(Intent.createChooser(mail, getString(R.string.lib_rate_feedback)));
      }
    }
    finish();
  }

  @Override
  public void finish() {
    super.finish();
    // Only the presence of EXTRA_RATE matters, not its value.
    if (!getIntent().hasExtra(EXTRA_RATE)) {
      LicenseHelper.setShouldExit(true);
    }
  }
}
