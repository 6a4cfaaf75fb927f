package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

/**
 * Stand-in for the OneDrive SDK's drive resource, read through its JSON.
 */
public class Drive {
  /**
   * Only the raw JSON; the SDK's Drive also has typed fields such as owner and quota.
   */
  private final JsonObject rawObject;

  Drive(JsonObject rawObject) {
    this.rawObject = rawObject;
  }

  public JsonObject getRawObject() {
    return rawObject;
  }
}
