/*
 * Drives ObserverService through the intents the app itself sends. Home or Settings queues a start
 * action, the test builds the service from that intent, and every file the watcher reports comes
 * back as an add_path intent that deliver hands to onStartCommand. After five seconds of
 * main-looper time, the batch of new files shows as a dialog, or as notifications when overlays
 * are not allowed, and the test checks its buttons and back key. nextService drains the
 * application's queue of started services, so each call consumes intents in order. grant resets
 * the shared app field and the permissions before every test.
 */
package com.obralix.filemanager.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.FileObserver;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.setting.SettingActivity;
import com.obralix.filemanager.activities.setting.SettingActivityTest;
import com.obralix.filemanager.controller.FileListDriver;
import com.obralix.filemanager.viewer.texteditor.TextEditorActivity;
import com.utils.AppPreferences;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** The new-file watcher, started from Home and fed by real file events of the device's storage. */
@RunWith(RobolectricTestRunner.class)
public class ObserverServiceTest {
  /**
   * Static so that the static helpers, such as packageReceivers, can read it; grant replaces it
   * before each test.
   */
  public static Application app;

  @Before
  public void grant() {
    app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // With overlays allowed, a batch shows as a popup dialog; the second test turns this off to
    // get notifications instead.
    ShadowSettings.setCanDrawOverlays(true);
  }

  /** The next service intent the app sent with this action; others sent before it are dropped. */
  public static Intent nextService(final String action) throws Exception {
    final Application app = RuntimeEnvironment.getApplication();
    // A one-element array, because the lambda can only capture effectively final locals but must
    // hand the found intent back.
    final Intent[] found = new Intent[1];
    TestApp.waitUntil(() -> {
      // Every queued intent polled here is consumed, including those with other actions, so a
      // caller can't come back later for an earlier intent of a different action.
      for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
        if (action.equals(i.getAction())) {
          found[0] = i;
          // Stops at the first match, leaving later intents queued for the next call.
          return true;
        }
      }
      return false;
    });
    return found[0];
  }

  /** The watcher as Home starts it on resume (the new-file setting on), its folders scanned. */
  public static ServiceController<ObserverService> startFromHome(String action) throws Exception {
    TestApp.startMain(null);
    ServiceController<ObserverService> service =
        Robolectric.buildService(ObserverService.class, nextService(action)).create().startCommand(0, 1);
    // Gives the service time to scan its folders, so files that already exist count as old.
    TestApp.idle(500);
    return service;
  }

  /** Hands the file event the watcher reported for that path to the service. */
  static void deliver(ServiceController<ObserverService> service, File file) throws Exception {
    // Also checks that the watcher reported exactly this file; an add_path for another path queued
    // first would fail here.
    Intent add = nextService("com.obralix.filemanager.add_path");
    assertEquals(file.getPath(), add.getStringExtra("path"));
    service.get().onStartCommand(add, 0, 2);
  }

  static Dialog popupAfterFiveSeconds() {
    // Advancing the clock five seconds lets the delayed popup post run. getLatestDialog returns
    // the newest dialog even if it is closed, so it can be the previous popup when nothing new
    // showed.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    return ShadowDialog.getLatestDialog();
  }

  static String title(Dialog dialog) {
    return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
  }

  @Test
  public void homeStartsTheWatcherAndANewFileBringsThePopup() throws Exception {
    AppPreferences.put(app, "notify_new_file", true);
    // Written before the service starts, so the initial scan sees it and it is never counted as
    // new.
    TestApp.file("DCIM/old.jpg", "picture");
    ServiceController<ObserverService> service = startFromHome("com.obralix.filemanager.start_observe");

    File photo = TestApp.file("DCIM/new.jpg", "picture");
    deliver(service, photo);
    Dialog popup = popupAfterFiveSeconds();
    assertTrue(popup.isShowing());
    // The count in brackets covers only new.jpg, not old.jpg.
    assertEquals(app.getString(R.string.title_new_files) + " (1)", title(popup));
    RecyclerView list = (RecyclerView) popup.findViewById(R.id.list_file);
    // Measure and layout make the RecyclerView create its rows; without them getChildAt(0) would
    // be null.
    list.measure(0, 0);
    list.layout(0, 0, 600, 600);
    assertEquals("new.jpg", ((TextView) list.getChildAt(0).findViewById(R.id.tv_file_name)).getText().toString());
    // View all closes the popup and opens the recent-files screen.
    popup.findViewById(R.id.button_viewall).performClick();
    assertFalse(popup.isShowing());
    assertEquals("ACTION_RECENT_FILE_BACKSTACK", shadowOf(app).getNextStartedActivity().getAction());

    // The earlier batch ended when the popup closed, so this file starts a fresh batch and the
    // count is 1 again, not 2.
    deliver(service, TestApp.file("DCIM/second.png", "picture"));
    popup = popupAfterFiveSeconds();
    assertEquals(app.getString(R.string.title_new_files) + " (1)", title(popup));
    popup.findViewById(R.id.setting_dialog).performClick();
    assertEquals("ACTION_SETTING", shadowOf(app).getNextStartedActivity().getAction());
  }

  @Test
  public void foldersMadeLaterAreWatchedAndEveryWayOutClearsTheBatch() throws Exception {
    AppPreferences.put(app, "notify_new_file", true);
    ServiceController<ObserverService> service = startFromHome("com.obralix.filemanager.start_observe");

    // A folder event carries the directory bit beside CREATE; the watcher still reports it.
    Context context = service.get();
    // The observer is built by hand on a path that need not exist, and onEvent is called directly,
    // so no real file system event is needed.
    new FileEventObserver(context, "/storage/x").onEvent(FileObserver.CREATE | 0x40000000, "Sub");
    // The reported path is the watched folder and the event's name joined by a slash.
    assertEquals("/storage/x/Sub", nextService("com.obralix.filemanager.add_path").getStringExtra("path"));

    File folder = new File(TestApp.storage(), "Camera");
    assertTrue(folder.mkdir());
    // Delivering the new folder makes the service watch it, so files created inside it are
    // reported later.
    deliver(service, folder);
    File first = TestApp.file("Camera/a.jpg", "picture");
    deliver(service, first);
    Dialog popup = popupAfterFiveSeconds();
    assertEquals(app.getString(R.string.title_new_files) + " (1)", title(popup));
    for (int press = 1; press <= 2; press++) {
      popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
      // The first back press leaves the popup showing; the second closes it.
      assertEquals(press == 1, popup.isShowing());
    }

    // Without the overlay permission each new file becomes a notification that opens it.
    ShadowSettings.setCanDrawOverlays(false);
    File second = TestApp.file("Camera/b.mp3", "sound");
    deliver(service, second);
    // No new dialog appears: the latest dialog is still the closed popup, and the file goes to a
    // notification instead.
    assertEquals(popup, popupAfterFiveSeconds());
    Notification note = null;
    // Keeps the last notification titled with the file's name.
    for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
      if ("b.mp3".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
        note = n;
      }
    }
    Intent open = shadowOf(note.contentIntent).getSavedIntent();
    assertEquals("ACTION_NOTIFICATION", open.getAction());
    assertEquals(second.getPath(), open.getStringExtra("KEY_PATH_FILE"));
    ShadowSettings.setCanDrawOverlays(true);
    deliver(service, TestApp.file("Camera/c.jpg", "picture"));
    // Only c.jpg is counted, so neither closing with back nor the notification route left files in
    // the batch.
    assertEquals(app.getString(R.string.title_new_files) + " (1)", title(popupAfterFiveSeconds()));
  }

  @Test
  public void settingsSwitchesStartAndStopTheWatcher() throws Exception {
    // Opens Settings from Home through its settings entry.
    SettingActivity settings = SettingActivityTest.open(TestApp.startMain(null), R.id.ll_settings);
    SettingActivityTest.click(settings, "notify_new_file");
    assertTrue(AppPreferences.get(app, "notify_new_file", false));
    // The service is built from the start intent that the Settings switch sent.
    ServiceController<ObserverService> service = Robolectric.buildService(ObserverService.class,
        nextService("com.obralix.filemanager.start_observe")).create().startCommand(0, 1);
    SettingActivityTest.click(settings, "clean_associated_app_data");
    // Turning on the app-data switch makes Settings send start_observe_uninstaller, and the
    // service then registers a receiver for package broadcasts.
    service.get().onStartCommand(nextService("com.obralix.filemanager.start_observe_uninstaller"), 0, 2);
    assertEquals(1, packageReceivers());

    SettingActivityTest.click(settings, "notify_new_file");
    assertFalse(AppPreferences.get(app, "notify_new_file", true));
    // stop_observe ends only the file watching; the service stays up for the package receiver.
    service.get().onStartCommand(nextService("com.obralix.filemanager.stop_observe"), 0, 3);
    SettingActivityTest.click(settings, "clean_associated_app_data");
    // With both switches off, stop_observe_all makes the service stop itself.
    service.get().onStartCommand(nextService("com.obralix.filemanager.stop_observe_all"), 0, 4);
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
    service.destroy();
    // Destroying the service removes its package receiver.
    assertEquals(0, packageReceivers());
  }

  /** Receivers registered at run time for package broadcasts (the service's, from API 26). */
  private static int packageReceivers() {
    // Counts only receivers whose filter has the package data scheme.
    int count = 0;
    for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
      if (wrapper.getIntentFilter().hasDataScheme("package")) {
        count++;
      }
    }
    return count;
  }

  @Test
  public void bootAndWakeUpStartTheWatcherBelowO() throws Exception {
    // The manifest's receivers get both broadcasts; they start the watcher only below API 26.
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
    TestApp.idle(100);
    // At the default SDK level of the test, neither broadcast starts a service.
    assertNull(shadowOf(app).getNextStartedService());
    int sdk = Build.VERSION.SDK_INT;
    // Pretends to be API 25, the highest level below 26, so the manifest receivers act.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
    try {
      for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_USER_PRESENT}) {
        app.sendBroadcast(new Intent(action));
        TestApp.idle(100);
        // Each broadcast starts two services in this order: file watching, then the package
        // watcher.
        assertEquals("com.obralix.filemanager.start_observe", shadowOf(app).getNextStartedService().getAction());
        assertEquals("com.obralix.filemanager.start_observe_uninstaller", shadowOf(app).getNextStartedService().getAction());
      }
    } finally {
      // Restored in finally, so a failed assertion can't leave the fake SDK level behind for later
      // code.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
  }

  @Test
  public void filesTheEditorWritesAreNotReported() throws Exception {
    AppPreferences.put(app, "notify_new_file", true);
    FileListDriver files = new FileListDriver();
    ServiceController<ObserverService> service = Robolectric.buildService(ObserverService.class,
        nextService("com.obralix.filemanager.start_observe")).create().startCommand(0, 1);
    // Lets the start-up scan finish before the editor writes anything.
    TestApp.idle(500);
    files.open(R.id.ll_internal_settings);
    files.list.getView().findViewById(R.id.button_new).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
    // Names the new text file; the editor then opens for it.
    FileListDriver.answer("notes");
    Intent edit = shadowOf(app).getNextStartedActivity();
    TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, edit).setup().get();
    // The editor asks the service to stop tracking its file, and that request is handed over
    // before saving.
    service.get().onStartCommand(nextService("com.obralix.filemanager.untrack_path"), 0, 2);
    ((EditText) editor.findViewById(R.id.text_editor_content)).setText("my notes");
    shadowOf(editor).clickMenuItem(R.id.text_editor_save);
    File notes = new File(TestApp.storage(), "notes.txt");
    assertTrue(notes.exists());
    // notes.txt is reported by the watcher but skipped by the service.
    deliver(service, notes);
    deliver(service, TestApp.file("other.txt", "not the app's"));
    Dialog popup = popupAfterFiveSeconds();
    assertEquals(app.getString(R.string.title_new_files) + " (1)", title(popup));
    // Only other.txt is listed.
    assertEquals(1, ((RecyclerView) popup.findViewById(R.id.list_file)).getAdapter().getItemCount());
  }
}
