package com.box.androidsdk.content.models;

import com.google.gson.JsonObject;

/**
 * Stand-in for the Box SDK's file.
 */
public class BoxFile extends BoxItem {
  BoxFile(JsonObject json) {
    super(json);
  }

  /**
   * The Box SDK builds files from JSON; it has no such constructor.
   */
  public BoxFile(String id, String name, long size, long modified) {
    super("file", id, name, size, modified);
  }
}
