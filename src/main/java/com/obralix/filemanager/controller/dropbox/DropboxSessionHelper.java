package com.obralix.filemanager.controller.dropbox;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;

/**
 * The client of the open Dropbox session, for the work other screens do in it (transfers, the
 * text editor).
 */
public class DropboxSessionHelper {
  private static DbxClientV2 client;

  public static void initialize(Context context, DbxClientV2 sessionClient) {
    client = sessionClient;
  }

  public static DbxClientV2 getClient() {
    return client;
  }
}
