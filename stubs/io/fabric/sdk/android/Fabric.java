package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's kit loader (not served anywhere): the kits it is handed are not started,
 * as there is no crash-report service to send to.
 */
public class Fabric {
  /**
   * The kits passed in are never started here, unlike Fabric's own with, which initializes each
   * kit it is given.
   */
  public static void with(Context context, Object... kits) {
  }
}
