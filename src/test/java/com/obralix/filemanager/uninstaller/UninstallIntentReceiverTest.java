/*
 * Sends ACTION_PACKAGE_REMOVED broadcasts with the uninstall watcher running and checks the
 * clean-up dialog that follows: which leftover folders it lists, which it pre-checks, how the
 * clean button follows the checkboxes, and which broadcasts show no dialog at all. start() must
 * run first because it prepares the shared app, the "media" provider and the cleaning setting.
 * removed() is the only way the tests fire a broadcast and learn whether a new dialog appeared.
 */
package com.obralix.filemanager.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.controller.FileListDriver;
import com.obralix.filemanager.observer.ObserverServiceTest;
import com.utils.AppPreferences;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The clean-up pop-up after an app is removed, with the package receiver the watcher registers. */
@RunWith(RobolectricTestRunner.class)
public class UninstallIntentReceiverTest {
  /**
   * Taken from ObserverServiceTest in start(); every broadcast goes through it.
   */
  private Application app;

  @Before
  public void start() throws Exception {
    // Runs ObserverServiceTest's own setup so that its static app is ready before it is read just
    // below.
    new ObserverServiceTest().grant();
    // Installs FileListDriver's MediaStoreAsOnADevice for the "media" authority, so queries to
    // that authority during a test are answered by it.
    Robolectric.setupContentProvider(FileListDriver.MediaStoreAsOnADevice.class, "media");
    app = ObserverServiceTest.app;
    // Every test starts with cleaning on; with it off no dialog appears, as the last step of
    // onlyRealRemovalsWithLeftoversShowThePopup checks.
    AppPreferences.put(app, "clean_associated_app_data", true);
  }

  /**
   * Returns the dialog the broadcast opened, or null if it opened none. ShadowDialog keeps the
   * latest dialog across broadcasts, so only a change from the one seen before sending tells a new
   * dialog from an old one. replacing sets EXTRA_REPLACING, as an update does.
   */
  private Dialog removed(String packageName, boolean replacing) throws Exception {
    Dialog before = ShadowDialog.getLatestDialog();
    app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName))
        .putExtra(Intent.EXTRA_REPLACING, replacing));
    // Lets the receiver finish its work before the latest dialog is read.
    TestApp.idle(100);
    Dialog shown = ShadowDialog.getLatestDialog();
    return shown == before ? null : shown;
  }

  /**
   * Robolectric runs no layout pass by itself, so the list is measured and laid out at 600 by 1000
   * to create its row views; without this, getChildAt returns null.
   */
  private static RecyclerView rows(Dialog dialog) {
    RecyclerView list = (RecyclerView) dialog.findViewById(R.id.list_file);
    list.measure(0, 0);
    list.layout(0, 0, 600, 1000);
    return list;
  }

  private static String name(RecyclerView list, int row) {
    return ((TextView) list.getChildAt(row).findViewById(R.id.tv_file_name)).getText().toString();
  }

  @Test
  public void removingAnAppOffersToDeleteItsLeftovers() throws Exception {
    // The app's Android/data folder and Game, which shares the package's last word "game", are
    // leftovers; Music shares nothing, so exactly 2 rows are expected.
    File data = TestApp.file("Android/data/com.example.game/files/save.dat", "level 3");
    File folder = TestApp.file("Game/shots/a.png", "picture");
    TestApp.file("Music/song.mp3", "sound");
    ObserverServiceTest.startFromHome("com.obralix.filemanager.start_observe_uninstaller");

    Dialog dialog = removed("com.example.game", false);
    assertTrue(dialog.isShowing());
    RecyclerView list = rows(dialog);
    assertEquals(2, list.getAdapter().getItemCount());
    assertEquals("com.example.game", name(list, 0));
    // The Android/data folder starts checked and the name-matched folder starts unchecked.
    assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_select)).isChecked());
    assertEquals("Game", name(list, 1));
    assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.cb_select)).isChecked());

    // Unchecking the only checked row leaves nothing selected, which disables clean; checking Game
    // enables it again.
    list.getChildAt(0).findViewById(R.id.cb_select).performClick();
    assertFalse(dialog.findViewById(R.id.button_clean).isEnabled());
    list.getChildAt(1).findViewById(R.id.cb_select).performClick();
    assertTrue(dialog.findViewById(R.id.button_clean).isEnabled());
    dialog.findViewById(R.id.button_clean).performClick();
    assertFalse(dialog.isShowing());
    // The dialog closes at once but the deletion finishes later, so the test waits for the success
    // toast.
    TestApp.waitUntil(() -> app.getString(R.string.txt_delete_success).equals(ShadowToast.getTextOfLatestToast()));
    // Game itself (the parent of shots) is gone, while the unchecked Android/data folder stays.
    assertFalse(folder.getParentFile().getParentFile().exists());
    assertTrue(data.exists());
  }

  @Test
  public void onlyRealRemovalsWithLeftoversShowThePopup() throws Exception {
    TestApp.file("Android/data/com.example.notes/cache/x", "x");
    TestApp.file("SuperNotes/n.txt", "note");
    ObserverServiceTest.startFromHome("com.obralix.filemanager.start_observe_uninstaller");

    // An install remembers the app's name, which later finds its folders by name.
    PackageInfo info = new PackageInfo();
    info.packageName = "com.example.notes";
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = info.packageName;
    info.applicationInfo.nonLocalizedLabel = "Super Notes";
    shadowOf(app.getPackageManager()).installPackage(info);
    app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
    TestApp.idle(100);
    // The package leaves the package manager before the broadcasts, as it does on a real
    // uninstall.
    shadowOf(app.getPackageManager()).removePackage("com.example.notes");

    // An update (replacing) and an app with no leftovers both show no dialog.
    assertEquals(null, removed("com.example.notes", true));
    assertEquals(null, removed("com.example.nothing", false));
    Dialog dialog = removed("com.example.notes", false);
    RecyclerView list = rows(dialog);
    assertEquals(2, list.getAdapter().getItemCount());
    // Row 0 is again the Android/data folder, and SuperNotes follows it.
    assertEquals("SuperNotes", name(list, 1));
    dialog.findViewById(R.id.button_cancel).performClick();
    assertFalse(dialog.isShowing());

    AppPreferences.put(app, "clean_associated_app_data", false);
    assertEquals(null, removed("com.example.notes", false));
  }
}
