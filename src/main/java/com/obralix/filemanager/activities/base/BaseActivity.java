/*
 * Routes in-app navigation through launchActivity and launchActivityForResult so the unlock flag
 * is set before the next screen resumes, and checks that flag in onResume. The flag lives in
 * AppPreferences, shared by all screens, and every resume clears it after the check.
 */
package com.obralix.filemanager.activities.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.passcode.UnlockAppActivity;
import com.obralix.filemanager.passcode.forgot.ForgotPasswordActivity;
import com.obralix.filemanager.passcode.setup.SetupPasswordActivity;
import com.obralix.filemanager.utils.BannerAds;
import com.obralix.filemanager.utils.LicenseChecker;
import com.utils.AppPreferences;

/**
 * Base of the app's screens: in-app navigation and the app lock. KEY_APP_IS_UNLOCKED is a one-shot
 * pass: whoever moves inside the app sets it true first; each screen's onResume takes it, and
 * without it (the app came back from outside) asks for the passcode while a lock is set.
 */
public abstract class BaseActivity extends AppCompatActivity {

  public Context getActivityContext() {
    return this;
  }

  public boolean isPremium() {
    return LicenseChecker.isPremium(this);
  }

  public void refreshAds() {
    BannerAds.preloadAds(this);
  }

  public void openActivity(Class<?> activityClass) {
    launchActivity(new Intent(this, activityClass));
  }

  public void goHome() {
    launchActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
  }

  public void launchActivity(Intent intent) {
    // Set before starting, because the new screen's onResume reads it; without it every move
    // between screens would ask for the passcode.
    AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
    startActivity(intent);
  }

  public void launchActivityForResult(Fragment fragment, Intent intent, int requestCode) {
    AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
    fragment.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The passcode screens are exempt, so the lock screen never opens another lock screen over
    // itself.
    if (this instanceof UnlockAppActivity || this instanceof ForgotPasswordActivity
        || this instanceof SetupPasswordActivity) {
      return;
    }
    if (AppPreferences.get(this, "ENABLE_PASSWORD", false)
        && !AppPreferences.get(this, "KEY_APP_IS_UNLOCKED", false)) {
      startActivity(new Intent(this, UnlockAppActivity.class));
    }
    // Cleared after the check on every resume, so the next resume counts as a return from outside
    // unless navigation or a rotation sets it again.
    AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", false);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // A rotation recreates the activity and resumes it again; setting the flag here keeps that
    // resume from asking for the passcode.
    if (isChangingConfigurations()) {
      AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
    }
  }
}
