/*
 * Exercises MainActivity under Robolectric as the hub of the app: Home's counts and recent files,
 * every tile and drawer entry, the start intents, back navigation, broadcasts, and the storage
 * permission and SD card flows. Each test writes files through TestApp and starts the activity
 * with or without an intent. It then reads either the fragment in the container through screen()
 * or the next explicit activity start through startedScreen(). Loads run in the background, so
 * checks come after TestApp.idle or inside TestApp.waitUntil. Storage read and write are granted
 * before each test, and the permission tests deny them again before starting.
 */
package com.obralix.filemanager.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.cloud.CloudActivity;
import com.obralix.filemanager.activities.filelist.FileListFragment;
import com.obralix.filemanager.activities.main.apps.fragment.AppsCategory;
import com.obralix.filemanager.activities.main.audio.fragment.AudioCategory;
import com.obralix.filemanager.activities.main.compress.fragment.CompressCategory;
import com.obralix.filemanager.activities.main.documents.fragment.DocumentCategory;
import com.obralix.filemanager.activities.main.favorites.fragment.FavoriteCategory;
import com.obralix.filemanager.activities.main.home.HomeFragment;
import com.obralix.filemanager.activities.main.images.fragment.ImageCategory;
import com.obralix.filemanager.activities.main.large.fragment.LargeFilesCategory;
import com.obralix.filemanager.activities.main.recent.fragment.RecentFilesSection;
import com.obralix.filemanager.activities.main.storage.fragment.StorageSection;
import com.obralix.filemanager.activities.main.videos.fragment.VideoCategory;
import com.obralix.filemanager.activities.search.SearchActivity;
import com.obralix.filemanager.activities.setting.SettingActivity;
import com.obralix.filemanager.activities.storage.StorageActivity;
import com.obralix.filemanager.controller.fileoperation.SdCardTest;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.recyclebin.RecycleBinCategory;
import com.obralix.filemanager.viewer.texteditor.TextEditorActivity;
import com.obralix.filemanager.webserver.AndroidWebServiceActivity;

import com.utils.AppPreferences;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Before
  public void grantStorage() {
    // Both storage permissions are granted before each test; grantStorage is also called again
    // inside tests to grant them after a denial.
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  @Test
  public void homeShowsStorageCountsAndRecentFilesOfTheRealFiles() throws Exception {
    TestApp.file("DCIM/a.jpg", "jpg");
    TestApp.file("DCIM/b.png", "png");
    TestApp.file("Music/c.mp3", "mp3");
    TestApp.file("Movies/d.mp4", "mp4");
    TestApp.file("Documents/e.pdf", "pdf");
    TestApp.file("Download/f.apk", "apk");
    TestApp.file("Download/g.zip", "zip");
    final MainActivity main = TestApp.startMain(null);
    // Waits until the image count is 2 (a.jpg and b.png) and the recent list holds the seven
    // files. Its adapter has one row more than the files, so one is subtracted; while no adapter
    // is set, -1 is compared, which never equals 7.
    TestApp.waitUntil(() -> "2".equals(text(main, R.id.tv_count_image)) && "7".equals(String.valueOf(
        ((RecyclerView) main.findViewById(R.id.rv_recent_file)).getAdapter() == null ? -1
            : ((RecyclerView) main.findViewById(R.id.rv_recent_file)).getAdapter().getItemCount() - 1)));
    assertEquals("1", text(main, R.id.tv_count_audio));
    assertEquals("1", text(main, R.id.tv_count_video));
    assertEquals("1", text(main, R.id.tv_count_document));
    assertEquals("1", text(main, R.id.tv_count_app));
    // Download holds f.apk and g.zip, so its count is 2, while the apk and the zip each count once
    // under apps and compressed.
    assertEquals("2", text(main, R.id.tv_count_download));
    assertEquals("1", text(main, R.id.tv_count_compress));
    assertTrue(text(main, R.id.tv_internal_storage).matches("[0-9.,]+GB/[0-9.,]+GB"));
    // The bar fills with the used share, as the label shows used/total.
    String[] gb = text(main, R.id.tv_internal_storage).replace(',', '.').split("GB/?");
    int bar = ((ProgressBar) main.findViewById(R.id.progresbar_internal)).getProgress();
    assertEquals(Double.parseDouble(gb[0]) / Double.parseDouble(gb[1]) * 100, bar, 1);
  }

  @Test
  public void aTouchThatTakesTheFocusFromAFieldLeavesTheScreenRunning() throws Exception {
    MainActivity main = TestApp.startMain(null);
    // A plain field is put into the container so that it can hold the focus and take a touch.
    EditText field = new EditText(main);
    ((ViewGroup) main.findViewById(R.id.container)).addView(field);
    TestApp.idle(100);
    // The field has the focus as the touch arrives; the touch takes it away.
    shadowOf(main).setCurrentFocus(field);
    // The listener clears the focus on ACTION_UP, so anything the activity does with focus during
    // touch dispatch runs after the field lost it. The test passes only if that neither throws nor
    // gives the focus back.
    field.setOnTouchListener((v, event) -> {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        shadowOf(main).setCurrentFocus(null);
      }
      return true;
    });
    int[] at = new int[2];
    field.getLocationInWindow(at);
    // Both events land 100 px inside the field's position in the window, so they reach it.
    main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 100, 0));
    main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 100, at[1] + 100, 0));
    assertNull(main.getCurrentFocus());
  }

  @Test
  public void everyHomeTileAndDrawerEntryOpensItsScreen() throws Exception {
    MainActivity main = TestApp.startMain(null);
    // Each view id is paired with the screen it must open: an activity class where the entry
    // starts one, otherwise the fragment class left in the container.
    Object[][] screens = {
        {R.id.btn_image_home, ImageCategory.class}, {R.id.btn_audio_home, AudioCategory.class},
        {R.id.btn_video_home, VideoCategory.class}, {R.id.btn_document_home, DocumentCategory.class},
        {R.id.btn_app_home, AppsCategory.class}, {R.id.btn_download_home, StorageSection.class},
        {R.id.btn_compress_home, CompressCategory.class}, {R.id.btn_favorite_home, FavoriteCategory.class},
        {R.id.btn_recyclebin_home, RecycleBinCategory.class}, {R.id.ll_internal_home, StorageSection.class},
        {R.id.tv_view_all, RecentFilesSection.class}, {R.id.ll_clound_home, CloudActivity.class},
        {R.id.ll_pc_home, AndroidWebServiceActivity.class}, {R.id.ll_store_home, StorageActivity.class},
        {R.id.ll_setting_home, SettingActivity.class},
        {R.id.ll_internal_settings, StorageSection.class}, {R.id.ll_downloads_settings, StorageSection.class},
        {R.id.ll_images_settings, ImageCategory.class}, {R.id.ll_videos_settings, VideoCategory.class},
        {R.id.ll_audios_settings, AudioCategory.class}, {R.id.ll_documents_settings, DocumentCategory.class},
        {R.id.ll_compress_settings, CompressCategory.class}, {R.id.ll_apps_settings, AppsCategory.class},
        {R.id.ll_favorites_settings, FavoriteCategory.class}, {R.id.ll_recycle_bin_settings, RecycleBinCategory.class},
        {R.id.ll_cloud_settings, CloudActivity.class}, {R.id.ll_PcFile_Settings, AndroidWebServiceActivity.class},
        {R.id.ll_store_settings, StorageActivity.class}, {R.id.ll_settings, SettingActivity.class},
        {R.id.ll_home_settings, HomeFragment.class}};
    for (Object[] screen : screens) {
      main.findViewById((Integer) screen[0]).performClick();
      TestApp.idle(100);
      // startedScreen consumes the started intents, so each entry sees only its own.
      String started = startedScreen(main);
      Class<?> shown = started != null ? Class.forName(started) : screen(main).getClass();
      assertEquals(screen[1], shown);
      // After a fragment screen the test returns to Home so the next tile is on screen; Home
      // itself and started activities leave Home in place.
      if (started == null && screen[1] != HomeFragment.class) {
        main.findViewById(R.id.ll_home_settings).performClick();
        TestApp.idle(100);
      }
    }
  }

  @Test
  public void startIntentsOpenTheScreenTheyName() throws Exception {
    File text = TestApp.file("Docs/readme.txt", "hello");
    // ACION_RECENT_FILE and ACTION_LARGE each replace Home with their own screen.
    assertEquals(RecentFilesSection.class, screen(TestApp.startMain(new Intent("ACION_RECENT_FILE"))).getClass());
    assertEquals(LargeFilesCategory.class, screen(TestApp.startMain(new Intent("ACTION_LARGE"))).getClass());
    // This action keeps Home on the back stack, so one back press returns to it.
    MainActivity main = TestApp.startMain(new Intent("ACTION_RECENT_FILE_BACKSTACK"));
    assertEquals(RecentFilesSection.class, screen(main).getClass());
    main.onBackPressed();
    TestApp.idle(100);
    assertEquals(HomeFragment.class, screen(main).getClass());

    main = TestApp.startMain(new Intent("ACTION_OPEN_FILE").putExtra("KEY_PATH_FILE", text.getParent()));
    assertEquals(StorageSection.class, screen(main).getClass());
    // Settings and notification intents leave Home in the container and start another activity:
    // the settings screen, or the text editor for a .txt path.
    main = TestApp.startMain(new Intent("ACTION_SETTING"));
    assertEquals(HomeFragment.class, screen(main).getClass());
    assertEquals(SettingActivity.class.getName(), startedScreen(main));
    main = TestApp.startMain(new Intent("ACTION_NOTIFICATION").putExtra("KEY_PATH_FILE", text.getPath()));
    assertEquals(HomeFragment.class, screen(main).getClass());
    assertEquals(TextEditorActivity.class.getName(), startedScreen(main));
    // A new intent to the running activity is the one handled.
    main.onNewIntent(new Intent("ACTION_LARGE"));
    TestApp.idle(100);
    assertEquals(LargeFilesCategory.class, screen(main).getClass());
  }

  @Test
  public void recentFileMenuRenamesTheFile() throws Exception {
    File file = TestApp.file("Docs/old.txt", "x");
    final MainActivity main = TestApp.startMain(null);
    final RecyclerView recent = main.findViewById(R.id.rv_recent_file);
    // Position 0 of the recent list is not a file, so the first file row is at 1; the wait lasts
    // until that row is bound.
    TestApp.waitUntil(() -> recent.getAdapter() != null && recent.findViewHolderForAdapterPosition(1) != null);
    recent.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_popup_list_recent).performClick();
    TestApp.clickPopupItem(main.getString(R.string.popup_rename));
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    dialog.getInputEditText().setText("new.txt");
    dialog.getActionButton(DialogAction.POSITIVE).performClick();
    // Idles long enough for the rename to complete before the disk is checked.
    TestApp.idle(700);
    assertTrue(new File(file.getParent(), "new.txt").exists());
    assertFalse(file.exists());
  }

  @Test
  public void searchItemOpensSearchOverAllStorage() throws Exception {
    MainActivity main = TestApp.startMain(null);
    shadowOf(main).clickMenuItem(R.id.menu_search);
    assertEquals(SearchActivity.class.getName(), startedScreen(main));
  }

  @Test
  public void backWalksTheScreensThenLeavesThroughTheExitFlow() throws Exception {
    TestApp.file("Docs/Inner/a.txt", "a");
    MainActivity main = TestApp.startMain(null);
    main.findViewById(R.id.ll_internal_settings).performClick();
    TestApp.idle(300);
    // A FileInfo typed as a folder is opened through openFileInfo, pushing Docs over the storage
    // root.
    FileInfo docs = new FileInfo(new File(TestApp.storage(), "Docs").getPath(), "Docs");
    docs.setType("folder");
    main.openFileInfo(docs);
    TestApp.idle(300);
    // Each back press pops one level: Docs to the storage root, the root to Home, and Home into
    // the exit flow, which either starts an activity or shows a dialog.
    main.onBackPressed();
    TestApp.idle(100);
    assertEquals(StorageSection.class, screen(main).getClass());
    main.onBackPressed();
    TestApp.idle(100);
    assertEquals(HomeFragment.class, screen(main).getClass());
    main.onBackPressed();
    TestApp.idle(100);
    assertTrue(startedScreen(main) != null || ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void homeFollowsSendAnywhereAndRefreshBroadcasts() throws Exception {
    final MainActivity main = TestApp.startMain(null);
    // send_start shows a waiting dialog. send_key replaces it with a dialog holding the key, whose
    // neutral button copies the key to the clipboard.
    main.sendBroadcast(new Intent("send_start"));
    TestApp.idle(100);
    Dialog waiting = ShadowDialog.getLatestDialog();
    assertTrue(waiting.isShowing());
    main.sendBroadcast(new Intent("send_key").putExtra("send_key", "123456"));
    TestApp.idle(100);
    assertFalse(waiting.isShowing());
    AlertDialog keyDialog = (AlertDialog) ShadowDialog.getLatestDialog();
    keyDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    TestApp.idle(100);
    ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    main.sendBroadcast(new Intent("send_start"));
    TestApp.idle(100);
    waiting = ShadowDialog.getLatestDialog();
    // send_cancel closes the waiting dialog that a second send_start opened.
    main.sendBroadcast(new Intent("send_cancel"));
    TestApp.idle(100);
    assertFalse(waiting.isShowing());

    TestApp.file("Docs/fresh.txt", "new");
    main.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
    final RecyclerView recent = main.findViewById(R.id.rv_recent_file);
    // The refresh reloads the recent list: 2 is the one new file plus the extra row at position 0.
    TestApp.waitUntil(() -> recent.getAdapter() != null && recent.getAdapter().getItemCount() == 2);
    File extracted = new File(TestApp.storage(), "Docs");
    // With FILE_EXTRACT, the refresh opens that folder in a file list instead.
    main.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT").putExtra("FILE_EXTRACT", extracted.getPath()));
    TestApp.idle(300);
    assertTrue(screen(main) instanceof FileListFragment);
  }

  @Test
  public void deniedStorageOffersGrantAgainAndAGrantAsksForTheOverlay() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    MainActivity main = TestApp.startMain(null);
    ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
    // Only the low 16 bits of the request code are compared with 1003, so the check holds whatever
    // the higher bits carry.
    assertEquals(1003, request.requestCode & 0xffff);
    // A denial shows a dialog whose positive button asks for storage again, with the same low
    // request code.
    main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
    TestApp.idle(100);
    AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
    denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    TestApp.idle(100);
    request = shadowOf(main).getLastRequestedPermission();
    assertEquals(1003, request.requestCode & 0xffff);

    grantStorage();
    // The grant goes to the fragment in the container, which starts several activities; the loop
    // drains them until it reaches the overlay permission settings screen.
    screen(main).onRequestPermissionsResult(1003, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
    TestApp.idle(100);
    Intent overlay;
    do {
      overlay = shadowOf(main).getNextStartedActivity();
    } while (!Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(overlay.getAction()));
  }

  @Test
  @Config(shadows = SdCardTest.DeviceWithCard.class)
  public void anSdCardShowsOnHomeAndItsRootIsAskedForAfterStorageIsGranted() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    MainActivity main = TestApp.startMain(null);
    grantStorage();
    // Starting denied means the card checks wait for the grant, which is delivered here to the
    // fragment with no permission names.
    screen(main).onRequestPermissionsResult(1003, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
    TestApp.idle(100);
    assertEquals(View.VISIBLE, main.findViewById(R.id.ll_sdcard_home).getVisibility());
    main.findViewById(R.id.button_sdcard_intro).performClick();
    Intent picker;
    do {
      picker = shadowOf(main).getNextStartedActivity();
    } while (!Intent.ACTION_OPEN_DOCUMENT_TREE.equals(picker.getAction()));
    Uri root = Uri.parse("content://com.android.externalstorage.documents/tree/1234-ABCD%3A");
    shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(root));
    // Choosing the card's root in the picker stores its tree URI under TREE_URI.
    assertEquals(root.toString(), AppPreferences.get(main, "TREE_URI", ""));
  }

  /** The next screen of this app that was started, passing over system screens. */
  private static String startedScreen(MainActivity main) {
    // Drains started intents, skipping those without a component, which are left for the system to
    // resolve. It returns the first explicit one's class name, or null once none remain, and every
    // intent it reads is consumed.
    for (Intent intent = shadowOf(main).getNextStartedActivity(); intent != null; intent = shadowOf(main).getNextStartedActivity()) {
      if (intent.getComponent() != null) {
        return intent.getComponent().getClassName();
      }
    }
    return null;
  }

  private static Fragment screen(MainActivity main) {
    // The fragment currently in the container, which each screen change replaces.
    return main.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  private static String text(MainActivity main, int id) {
    return ((TextView) main.findViewById(id)).getText().toString();
  }
}
