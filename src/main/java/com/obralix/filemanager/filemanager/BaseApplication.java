/*
 * Application subclass that sets up shared services at process start and exposes itself through a
 * static instance. onCreate stores the instance first, then configures Box, the controller, crash
 * reporting and Paper, starts a lock screen service on API levels below 26, initialises
 * preferences and finally loads the settings flag.
 */
package com.obralix.filemanager.filemanager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.box.androidsdk.content.BoxConfig;
import com.utils.AppPreferences;
import com.crashlytics.android.Crashlytics;
import com.obralix.filemanager.controller.AppController;
import com.obralix.filemanager.utils.LicenseChecker;
import com.obralix.filemanager.models.api.MoreObject;
import com.obralix.filemanager.services.ServiceLockScreen;

import io.fabric.sdk.android.Fabric;
import io.paperdb.Paper;

public class BaseApplication extends Application {
  public boolean settings = false;
  public boolean settingsInitialized = false;
  public MoreObject moreObject;

  private static BaseApplication instance;

  public static BaseApplication getInstance() {
    return instance;
  }

  public static Context getAppContext() {
    // Works only after onCreate has set instance; before that it throws a NullPointerException.
    return instance.getApplicationContext();
  }

  public AppController controller;

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    MultiDex.install(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    BoxConfig.APPLICATION_CONTEXT = this;
    controller = new AppController(this);
    Fabric.with(this, new Crashlytics());
    // Must run before any PaperCache or BoxCache reads or writes.
    Paper.init(this);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      Intent service = new Intent(getApplicationContext(), ServiceLockScreen.class);
      startService(service);
    }
    AppPreferences.init(this, AppPreferences.Mode.MODE_DEFAULT);
    loadSettings();
  }

  public void resetSettingsFlag() {
    settingsInitialized = false;
  }

  /**
   * The first call, or the first after resetSettingsFlag, passes true to the check; later calls
   * pass false.
   */
  public void loadSettings() {
    if (!settingsInitialized) {
      settings = LicenseChecker.check(this, true);
      settingsInitialized = true;
    } else {
      settings = LicenseChecker.check(this, false);
    }
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    controller.release();
  }

  public AppController getController() {
    if (controller == null) {
      controller = new AppController(this);
    }
    return controller;
  }

}
