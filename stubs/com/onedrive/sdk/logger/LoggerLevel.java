package com.onedrive.sdk.logger;

/**
 * Stand-in for the OneDrive SDK's logging levels.
 */
public enum LoggerLevel {
  Error, Debug
}
