/*
 * Checks and requests the runtime permissions and special grants that the app's features rely on,
 * through one shared instance that keeps no state. Storage and account permissions use the normal
 * runtime permission dialog. Drawing over other apps instead opens the system settings screen for
 * this package. The fragment variants use request codes 1003 and 1002, so the fragment's result
 * callbacks can tell the answers apart.
 */
package com.obralix.filemanager.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * The permissions the app's features need: storage, drawing over other apps (the new-file and
 * clean-up pop-ups) and the device's accounts (Google Drive).
 */
public class FeatureSettings {
  private static final FeatureSettings instance = new FeatureSettings();

  public static FeatureSettings getInstance() {
    return instance;
  }

  /**
   * Only the write permission is tested, although the request asks for read and write together.
   */
  public boolean isStorageGranted(Context context) {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED;
  }

  public void requestStoragePermission(Fragment fragment) {
    fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
  }

  public boolean isOverlayGranted(Context context) {
    // Before Android 6 the overlay grant came with installation, so older devices always count as
    // granted.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
  }

  public void requestOverlayPermission(Fragment fragment) {
    // The answer comes back to the fragment's onActivityResult under 1002. The Activity variant
    // below starts the screen without asking for a result, so its caller has to call
    // isOverlayGranted again afterwards.
    fragment.startActivityForResult(overlayIntent(fragment.getActivity()), 1002);
  }

  public void requestOverlayPermission(Activity activity) {
    activity.startActivity(overlayIntent(activity));
  }

  private Intent overlayIntent(Context context) {
    return new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
        Uri.parse("package:" + context.getPackageName()));
  }

  /**
   * The file watcher and the clean-up of uninstalled apps' data can run: they read storage and
   * show their pop-ups over other apps.
   */
  public boolean isObserverEnabled(Context context) {
    return isStorageGranted(context) && isOverlayGranted(context);
  }

  public boolean canUseAccounts(Context context) {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS)
        == PackageManager.PERMISSION_GRANTED;
  }

  public void requestAccountPermission(Context context) {
    // The context must be an Activity, or the cast throws ClassCastException; the answer arrives
    // in that activity's onRequestPermissionsResult under 1010.
    ActivityCompat.requestPermissions((Activity) context,
        new String[]{Manifest.permission.GET_ACCOUNTS}, 1010);
  }
}
