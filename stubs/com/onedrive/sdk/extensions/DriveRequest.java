package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;
import com.onedrive.sdk.concurrency.ICallback;

import java.util.concurrent.Callable;

/**
 * Stand-in for the OneDrive SDK's /drive request: the drive's owner (the folder's name).
 */
public class DriveRequest {
  private final OneDriveClient client;

  DriveRequest(OneDriveClient client) {
    this.client = client;
  }

  public void get(ICallback<Drive> callback) {
    client.run("GET /drive", callback, new Callable<Drive>() {
      @Override public Drive call() throws Exception {
        OneDriveClient.check(client.root.isDirectory(), "drive not found");
        JsonObject user = new JsonObject();
        // The owner's display name is the drive folder's name, not an account name.
        user.addProperty("displayName", client.root.getName());
        JsonObject owner = new JsonObject();
        owner.add("user", user);
        JsonObject drive = new JsonObject();
        drive.add("owner", owner);
        return new Drive(drive);
      }
    });
  }
}
