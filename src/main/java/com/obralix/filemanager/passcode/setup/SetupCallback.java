/*
 * Lets a setup step take or decline a Back key press.
 */
package com.obralix.filemanager.passcode.setup;

/**
 * A setup step's answer to the Back key: true when it took the press.
 */
public interface SetupCallback {
  boolean handleBackPressed();
}
