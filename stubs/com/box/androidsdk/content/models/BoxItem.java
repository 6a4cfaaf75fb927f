package com.box.androidsdk.content.models;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;

/**
 * Stand-in for the Box SDK's file or folder, kept as its JSON (type, id, name, size, modified_at
 * in milliseconds).
 */
public class BoxItem {
  final JsonObject json;

  BoxItem(JsonObject json) {
    this.json = json;
  }

  BoxItem(String type, String id, String name, long size, long modified) {
    json = new JsonObject();
    json.addProperty("type", type);
    json.addProperty("id", id);
    json.addProperty("name", name);
    json.addProperty("size", size);
    json.addProperty("modified_at", modified);
  }

  public String getId() {
    return json.get("id").getAsString();
  }

  public String getName() {
    return json.get("name").getAsString();
  }

  public Long getSize() {
    return json.get("size").getAsLong();
  }

  public Date getModifiedAt() {
    // Box's own JSON holds modified_at as a date-time string, which this getAsLong cannot read.
    return new Date(json.get("modified_at").getAsLong());
  }

  public String toJson() {
    return json.toString();
  }

  public static BoxItem createBoxItemFromJson(String json) {
    JsonObject object = new JsonParser().parse(json).getAsJsonObject();
    return object.get("type").getAsString().equals("folder") ? new BoxFolder(object) : new BoxFile(object);
  }
}
