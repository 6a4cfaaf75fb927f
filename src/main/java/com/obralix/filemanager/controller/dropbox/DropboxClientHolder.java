/*
 * Keeps one process-wide Dropbox client in a static field. init builds it from a token, setClient
 * replaces it, and getClient returns null until either has run.
 */
package com.obralix.filemanager.controller.dropbox;

import android.content.Context;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.utils.AppPreferences;

import java.io.File;

import dropboxserver.DropboxFolderServer;

/**
 * The Dropbox client of the signed-in account. The setting DROPBOX_SERVER_FOLDER, when set, has
 * the SDK talk to the DropboxFolderServer stand-in serving that folder instead of Dropbox.
 */
public class DropboxClientHolder {
  private static DbxClientV2 client;

  public static void init(Context context, String token) {
    // The package name is the client identifier sent with requests.
    DbxRequestConfig.Builder config = DbxRequestConfig.newBuilder(context.getPackageName());
    String folder = AppPreferences.get(context, "DROPBOX_SERVER_FOLDER", "");
    if (!folder.isEmpty()) {
      // A non-empty folder setting swaps the HTTP layer for a DropboxFolderServer over that
      // directory; when the setting is absent or empty, the default requestor is used.
      config.withHttpRequestor(new DropboxFolderServer(new File(folder)));
    }
    // Each init replaces the previous client for every caller of getClient.
    client = new DbxClientV2(config.build(), token);
  }

  public static DbxClientV2 getClient() {
    return client;
  }

  public static void setClient(DbxClientV2 dbxClient) {
    client = dbxClient;
  }
}
