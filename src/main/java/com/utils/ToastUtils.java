/*
 * Stateless Android helpers that each stand alone: a short toast shown from any thread, plain text
 * put on the clipboard, the soft keyboard hidden, a check whether a service class is among the
 * running services, and an e-mail syntax check.
 */
package com.utils;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * The maker's small UI helpers: toasts, clipboard, keyboard, service and e-mail checks.
 */
public class ToastUtils {

  /**
   * Shows a short toast; callable from any thread.
   */
  public static void show(final Context context, final String message) {
    // A null context or message shows nothing and throws nothing.
    if (context == null || message == null) {
      return;
    }
    // Toasts need a looper thread, so from a background thread the toast is posted to the main
    // looper instead of made here.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    } else {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  public static void copyToClipboard(Context context, String text) {
    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    // The text doubles as the clip's label.
    clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
  }

  public static void hideKeyboard(Context context, View view) {
    InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  @SuppressWarnings("deprecation")
  public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Integer.MAX_VALUE asks for every entry; a match is on the fully qualified class name, and no
    // match gives false.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (serviceClass.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  public static boolean isValidEmail(String email) {
    return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }
}
