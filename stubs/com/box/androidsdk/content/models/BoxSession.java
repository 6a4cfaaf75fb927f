package com.box.androidsdk.content.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.box.androidsdk.content.BoxApi;
import com.box.androidsdk.content.auth.BoxAuthentication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the Box SDK's session. Signing in approves at once the account of the folder that
 * BoxApi serves (its account.properties gives name and login) and remembers its user id; the
 * listener hears of it on another thread, as with the SDK.
 */
public class BoxSession {
  private final Context context;
  private final SharedPreferences store;
  private BoxAuthentication.AuthListener listener;

  public BoxSession(Context context) {
    this.context = context.getApplicationContext();
    store = this.context.getSharedPreferences("box_stand_in_auth", Context.MODE_PRIVATE);
  }

  public Context getApplicationContext() {
    return context;
  }

  public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
    this.listener = listener;
  }

  public String getUserId() {
    return store.getString("user_id", null);
  }

  /**
   * activityContext is ignored, while the SDK uses it to show the Box sign-in screen.
   */
  public void authenticate(Context activityContext) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        File folder = BoxApi.accountFolder(context);
        Properties account = new Properties();
        try {
          File file = new File(folder, "account.properties");
          if (file.exists()) {
            InputStream in = new FileInputStream(file);
            account.load(in);
            in.close();
          }
        } catch (Exception e) {
          if (listener != null) {
            listener.onAuthFailure(null, e);
          }
          return;
        }
        // The user id is the absolute hash of the served folder's path, not a Box account id, so
        // the same folder always gives the same id.
        store.edit().putString("user_id", String.valueOf(Math.abs(folder.getAbsolutePath().hashCode()))).apply();
        BoxUser user = new BoxUser(account.getProperty("name", folder.getName()), account.getProperty("login", ""));
        if (listener != null) {
          listener.onAuthCreated(new BoxAuthentication.BoxAuthenticationInfo(user));
        }
      }
    }).start();
  }

  public void logout() {
    store.edit().remove("user_id").apply();
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onLoggedOut(null, null);
        }
      }
    }).start();
  }
}
