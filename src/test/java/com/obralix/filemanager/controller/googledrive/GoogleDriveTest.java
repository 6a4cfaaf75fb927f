/*
 * Runs Google Drive through the cloud screens with CloudRun, against a server folder made by
 * CloudRun.server whose path is stored in the GOOGLE_DRIVE_FOLDER preference. setUp creates the
 * folder with Docs/ and notes.txt and sets the preference before CloudRun starts, so the app finds
 * it from the start. signIn() is public static so other tests can reuse it. Each test then checks
 * both the names the browser lists, through waitForNames, and the files left in the folder.
 */
package com.obralix.filemanager.controller.googledrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.cloud.CloudActivity;
import com.obralix.filemanager.activities.cloud.CloudRun;
import com.obralix.filemanager.controller.cloud.GoogleDriveManager;
import com.utils.AppPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Google Drive from the app's start: the drawer's cloud entry, sign-in through the account
 * permission and picker, then the browser, against the Drive stand-in server serving a folder.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {
  /**
   * The server's root folder; tests read and change files through it to check or provoke what the
   * app shows.
   */
  private File drive;
  private CloudRun run;

  @Before
  public void setUp() throws Exception {
    // A trailing slash makes a folder and "name=text" makes a file with that text.
    drive = CloudRun.server("drive", "Docs/", "notes.txt=drive notes");
    AppPreferences.put(RuntimeEnvironment.getApplication(), "GOOGLE_DRIVE_FOLDER", drive.getPath());
    run = new CloudRun();
  }

  /**
   * The drawer's cloud entry, then Google Drive's sign-in: the account permission granted, the
   * picker's answer (an account of the device, whose token the stand-in server accepts).
   */
  public static CloudActivity signIn(CloudRun run) throws Exception {
    // Adds a device account and sets a token for the "oauth2: " plus space-joined scopes token
    // type; nanoTime makes the token differ on each run.
    Account account = new Account("ann@example.com", "com.google");
    AccountManager manager = AccountManager.get(run.main);
    shadowOf(manager).addAccount(account);
    manager.setAuthToken(account, "oauth2: " + String.join(" ", GoogleDriveManager.SCOPES), "token-" + System.nanoTime());
    CloudActivity accounts = run.openAccounts();
    // Row 0 is Google Drive; its first sign-in click only asks for GET_ACCOUNTS.
    run.row(0).findViewById(R.id.button_sign).performClick();
    assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(accounts).getLastRequestedPermission().requestedPermissions[0]);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    // The permission is granted in the shadow first and then reported with request code 1010, the
    // code the assertion above expects the activity to use. The activity then starts the account
    // picker with code 1000.
    accounts.onRequestPermissionsResult(1010, new String[] {Manifest.permission.GET_ACCOUNTS}, new int[] {PackageManager.PERMISSION_GRANTED});
    IntentForResult picker = shadowOf(accounts).getNextStartedActivityForResult();
    assertEquals(1000, picker.requestCode);
    // "authAccount" is the account-name key of AccountManager, carrying the account added above.
    shadowOf(accounts).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", "ann@example.com"));
    TestApp.idle(100);
    return accounts;
  }

  @Test
  public void signInShowsTheAccountAndSignOutForgetsIt() throws Exception {
    signIn(run);
    assertTrue(run.accountText(0), run.accountText(0).contains("ann@example.com"));
    run.openBrowser(0);
    run.waitForNames("Docs", "notes.txt");
    run.closeBrowser();
    run.sign(0);
    assertEquals(run.main.getString(R.string.lbl_not_signed_in), run.accountText(0));
    // The default "?" tells a missing key apart from the empty name that sign-out stores.
    assertEquals("", AppPreferences.get(run.main, "GOOGLE_ACCOUNT_NAME", "?"));
  }

  @Test
  public void browseCreateRenameAndDelete() throws Exception {
    signIn(run);
    run.openBrowser(0);
    run.waitForNames("Docs", "notes.txt");
    run.create(0);
    run.input("Photos");
    run.waitForNames("Docs", "Photos", "notes.txt");
    assertTrue(new File(drive, "Photos").isDirectory());
    run.more("notes.txt", "Rename");
    run.input("todo.txt");
    run.waitForNames("Docs", "Photos", "todo.txt");
    assertEquals("drive notes", CloudRun.text(new File(drive, "todo.txt")));
    run.more("Photos", "Delete");
    run.confirm();
    run.waitForNames("Docs", "todo.txt");
    assertFalse(new File(drive, "Photos").exists());
    // Docs is empty in this setup, so opening it lists nothing; back returns to the root listing.
    run.rowOf("Docs").performClick();
    run.waitForNames();
    run.browser.onBackPressed();
    run.waitForNames("Docs", "todo.txt");
  }

  @Test
  public void copyAndMoveThroughTheFolderPicker() throws Exception {
    // Adds Docs/Old/a.txt to the same "drive" folder that setUp made, so the root now also lists
    // a.txt.
    CloudRun.server("drive", "Docs/Old/", "a.txt=alpha");
    signIn(run);
    run.openBrowser(0);
    run.waitForNames("Docs", "a.txt", "notes.txt");
    run.more("notes.txt", "Copy to");
    // The picker lists only folders: the root offers Docs, and opening it offers Old.
    assertEquals(Arrays.asList("Docs"), CloudRun.pickerFolders());
    CloudRun.pickerOpen(0);
    assertEquals(Arrays.asList("Old"), CloudRun.pickerFolders());
    run.confirm();
    // The copy runs off the main thread, so the test polls for the file.
    TestApp.waitUntil(() -> new File(drive, "Docs/notes.txt").exists());
    assertEquals("drive notes", CloudRun.text(new File(drive, "Docs/notes.txt")));
    run.more("a.txt", "Move to");
    // Opening the first folder twice goes from the root to Docs/Old, where a.txt is moved.
    CloudRun.pickerOpen(0);
    CloudRun.pickerOpen(0);
    run.confirm();
    run.waitForNames("Docs", "notes.txt");
    assertEquals("alpha", CloudRun.text(new File(drive, "Docs/Old/a.txt")));
  }

  @Test
  public void uploadTwoFilesThenDownloadOneAndSeveral() throws Exception {
    File a = TestApp.file("Upload/a.txt", "first upload");
    File b = TestApp.file("Upload/b.bin", "second upload");
    signIn(run);
    run.openBrowser(0);
    run.waitForNames("Docs", "notes.txt");
    run.rowOf("Docs").performClick();
    run.waitForNames();
    // The third create-menu entry uploads the picked files into the open Docs folder.
    run.create(2);
    run.pick(a, b);
    run.waitForNames("a.txt", "b.bin");
    assertEquals(run.main.getString(R.string.txt_upload_success), CloudRun.lastToast());
    assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(drive, "Docs/b.bin").toPath()));
    a.delete();
    b.delete();

    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    run.more("a.txt", "Download");
    CloudRun.waitForToast("Downloaded");
    assertEquals("first upload", CloudRun.text(new File(downloads, "a.txt")));
    new File(downloads, "a.txt").delete();
    // The single download's file is deleted first, so the multi-select download must write it
    // again.
    run.selectAndDo("Download", "a.txt", "b.bin");
    CloudRun.waitForToast("Downloaded");
    assertEquals("first upload", CloudRun.text(new File(downloads, "a.txt")));
    assertEquals("second upload", CloudRun.text(new File(downloads, "b.bin")));
  }

  @Test
  public void failingCallsShowTheirMessage() throws Exception {
    signIn(run);
    run.openBrowser(0);
    run.waitForNames("Docs", "notes.txt");
    // The file is removed on the server while still listed, so the rename fails.
    new File(drive, "notes.txt").delete();
    run.more("notes.txt", "Rename");
    run.input("gone.txt");
    CloudRun.waitForToast("Rename failed");
    run.more("Docs", "Delete");
    // The delete menu opens while Docs exists; the folder is removed before confirming, so the
    // delete fails.
    new File(drive, "Docs").delete();
    run.confirm();
    CloudRun.waitForToast("Delete failed");
  }
}
