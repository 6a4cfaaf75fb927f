/*
 * The type and the code sit under two separate preference keys and are saved by separate calls, so
 * changing the lock means saving both.
 */
package com.obralix.filemanager.passcode.setup;

import android.content.Context;

import com.utils.AppPreferences;

/**
 * Stores the app lock: its type (1 passcode, 0 pattern) and the code in one slot ("1,2,3,4" for a
 * passcode, the dots "0,1,2,5" for a pattern).
 */
public class PasscodeManager {
  private final Context context;

  public PasscodeManager(Context context) {
    this.context = context;
  }

  public int getPasswordType() {
    // An unset type reads as 0, the pattern type.
    return AppPreferences.get(context, "LOCK_TYPE", 0);
  }

  public void saveLockType(int lockType) {
    AppPreferences.put(context, "LOCK_TYPE", lockType);
  }

  public void savePasscode(String password) {
    AppPreferences.put(context, "LOCK_PASSWORD", password);
  }

  public PasscodeManager getStorage() {
    return this;
  }

  public String getPassword(Context context) {
    // Reads through the context passed in rather than the one held by the object.
    return AppPreferences.get(context, "LOCK_PASSWORD", "");
  }
}
