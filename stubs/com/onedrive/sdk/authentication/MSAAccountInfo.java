package com.onedrive.sdk.authentication;

/**
 * Stand-in for the OneDrive SDK's signed-in account: its session token and kind.
 */
public class MSAAccountInfo {
  private final String accessToken;

  MSAAccountInfo(String accessToken) {
    this.accessToken = accessToken;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public AccountType getAccountType() {
    return AccountType.MicrosoftAccount;
  }
}
