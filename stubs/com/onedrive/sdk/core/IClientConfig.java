package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.logger.DefaultLogger;

/**
 * Stand-in for the OneDrive SDK's client configuration: the authenticator and the logger.
 */
public interface IClientConfig {
  MSAAuthenticator getAuthenticator();

  DefaultLogger getLogger();
}
