package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

import java.util.Calendar;

/**
 * Stand-in for the OneDrive SDK's drive item (a file or a folder).
 */
public class Item {
  /**
   * Only these fields; the SDK's Item has many more, such as file and eTag.
   */
  public String id;
  public String name;
  public Long size;
  public Calendar lastModifiedDateTime;
  public Folder folder;
  public ItemReference parentReference;
  JsonObject rawObject;

  public JsonObject getRawObject() {
    return rawObject;
  }
}
