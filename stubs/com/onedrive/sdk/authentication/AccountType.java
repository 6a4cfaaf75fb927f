package com.onedrive.sdk.authentication;

/**
 * Stand-in for the OneDrive SDK's kinds of account.
 */
public enum AccountType {
  /**
   * The SDK also has ActiveDirectory.
   */
  MicrosoftAccount
}
