package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.logger.DefaultLogger;

/**
 * Stand-in for the OneDrive SDK's default configuration around an authenticator.
 */
public class DefaultClientConfig implements IClientConfig {
  private final MSAAuthenticator authenticator;
  /**
   * Holds only the authenticator and logger; the SDK's config also supplies the HTTP provider,
   * executors and serializer.
   */
  private final DefaultLogger logger = new DefaultLogger();

  private DefaultClientConfig(MSAAuthenticator authenticator) {
    this.authenticator = authenticator;
  }

  public static IClientConfig createWithAuthenticator(MSAAuthenticator authenticator) {
    return new DefaultClientConfig(authenticator);
  }

  @Override public MSAAuthenticator getAuthenticator() {
    return authenticator;
  }

  @Override public DefaultLogger getLogger() {
    return logger;
  }
}
