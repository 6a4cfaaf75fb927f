package com.box.androidsdk.content.models;

import com.google.gson.JsonObject;

/**
 * Stand-in for the Box SDK's folder.
 */
public class BoxFolder extends BoxItem {
  BoxFolder(JsonObject json) {
    super(json);
  }

  /**
   * The Box SDK builds folders from JSON; it has no such constructor.
   */
  public BoxFolder(String id, String name, long size, long modified) {
    super("folder", id, name, size, modified);
  }
}
