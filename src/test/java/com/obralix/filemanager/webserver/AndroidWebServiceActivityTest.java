/*
 * Checks that the home tile and the drawer entry both start AndroidWebServiceActivity, then runs
 * that screen and talks HTTP to the server it starts: the storage root's listing, a folder's
 * listing, a file's bytes, 403 for a path outside storage, 404 for a missing file, and no answer
 * once stopped. Links are read from each listing's HTML, so the test follows the server's own
 * encoding of a name such as "a b.jpg" rather than building URLs itself.
 */
package com.obralix.filemanager.webserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.main.MainActivity;
import com.utils.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AndroidWebServiceActivityTest {

  @Test
  public void drawerAndHomeOpenThePcScreenWhoseServerListsAndServesStorageUntilStopped() throws Exception {
    // With the port setting at 0, the real port is learned from the address the screen shows.
    AppPreferences.put(RuntimeEnvironment.getApplication(), AndroidWebServiceActivity.KEY_WEB_SERVER_PORT, 0);
    File photo = TestApp.file("My Photos/a b.jpg", "the photo's bytes");
    MainActivity main = TestApp.startMain(null);
    // Clears the starts made while main came up, so the next one read is from the tap.
    shadowOf(main).clearNextStartedActivities();
    main.findViewById(R.id.ll_pc_home).performClick();
    assertEquals(AndroidWebServiceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    main.findViewById(R.id.ll_PcFile_Settings).performClick();
    Intent opened = shadowOf(main).getNextStartedActivity();
    assertEquals(AndroidWebServiceActivity.class.getName(), opened.getComponent().getClassName());

    ActivityController<AndroidWebServiceActivity> screen = Robolectric.buildActivity(AndroidWebServiceActivity.class, opened).setup();
    String address = ((TextView) screen.get().findViewById(R.id.tv_web_service_address)).getText().toString();
    Matcher shown = Pattern.compile("http://[0-9.]+:([0-9]+)/").matcher(address);
    assertTrue(address, shown.matches());
    // Connects through loopback with the shown port, since the shown host may be the device's
    // network address.
    String base = "http://127.0.0.1:" + shown.group(1);

    String root = get(base + "/", 200);
    Matcher folder = Pattern.compile("href=\"([^\"]*)\">My Photos/<").matcher(root);
    assertTrue(root, folder.find());
    String listing = get(base + folder.group(1), 200);
    Matcher file = Pattern.compile("href=\"([^\"]*)\">a b.jpg<").matcher(listing);
    // A folder listing also links to its parent as "..".
    assertTrue(listing, file.find() && listing.contains(">..<"));
    assertArrayEquals("the photo's bytes".getBytes("UTF-8"), bytes(base + file.group(1), 200));

    // The parent of the canonical storage root, plus "x", lies outside storage, so the server must
    // refuse it.
    String outside = new File(Environment.getExternalStorageDirectory().getCanonicalFile().getParentFile(), "x").getPath();
    assertTrue(get(base + outside, 403).contains("Forbidden"));
    assertTrue(get(base + photo.getParent() + "/missing.jpg", 404).contains("Not Found"));

    screen.get().findViewById(R.id.btn_stop_web_service).performClick();
    assertTrue(screen.get().isFinishing());
    screen.pause().stop().destroy();
    // After stop the connection must fail with IOException; a reply with any status fails the
    // test.
    try {
      get(base + "/", 200);
      fail("the server still answers after stop");
    } catch (IOException expected) {
    }
  }

  private static String get(String url, int status) throws IOException {
    return new String(bytes(url, status), "UTF-8");
  }

  /**
   * Reads the whole body; for a status of 400 or more, HttpURLConnection's getInputStream throws,
   * so the error stream is read instead.
   */
  private static byte[] bytes(String url, int status) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    // getResponseCode sends the request and fails the test on any other status.
    assertEquals(url, status, connection.getResponseCode());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) != -1; ) {
        out.write(buffer, 0, n);
      }
    }
    return out.toByteArray();
  }
}
