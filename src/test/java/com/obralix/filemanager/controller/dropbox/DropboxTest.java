/*
 * Robolectric tests of the Dropbox browser, driven through CloudRun from account row 1, in the
 * same way as the Box tests: set up server entries, act, wait for the listed names, and check the
 * server folder. They also check a folder row's empty detail line and that the tokens on the
 * server are cleared after sign-out. They cover failures when listing a vanished folder, when a
 * name is invalid, and when a search runs after the tokens are removed.
 */
package com.obralix.filemanager.controller.dropbox;

import static com.obralix.filemanager.activities.cloud.CloudRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.cloud.CloudRun;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Dropbox from the drawer's cloud entry, through the real SDK talking to the folder server that
 * the setting DROPBOX_SERVER_FOLDER names.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
  private File server;
  private CloudRun run;

  private void signIn(String... entries) throws Exception {
    server = CloudRun.server("dropbox", entries);
    run = CloudRun.signedIn(server, "DROPBOX_SERVER_FOLDER", false, 1);
  }

  @Test
  public void signInBrowseChangeTransferAndSignOut() throws Exception {
    signIn("account.properties=name=Ann Lee\nemail=ann@example.com", "files/Docs/Sub/", "files/Docs/a.txt=alpha",
        "files/Docs/b.txt=beta", "files/c.txt=gamma");
    assertEquals("Ann Lee (ann@example.com)", run.accountText(1));
    run.waitForNames("Docs", "c.txt");
    run.rowOf("Docs").performClick();
    run.waitForNames("Sub", "a.txt", "b.txt");
    // A folder row's detail line is empty.
    assertEquals("", ((TextView) run.rowOf("Sub").findViewById(R.id.item_detail)).getText().toString());
    run.search("A.T");
    run.waitForNames("a.txt");
    run.search(null);
    run.waitForNames("Sub", "a.txt", "b.txt");

    run.create(0);
    run.input("New");
    run.waitForNames("New", "Sub", "a.txt", "b.txt");
    run.more("a.txt", "Rename");
    run.input("d.txt");
    run.waitForNames("New", "Sub", "b.txt", "d.txt");
    assertEquals("alpha", text(new File(server, "files/Docs/d.txt")));
    run.more("d.txt", "Copy to");
    run.rowOf("Sub").performClick();
    run.waitForNames();
    run.paste();
    run.waitForNames("d.txt");
    assertEquals("alpha", text(new File(server, "files/Docs/Sub/d.txt")));
    run.more("d.txt", "Move to");
    run.browser.findViewById(com.easy.filemanager.fileexplorer.R.id.button_root).performClick();
    run.waitForNames("Docs", "c.txt");
    run.paste();
    run.waitForNames("Docs", "c.txt", "d.txt");
    // After the move, Sub on the server lists nothing, so the two lists compare equal.
    assertEquals(Arrays.asList(), Arrays.asList(new File(server, "files/Docs/Sub").list()));
    run.rowOf("Docs").performClick();
    run.waitForNames("New", "Sub", "b.txt", "d.txt");
    run.more("New", "Delete");
    run.confirm(true);
    run.waitForNames("Sub", "b.txt", "d.txt");
    // Deleting New from inside Docs removes it on the server.
    assertFalse(new File(server, "files/Docs/New").exists());

    run.create(2);
    run.pick(TestApp.file("Music/one.txt", "first"), TestApp.file("Music/two.bin", "second"));
    CloudRun.waitForToast("Uploaded");
    // No upload notification was ever set up (only OneDrive's upload service shows one).
    assertNull(((NotificationManager) run.main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("cloud_upload"));
    run.waitForNames("Sub", "b.txt", "d.txt", "one.txt", "two.bin");
    // The upload went into Docs, because that folder was open.
    assertEquals("second", text(new File(server, "files/Docs/two.bin")));
    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    run.more("b.txt", "Download");
    CloudRun.waitForToast("Downloaded");
    assertEquals("beta", text(new File(downloads, "b.txt")));
    run.selectAndDo("Download", "one.txt", "two.bin");
    CloudRun.waitForToast("Downloaded");
    assertEquals("first", text(new File(downloads, "one.txt")));
    assertEquals("second", text(new File(downloads, "two.bin")));

    run.closeBrowser();
    run.sign(1);
    assertEquals("Not signed in", run.accountText(1));
    // The tokens folder on the server empties after sign-out, and it is polled for rather than
    // checked at once.
    TestApp.waitUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return new File(server, "tokens").list().length == 0;
      }
    });
  }

  @Test
  public void aFailingCallShowsTheCodesMessage() throws Exception {
    signIn("files/Docs/", "files/a.txt=alpha");
    run.waitForNames("Docs", "a.txt");
    // Docs vanishing on the server makes opening it fail with a sync toast; recreating Docs and
    // going back restores the listing.
    new File(server, "files/Docs").delete();
    run.rowOf("Docs").performClick();
    CloudRun.waitForToast("Synchronization failed");
    new File(server, "files/Docs").mkdir();
    run.browser.onBackPressed();
    run.waitForNames("Docs", "a.txt");
    new File(server, "files/a.txt").delete();
    new File(server, "files/New").mkdir();
    run.more("a.txt", "Rename");
    run.input("c.txt");
    CloudRun.waitForToast("Rename failed");
    run.more("a.txt", "Download");
    CloudRun.waitForToast("Download failed");
    run.more("a.txt", "Delete");
    run.confirm(true);
    CloudRun.waitForToast("Delete failed");
    run.create(0);
    // An invalid name gets a toast that names it, while the clash with New below gets a general
    // message.
    run.input("a*");
    CloudRun.waitForToast("Could not create a*");
    run.create(0);
    run.input("New");
    CloudRun.waitForToast("Could not create the folder");
    // Copies a.txt, already deleted on the server, into Docs.
    run.more("a.txt", "Copy to");
    run.rowOf("Docs").performClick();
    run.waitForNames();
    run.paste();
    CloudRun.waitForToast("Copy failed");
    run.browser.onBackPressed();
    run.waitForNames("Docs", "New");
    run.more("Docs", "Move to");
    run.rowOf("Docs").performClick();
    run.waitForNames();
    // Pasting Docs into itself fails.
    run.paste();
    CloudRun.waitForToast("Move failed");
    // With every token file removed, the next call, a search, fails.
    for (File token : new File(server, "tokens").listFiles()) {
      token.delete();
    }
    run.search("a");
    CloudRun.waitForToast("Search failed");
  }
}
