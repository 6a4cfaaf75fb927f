/*
 * Provides a static initialize method that takes a context and a new Dropbox client; its body
 * performs no work, so calling it changes no state.
 */
package com.obralix.filemanager.controller.dropbox;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;

/**
 * The session-wide setup of a new Dropbox client; the client itself is DropboxClientHolder's,
 * where transfers and the text editor take it, so there is nothing more to set up.
 */
public class DropboxSessionHelper {
  public static void initialize(Context context, DbxClientV2 sessionClient) {
  }
}
