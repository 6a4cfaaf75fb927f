/*
 * Both builders share the JSON factory and the app name and differ only in transport and request
 * initializer, so callers get a Drive client whose calls look the same on either path.
 */
package com.obralix.filemanager.controller.googledrive;

import android.content.Context;

import com.easy.filemanager.fileexplorer.R;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.obralix.filemanager.controller.cloud.GoogleDriveManager;
import com.utils.AppPreferences;

import java.util.Arrays;

import drive.AccountManagerToken;
import drive.DriveFolderTransport;

/**
 * Builds the Drive v3 client of a signed-in account. The setting "GOOGLE_DRIVE_FOLDER" says where
 * its requests go: empty, to Google's server through the library's transport and the account's
 * token; a folder's path, to the stand-in server that serves that folder.
 */
public class DriveServiceFactory {
  public static Drive create(Context context, GoogleAccountCredential credential) {
    String folder = AppPreferences.get(context, "GOOGLE_DRIVE_FOLDER", "");
    // A non-empty setting hands the folder as a java.io.File to DriveFolderTransport and wraps the
    // credential in AccountManagerToken instead of passing it directly.
    Drive.Builder builder = folder.isEmpty()
        ? new Drive.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential)
        : new Drive.Builder(new DriveFolderTransport(new java.io.File(folder)), JacksonFactory.getDefaultInstance(), new AccountManagerToken(credential));
    return builder.setApplicationName(context.getString(R.string.app_name)).build();
  }

  /**
   * The credential of the account saved at sign-in (GOOGLE_ACCOUNT_NAME).
   */
  public static GoogleAccountCredential savedCredential(Context context) {
    // The scopes come from GoogleDriveManager.SCOPES, and the account name is read on every call,
    // so a later sign-in is seen by the next credential built.
    return GoogleAccountCredential.usingOAuth2(context, Arrays.asList(GoogleDriveManager.SCOPES))
        .setSelectedAccountName(AppPreferences.get(context, "GOOGLE_ACCOUNT_NAME", ""));
  }
}
