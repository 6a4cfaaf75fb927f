/*
 * Uploads files to, and downloads them from, an HTTP relay whose base address comes from a
 * setting. A send asks the relay for a key with POST, PUTs each file under key/name and broadcasts
 * the key. A receive GETs the key's newline-separated name list and downloads each name into a
 * folder. All transfers run in order on one worker thread, and their progress reaches the screen
 * only through broadcasts.
 */
package com.obralix.filemanager.sendanywhere;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.easy.filemanager.fileexplorer.R;
import com.utils.AppLogger;
import com.utils.AppPreferences;
import com.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Send Anywhere transfers through the relay whose base address the setting
 * {@link #KEY_SENDANYWHERE_SERVER} holds. "send_start" ("send_paths") uploads the files under a new
 * key and broadcasts send_start, then send_key (extra "send_key") or, when it fails, send_cancel.
 * "receive_start" ("receive_key", "receive_path") downloads the key's files into
 * the folder and broadcasts receive_success.
 */
public class SendAnyWhereService extends Service {

  /** The setting that holds the relay's base address. */
  public static final String KEY_SENDANYWHERE_SERVER = "KEY_SENDANYWHERE_SERVER";

  /**
   * A single thread means a send and a receive never overlap, and they run in the order they were
   * started.
   */
  private final ExecutorService worker = Executors.newSingleThreadExecutor();

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if ("send_start".equals(intent.getAction())) {
      send(intent.getStringArrayListExtra("send_paths"));
    } else if ("receive_start".equals(intent.getAction())) {
      receive(intent.getStringExtra("receive_key"), intent.getStringExtra("receive_path"));
    }
    // A killed service is not restarted, so an unfinished transfer is dropped.
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    // Transfers already queued still run; only new ones are refused.
    worker.shutdown();
    super.onDestroy();
  }

  private void send(final ArrayList<String> paths) {
    // Sent at once on the calling thread, before the upload is queued, so the waiting dialog
    // appears immediately.
    sendBroadcast(new Intent("send_start"));
    worker.execute(new Runnable() {
      @Override
      public void run() {
        try {
          // The body of the POST reply is the new key, and every file goes under it.
          String key = read(open("POST", ""));
          for (String path : paths) {
            File file = new File(path);
            // Names are URL-encoded, e.g. "a b.txt" becomes a%20b.txt.
            HttpURLConnection connection = open("PUT", key + "/" + Uri.encode(file.getName()));
            connection.setDoOutput(true);
            // Announcing the exact length lets the body stream out instead of being buffered
            // whole.
            connection.setFixedLengthStreamingMode(file.length());
            copy(new FileInputStream(file), connection.getOutputStream());
            // Reading the reply makes an error status throw, which aborts the whole send.
            read(connection);
          }
          sendBroadcast(new Intent("send_key").putExtra("send_key", key));
        } catch (IOException e) {
          AppLogger.logError(e);
          // On any failure no key is broadcast, and the cancel broadcast lets the screen close its
          // waiting dialog.
          sendBroadcast(new Intent("send_cancel"));
          ToastUtils.show(SendAnyWhereService.this, getString(R.string.message_transfer_failed));
        }
      }
    });
  }

  private void receive(final String key, final String folder) {
    worker.execute(new Runnable() {
      @Override
      public void run() {
        try {
          // Empty lines, such as the one after a trailing newline, are skipped.
          for (String name : read(open("GET", Uri.encode(key))).split("\n")) {
            if (!name.isEmpty()) {
              // Each name becomes a file of that name in folder; an existing file of that name is
              // overwritten.
              copy(open("GET", Uri.encode(key) + "/" + Uri.encode(name)).getInputStream(),
                  new FileOutputStream(new File(folder, name)));
            }
          }
          sendBroadcast(new Intent("receive_success"));
        } catch (IOException e) {
          AppLogger.logError(e);
          ToastUtils.show(SendAnyWhereService.this, getString(R.string.message_transfer_failed));
        }
      }
    });
  }

  private HttpURLConnection open(String method, String path) throws IOException {
    String server = AppPreferences.get(this, KEY_SENDANYWHERE_SERVER, "http://127.0.0.1:8095");
    // The URL is the base address, a slash, then path; an empty path gives the base address with a
    // trailing slash.
    HttpURLConnection connection = (HttpURLConnection) new URL(server + "/" + path).openConnection();
    connection.setRequestMethod(method);
    return connection;
  }

  /** The answer's body as text; an error status throws. */
  private static String read(HttpURLConnection connection) throws IOException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // getInputStream throws for an error status, so a failed request never returns a body.
    copy(connection.getInputStream(), body);
    return body.toString("UTF-8");
  }

  private static void copy(InputStream in, OutputStream out) throws IOException {
    try {
      byte[] buffer = new byte[8192];
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
    } finally {
      // Both streams are closed even when copying fails, so callers never close them themselves.
      in.close();
      out.close();
    }
  }
}
