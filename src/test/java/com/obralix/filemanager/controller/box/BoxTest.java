/*
 * Robolectric tests of the Box browser, driven through CloudRun. signIn builds the server folder
 * from entries: a trailing slash marks a folder, and the text after the first "=" is a file's
 * content. It then signs in from account row 3, the same index that accountText and sign use
 * later. Each step acts in the browser and then waits until the listed names match. The test then
 * checks the files under the server folder's files directory directly.
 */
package com.obralix.filemanager.controller.box;

import static com.obralix.filemanager.activities.cloud.CloudRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.cloud.CloudRun;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Box from Home's cloud tile, through the SDK stand-in serving the folder that the setting
 * BOX_SERVER_FOLDER names.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxTest {
  /**
   * Root of the server's data; its files subfolder mirrors the drive that the browser lists.
   */
  private File server;
  private CloudRun run;

  private void signIn(String... entries) throws Exception {
    server = CloudRun.server("box", entries);
    run = CloudRun.signedIn(server, "BOX_SERVER_FOLDER", true, 3);
  }

  /** The delete job runs through BoxUploadTask, and sign-out reports back. */
  @Test
  public void signInBrowseChangeTransferAndSignOut() throws Exception {
    signIn("account.properties=name=Bo Ek\nlogin=bo@example.com", "files/Docs/Sub/", "files/Docs/a.txt=alpha",
        "files/Docs/b.txt=beta", "files/c.txt=gamma", "files/Old/x.txt=x");
    // The account row shows the name and the login from account.properties, in the form "name
    // (login)".
    assertEquals("Bo Ek (bo@example.com)", run.accountText(3));
    run.waitForNames("Docs", "Old", "c.txt");
    run.more("Old", "Delete");
    run.confirm(true);
    run.waitForNames("Docs", "c.txt");
    // The delete also removes the folder on the server side.
    assertFalse(new File(server, "files/Old").exists());
    run.rowOf("Docs").performClick();
    run.waitForNames("Sub", "a.txt", "b.txt");
    // The search "A.T" finds a.txt regardless of case, and a null search restores the full
    // listing.
    run.search("A.T");
    run.waitForNames("a.txt");
    run.search(null);
    run.waitForNames("Sub", "a.txt", "b.txt");

    // create(0) is the new-folder item; create(2) further on is the upload item.
    run.create(0);
    run.input("New");
    run.waitForNames("New", "Sub", "a.txt", "b.txt");
    run.more("a.txt", "Rename");
    run.input("d.txt");
    run.waitForNames("New", "Sub", "b.txt", "d.txt");
    assertEquals("alpha", text(new File(server, "files/Docs/d.txt")));
    run.more("d.txt", "Copy to");
    run.rowOf("Sub").performClick();
    // Waiting for an empty list confirms that Sub is open before the paste.
    run.waitForNames();
    run.paste();
    run.waitForNames("d.txt");
    assertEquals("alpha", text(new File(server, "files/Docs/Sub/d.txt")));
    run.more("d.txt", "Move to");
    run.browser.findViewById(R.id.button_root).performClick();
    run.waitForNames("Docs", "c.txt");
    run.paste();
    run.waitForNames("Docs", "c.txt", "d.txt");
    // Move to, the root button and a paste at the top level leave the copy in Sub gone.
    assertFalse(new File(server, "files/Docs/Sub/d.txt").exists());

    run.create(2);
    // The picked local files upload into the folder currently open, here the root.
    run.pick(TestApp.file("Music/one.txt", "first"), TestApp.file("Music/two.bin", "second"));
    CloudRun.waitForToast("Uploaded");
    run.waitForNames("Docs", "c.txt", "d.txt", "one.txt", "two.bin");
    assertEquals("second", text(new File(server, "files/two.bin")));
    // Downloads land in the public Downloads folder.
    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    run.more("c.txt", "Download");
    CloudRun.waitForToast("Downloaded");
    assertEquals("gamma", text(new File(downloads, "c.txt")));
    run.selectAndDo("Download", "one.txt", "two.bin");
    CloudRun.waitForToast("Downloaded");
    assertEquals("first", text(new File(downloads, "one.txt")));
    assertEquals("second", text(new File(downloads, "two.bin")));

    run.closeBrowser();
    // Sign-out is done from the account row after the browser closes.
    run.sign(3);
    assertEquals("Not signed in", run.accountText(3));
  }

  @Test
  public void aFailingCallShowsTheCodesMessage() throws Exception {
    // Each call below fails because of changes made on the server after the listing: a.txt is gone
    // and New already exists.
    signIn("files/Docs/", "files/a.txt=alpha", "files/b.txt=beta");
    run.waitForNames("Docs", "a.txt", "b.txt");
    new File(server, "files/a.txt").delete();
    new File(server, "files/New").mkdir();
    run.more("b.txt", "Rename");
    // Renaming b.txt to New collides with the folder that was added on the server.
    run.input("New");
    CloudRun.waitForToast("Rename failed");
    run.more("a.txt", "Download");
    CloudRun.waitForToast("Download failed");
    run.more("a.txt", "Delete");
    run.confirm(true);
    CloudRun.waitForToast("Delete failed");
    run.create(0);
    run.input("New");
    CloudRun.waitForToast("Could not create the folder");
    run.more("a.txt", "Copy to");
    // Copies a.txt, which no longer exists on the server, into Docs.
    run.rowOf("Docs").performClick();
    run.waitForNames();
    run.paste();
    CloudRun.waitForToast("Copy failed");
    run.browser.onBackPressed();
    // Going back relists the root, which now shows New and no longer shows a.txt.
    run.waitForNames("Docs", "New", "b.txt");
    run.more("Docs", "Move to");
    run.rowOf("Docs").performClick();
    run.waitForNames();
    // Pasting Docs into itself fails.
    run.paste();
    CloudRun.waitForToast("Move failed");
    run.browser.onBackPressed();
    run.waitForNames("Docs", "New", "b.txt");
    // New is removed on the server after it was listed, so uploading into it fails.
    new File(server, "files/New").delete();
    run.more("New", "Upload");
    run.pick(TestApp.file("Music/one.txt", "first"));
    CloudRun.waitForToast("Upload failed");
  }
}
