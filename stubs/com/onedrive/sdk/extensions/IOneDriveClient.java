package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.MSAAuthenticator;

/**
 * Stand-in for the OneDrive SDK's client interface: the sign-in and the drive's requests.
 */
public interface IOneDriveClient {
  MSAAuthenticator getAuthenticator();

  DriveRequestBuilder getDrive();
}
