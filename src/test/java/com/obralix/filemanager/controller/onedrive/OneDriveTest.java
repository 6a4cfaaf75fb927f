/*
 * Runs OneDrive through Home's cloud tile with CloudRun, against a drive folder made by
 * CloudRun.server and named as the account's owner name, the name the account row then shows.
 * Unlike the other calls, uploads go to UploadFileOneDriveService. Robolectric only records the
 * service intent, so upload() builds and starts the service from it, and finish() then runs it
 * until it stops itself. While the service runs, a watcher thread records the progress text of
 * notification 2222. Tests check the browser's names, toasts and the files in the drive folder.
 */
package com.obralix.filemanager.controller.onedrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.cloud.CloudRun;
import com.obralix.filemanager.services.upload.UploadFileOneDriveService;
import com.utils.AppPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * OneDrive from the app's start: Home's cloud tile, sign-in, then the browser, against the
 * OneDrive SDK stand-in whose drive is a folder (named as its owner); uploads run in the service.
 */
@RunWith(RobolectricTestRunner.class)
public class OneDriveTest {
  private File drive;
  private CloudRun run;

  @Before
  public void setUp() throws Exception {
    // The folder name doubles as the owner name, which the account text must start with after
    // sign-in.
    drive = CloudRun.server("Ann Lee", "Docs/", "notes.txt=one notes");
    AppPreferences.put(RuntimeEnvironment.getApplication(), "ONEDRIVE_FOLDER", drive.getPath());
    run = new CloudRun();
  }

  /** Home's cloud tile, then the OneDrive row's sign-in button. */
  public static void signIn(CloudRun run) throws Exception {
    run.openAccounts(true);
    // Row 2 is OneDrive; sign() clicks its sign-in button.
    run.sign(2);
  }

  @Test
  public void signInShowsTheAccountNameAndSignOutForgetsIt() throws Exception {
    signIn(run);
    assertTrue(run.accountText(2), run.accountText(2).startsWith("Ann Lee"));
    run.openBrowser(2);
    run.waitForNames("Docs", "notes.txt");
    run.closeBrowser();
    run.sign(2);
    assertEquals(run.main.getString(R.string.lbl_not_signed_in), run.accountText(2));
  }

  @Test
  public void aFailingSignInShowsWhy() throws Exception {
    // A path below a plain file cannot be a folder, so opening the drive fails during sign-in.
    AppPreferences.put(run.main, "ONEDRIVE_FOLDER", new File(drive, "notes.txt/drive").getPath());
    run.openAccounts(true);
    run.row(2).findViewById(R.id.button_sign).performClick();
    TestApp.idle(300);
    // The detailed reason is shown first, and the generic login failure is the last toast.
    assertTrue(ShadowToast.showedToast("cannot open the drive " + new File(drive, "notes.txt/drive")));
    assertEquals(run.main.getString(R.string.lbl_login_failed), CloudRun.lastToast());
    assertEquals(run.main.getString(R.string.lbl_not_signed_in), run.accountText(2));
  }

  /** The drive's account fails to load after sign-in; signing in again closes its wait dialog. */
  @Test
  public void signInAgainAfterTheAccountFailedToLoad() throws Exception {
    run.openAccounts(true);
    run.row(2).findViewById(R.id.button_sign).performClick();
    // Gives sign-in time to finish before the drive folder is moved away, so the account load that
    // follows fails with "drive not found".
    Thread.sleep(1000);
    File away = new File(drive.getParentFile(), "away");
    assertTrue(drive.renameTo(away));
    TestApp.idle(300);
    assertEquals("drive not found", CloudRun.lastToast());
    assertTrue(away.renameTo(drive));
    // Signing in again with the folder back in place must both load the account and close the
    // dialog left from the failed load.
    run.sign(2);
    assertTrue(run.accountText(2), run.accountText(2).startsWith("Ann Lee"));
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void browseCreateRenameCopyMoveAndDelete() throws Exception {
    // Adds Docs/Old/a.txt to the same drive folder, so the root lists a.txt too.
    CloudRun.server("Ann Lee", "Docs/Old/", "a.txt=alpha");
    signIn(run);
    run.openBrowser(2);
    run.waitForNames("Docs", "a.txt", "notes.txt");
    run.create(0);
    run.input("Photos");
    run.waitForNames("Docs", "Photos", "a.txt", "notes.txt");
    run.more("notes.txt", "Rename");
    run.input("todo.txt");
    run.waitForNames("Docs", "Photos", "a.txt", "todo.txt");
    run.more("todo.txt", "Copy to");
    assertEquals(Arrays.asList("Docs", "Photos"), CloudRun.pickerFolders());
    CloudRun.pickerOpen(0);
    assertEquals(Arrays.asList("Old"), CloudRun.pickerFolders());
    run.confirm();
    TestApp.waitUntil(() -> new File(drive, "Docs/todo.txt").exists());
    run.more("a.txt", "Move to");
    // The second root folder is Photos, where a.txt is moved.
    CloudRun.pickerOpen(1);
    run.confirm();
    run.waitForNames("Docs", "Photos", "todo.txt");
    assertEquals("alpha", CloudRun.text(new File(drive, "Photos/a.txt")));
    run.more("Docs", "Delete");
    run.confirm();
    run.waitForNames("Photos", "todo.txt");
    assertFalse(new File(drive, "Docs").exists());
    run.rowOf("Photos").performClick();
    run.waitForNames("a.txt");
    run.browser.onBackPressed();
    run.waitForNames("Photos", "todo.txt");
  }

  /** The create menu's upload, the picker's answer, then the service the app started. */
  private ServiceController<UploadFileOneDriveService> upload(File... files) throws Exception {
    run.create(2);
    run.pick(files);
    // Robolectric records startService without running it, so the service is built from that
    // intent and started with start id 1.
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(UploadFileOneDriveService.class.getName(), service.getComponent().getClassName());
    return Robolectric.buildService(UploadFileOneDriveService.class, service).create().startCommand(0, 1);
  }

  /** Runs the app until the service stops itself, noting the progress it shows; then ends it. */
  private Set<String> finish(final ServiceController<UploadFileOneDriveService> service) throws Exception {
    // The watcher thread adds to this set while the test thread waits, so the set is synchronized.
    final Set<String> progress = java.util.Collections.synchronizedSet(new HashSet<String>());
    final NotificationManager notifications = (NotificationManager) run.main.getSystemService(Context.NOTIFICATION_SERVICE);
    Thread watcher = new Thread(() -> {
      // Busy-polls notification 2222 until the service calls stopSelf, collecting each distinct
      // text it shows.
      while (!shadowOf(service.get()).isStoppedBySelf()) {
        Notification shown = shadowOf(notifications).getNotification(2222);
        if (shown != null) {
          progress.add(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
      }
    });
    watcher.start();
    TestApp.waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
    // join() makes sure the watcher's last additions are in the set before it is returned.
    watcher.join();
    service.destroy();
    TestApp.idle(300);
    // After destroy and idling, the progress notification must be gone.
    assertEquals(null, shadowOf(notifications).getNotification(2222));
    return progress;
  }

  @Test
  public void uploadSmallAndChunkedFilesThenDownloadOneAndSeveral() throws Exception {
    File small = TestApp.file("Upload/small.txt", "small upload");
    File big = new File(small.getParentFile(), "big.bin");
    // 51 MiB, which is 53,477,376 bytes, of random data; the fixed seed 7 makes the content the
    // same on every run.
    byte[] bytes = new byte[51 * 1024 * 1024];
    new Random(7).nextBytes(bytes);
    Files.write(big.toPath(), bytes);
    signIn(run);
    run.openBrowser(2);
    run.waitForNames("Docs", "notes.txt");
    run.rowOf("Docs").performClick();
    run.waitForNames();
    Set<String> progress = finish(upload(small, big));
    // More than two distinct progress texts show that the big file went up in several steps.
    assertTrue(progress.toString(), progress.size() > 2);
    run.waitForNames("big.bin", "small.txt");
    assertEquals(run.main.getString(R.string.txt_upload_success), CloudRun.lastToast());
    assertArrayEquals(bytes, Files.readAllBytes(new File(drive, "Docs/big.bin").toPath()));
    assertEquals("small upload", CloudRun.text(new File(drive, "Docs/small.txt")));

    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    run.more("small.txt", "Download");
    CloudRun.waitForToast("Downloaded");
    assertEquals("small upload", CloudRun.text(new File(downloads, "small.txt")));
    new File(downloads, "small.txt").delete();
    run.selectAndDo("Download", "small.txt", "big.bin");
    CloudRun.waitForToast("Downloaded");
    assertEquals("small upload", CloudRun.text(new File(downloads, "small.txt")));
    assertArrayEquals(bytes, Files.readAllBytes(new File(downloads, "big.bin").toPath()));
  }

  /** A second upload that the running service takes on after the first. */
  @Test
  public void aSecondUploadInTheRunningServiceArrives() throws Exception {
    signIn(run);
    run.openBrowser(2);
    run.waitForNames("Docs", "notes.txt");
    final ServiceController<UploadFileOneDriveService> service = upload(TestApp.file("Upload/1.txt", "one"));
    run.create(2);
    run.pick(TestApp.file("Upload/2.txt", "two"));
    // Delivers the second intent to the same running service as start id 2.
    service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
    // Waits until the service calls stopSelf with id 2, so it stops only after taking on the
    // second upload.
    TestApp.waitUntil(() -> shadowOf(service.get()).getStopSelfId() == 2);
    finish(service);
    // Nothing opened Docs, so both files land at the drive's root.
    run.waitForNames("1.txt", "2.txt", "Docs", "notes.txt");
    assertEquals("two", CloudRun.text(new File(drive, "2.txt")));
  }

  @Test
  public void aCancelledOrFailingUploadReportsIt() throws Exception {
    File[] files = {TestApp.file("Upload/1.txt", "one"), TestApp.file("Upload/2.txt", "two"), TestApp.file("Upload/3.txt", "three")};
    signIn(run);
    run.openBrowser(2);
    run.waitForNames("Docs", "notes.txt");
    ServiceController<UploadFileOneDriveService> service = upload(files);
    // Waits until the first of three files has arrived, so the cancel comes in the middle of the
    // batch.
    while (!new File(drive, "1.txt").exists()) {
      Thread.sleep(10);
    }
    NotificationManager notifications = (NotificationManager) run.main.getSystemService(Context.NOTIFICATION_SERVICE);
    // The notification's first action cancels the upload; its pending intent is sent directly.
    shadowOf(notifications).getNotification(2222).actions[0].actionIntent.send();
    finish(service);
    assertEquals(run.main.getString(R.string.lbl_cancel_download), CloudRun.lastToast());
    // Idles so any work still pending would have run before the check that 3.txt never arrived.
    TestApp.idle(500);
    assertFalse(new File(drive, "3.txt").exists());

    File big = new File(files[0].getParentFile(), "notes.txt");
    // A 51 MiB file named like the existing notes.txt; the upload must be refused and leave the
    // drive's copy unchanged.
    Files.write(big.toPath(), new byte[51 * 1024 * 1024]);
    finish(upload(big));
    assertEquals("notes.txt already exists", CloudRun.lastToast());
    assertEquals("one notes", CloudRun.text(new File(drive, "notes.txt")));
  }
}
