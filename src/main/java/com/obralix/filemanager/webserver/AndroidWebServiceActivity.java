/*
 * Runs a NanoHTTPD server for as long as the activity lives. onCreate reads the port from
 * preferences, starts StorageServer on the external storage root and shows the address to open;
 * onDestroy stops the server. The stop button and the toolbar's up arrow both go through
 * onBackPressed, which records a preference before leaving. StorageServer maps each request path
 * straight to a file path, confines it to the root, and answers with a file, a directory listing
 * or an error page.
 */
package com.obralix.filemanager.webserver;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.base.BaseActivity;
import com.utils.AppLogger;
import com.utils.AppPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;

import fi.iki.elonen.NanoHTTPD;

/**
 * PC file transfer: while this screen is open, a web server on the device lets a computer's
 * browser on the same network browse the device's storage and download its files.
 */
public class AndroidWebServiceActivity extends BaseActivity implements View.OnClickListener {

  /** The setting that holds the web server's port. */
  public static final String KEY_WEB_SERVER_PORT = "KEY_WEB_SERVER_PORT";

  private StorageServer server;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_service);
    setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.lbl_pc_file_transfer);
    findViewById(R.id.btn_stop_web_service).setOnClickListener(this);

    TextView addressView = (TextView) findViewById(R.id.tv_web_service_address);
    // The port stored under KEY_WEB_SERVER_PORT, or 8080 when none is stored.
    server = new StorageServer(AppPreferences.get(this, KEY_WEB_SERVER_PORT, 8080),
        Environment.getExternalStorageDirectory());
    try {
      server.start();
      addressView.setText("http://" + localAddress() + ":" + server.getListeningPort() + "/");
    } catch (IOException e) {
      AppLogger.logError(e);
      // start throws IOException when the port cannot be bound, for example when it is already in
      // use; the screen then shows the failure message instead of an address.
      addressView.setText(R.string.message_web_service_failed);
    }
  }

  /** The device's first IPv4 network address, or loopback when it has none. */
  private static String localAddress() throws IOException {
    // Interfaces and addresses are scanned in the order the system lists them, and the first
    // non-loopback IPv4 address wins, so with several networks the shown one may be any of them.
    for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
      for (InetAddress address : Collections.list(network.getInetAddresses())) {
        if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
          return address.getHostAddress();
        }
      }
    }
    // Falls back to loopback, which only a browser on the device itself can reach.
    return InetAddress.getLoopbackAddress().getHostAddress();
  }

  /** The stop button leaves the screen, which stops the server. */
  @Override
  public void onClick(View view) {
    onBackPressed();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // Stores true under KEY_APP_IS_UNLOCKED in the default SharedPreferences before leaving; the
    // stop button and the up arrow reach this too.
    AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
    super.onBackPressed();
  }

  @Override
  protected void onDestroy() {
    // Called even when start failed in onCreate; the server is stopped only here, so it keeps
    // running while the screen is merely in the background.
    server.stop();
    super.onDestroy();
  }

  /**
   * Serves one storage root, addressed by absolute paths: folders as HTML listings, files as
   * downloads, and an error page for a path outside the root or a missing file.
   */
  static class StorageServer extends NanoHTTPD {

    private final File root;

    StorageServer(int port, File root) {
      super(port);
      this.root = root;
    }

    @Override
    public Response serve(IHTTPSession session) {
      String uri = session.getUri();
      // "/" means the root; any other URI is taken as an absolute device path, which is how the
      // listing's links are written.
      File file = uri.equals("/") ? root : new File(uri);
      try {
        // Canonical paths resolve ".." and symbolic links, so the check below compares where the
        // request really leads.
        String rootPath = root.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The separator matters: with root "/storage/emulated/0", the path
        // "/storage/emulated/0x/a" starts with the root text but is rejected, while
        // "/storage/emulated/0/a" passes.
        if (!path.equals(rootPath) && !path.startsWith(rootPath + File.separator)) {
          return error(Response.Status.FORBIDDEN, uri);
        }
        // listFiles is null for a plain file, a missing path or an unreadable directory; the check
        // below treats only the last two as not found.
        File[] files = file.listFiles();
        if (!file.exists() || (file.isDirectory() && files == null)) {
          return error(Response.Status.NOT_FOUND, uri);
        }
        if (file.isFile()) {
          // The MIME type comes from NanoHTTPD's table by the name's extension, and the length
          // gives the response a fixed Content-Length.
          return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
              new FileInputStream(file), file.length());
        }
        // File sorts by path name, so the listing comes out in path order.
        Arrays.sort(files);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
            .append(TextUtils.htmlEncode(file.getPath())).append("</title></head><body><h3>")
            .append(TextUtils.htmlEncode(file.getPath())).append("</h3><ul>");
        // The ".." link appears only below the root, so the listing never links above it.
        if (!path.equals(rootPath)) {
          // Uri.encode with "/" allowed keeps the separators and encodes the rest, e.g.
          // "/storage/emulated/0/My Music" becomes "/storage/emulated/0/My%20Music".
          html.append("<li><a href=\"").append(Uri.encode(file.getParent(), "/")).append("\">..</a></li>");
        }
        for (File child : files) {
          // Directory links get a trailing slash; new File drops it when the request comes back,
          // so the path still resolves.
          String slash = child.isDirectory() ? "/" : "";
          html.append("<li><a href=\"").append(Uri.encode(child.getPath(), "/")).append(slash).append("\">")
              .append(TextUtils.htmlEncode(child.getName())).append(slash).append("</a></li>");
        }
        return newFixedLengthResponse(Response.Status.OK, MIME_HTML, html.append("</ul></body></html>").toString());
      } catch (IOException e) {
        AppLogger.logError(e);
        // An IOException from getCanonicalPath or from opening the file gives a 500 page.
        return error(Response.Status.INTERNAL_ERROR, uri);
      }
    }

    private static Response error(Response.Status status, String uri) {
      // The URI is HTML-escaped before it is echoed into the page.
      return newFixedLengthResponse(status, MIME_HTML, "<html><head><meta charset=\"utf-8\"></head><body><h3>"
          + status.getDescription() + "</h3><p>" + TextUtils.htmlEncode(uri) + "</p></body></html>");
    }
  }
}
