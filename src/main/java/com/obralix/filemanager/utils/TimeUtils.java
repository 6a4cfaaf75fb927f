/*
 * Converts minutes to milliseconds in long arithmetic; for example, 90 gives 5,400,000.
 */
package com.obralix.filemanager.utils;

/**
 * Time conversions.
 */
public class TimeUtils {

  public static long toMillis(int minutes) {
    return minutes * 60L * 1000L;
  }
}
