package com.onedrive.sdk.logger;

import android.util.Log;

/**
 * Stand-in for the OneDrive SDK's logger: at Debug level each request is written to the log.
 */
public class DefaultLogger {
  private LoggerLevel level = LoggerLevel.Error;

  public void setLoggingLevel(LoggerLevel level) {
    this.level = level;
  }

  public void logDebug(String message) {
    if (level == LoggerLevel.Debug) {
      Log.d("OneDrive", message);
    }
  }
}
