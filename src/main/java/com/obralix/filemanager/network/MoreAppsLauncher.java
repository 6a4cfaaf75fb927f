/*
 * Each public call builds the full address from the saved base plus a path and starts a
 * RequestTask. The task does the HTTP exchange on AsyncTask's background thread and reports to
 * RequestListener from onPostExecute. Only the forgot-password call sends a form body.
 */
package com.obralix.filemanager.network;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.obralix.filemanager.filemanager.BaseApplication;
import com.utils.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the maker's server: the cleaner app to promote, the store page of the maker's other
 * apps, and the mail that carries a passcode reset code. The server's base address is the setting
 * KEY_SERVER_URL; the answer's body (JSON) goes to the listener.
 */
public class MoreAppsLauncher {
  /**
   * The base address is read again on every request, so a changed setting applies from the next
   * call.
   */
  public static final String KEY_SERVER_URL = "REQUEST_SERVER_URL";

  public static void requestCleaner(Context context, RequestListener listener) {
    send(context, RequestType.CLEAN_REQUEST, "/cleaner", null, listener);
  }

  public static void requestMoreApps(Context context, RequestListener listener) {
    send(context, RequestType.MORE_REQUEST, "/more_apps", null, listener);
  }

  public static void sendForgotPassRequest(String appId, String email, String code, RequestListener listener) {
    send(BaseApplication.getAppContext(), RequestType.FORGOT_PASS_CODE, "/forgot_pass",
        "app_id=" + Uri.encode(appId) + "&email=" + Uri.encode(email) + "&code=" + Uri.encode(code), listener);
  }

  private static void send(Context context, RequestType type, String path, String form, RequestListener listener) {
    // execute() starts the task at once. AsyncTask requires this call to be made on the main
    // thread.
    new RequestTask(type, AppPreferences.get(context, KEY_SERVER_URL, "") + path, form, listener).execute();
  }

  private static class RequestTask extends AsyncTask<Void, Void, String> {
    private final RequestType type;
    private final String url;
    private final String form;
    private final RequestListener listener;
    /**
     * Written only in doInBackground. onPostExecute decides between success and failure by this
     * field alone.
     */
    private String error;

    RequestTask(RequestType type, String url, String form, RequestListener listener) {
      this.type = type;
      this.url = url;
      this.form = form;
      this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
      try {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows 15 seconds for connecting and 15 for each wait on data.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // With a form, setDoOutput makes the request a POST with a URL-encoded body; without one
        // it stays a GET.
        if (form != null) {
          connection.setDoOutput(true);
          connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
          OutputStream out = connection.getOutputStream();
          out.write(form.getBytes("UTF-8"));
          out.close();
        }
        // Any status but 200 counts as a failure, including other 2xx codes: a 201 gives the error
        // "HTTP 201".
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
          error = "HTTP " + connection.getResponseCode();
          return null;
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies chunks of up to 4096 bytes until read signals end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
          body.write(buffer, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8, whatever charset the server declares.
        return body.toString("UTF-8");
      } catch (Exception e) {
        // Any exception, such as a timeout or a bad address, becomes the error text through
        // toString, which includes the exception's class name.
        error = e.toString();
        return null;
      }
    }

    @Override
    protected void onPostExecute(String content) {
      // Exactly one listener method runs per request. Success passes the body as unparsed text.
      if (error == null) {
        listener.onRequestSuccess(type, content);
      } else {
        listener.onRequestFailed(type, error);
      }
    }
  }
}
