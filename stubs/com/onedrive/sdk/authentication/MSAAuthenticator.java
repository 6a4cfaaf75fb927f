package com.onedrive.sdk.authentication;

import android.os.Handler;
import android.os.Looper;

import com.onedrive.sdk.concurrency.ICallback;

import java.util.UUID;

/**
 * Stand-in for the OneDrive SDK's Microsoft account sign-in: a plain stand-in that signs in at once
 * with a new session token and signs out by dropping it.
 */
public abstract class MSAAuthenticator {
  private MSAAccountInfo accountInfo;

  public abstract String getClientId();

  public abstract String[] getScopes();

  /**
   * No sign-in screen; getClientId and getScopes go unused, unlike the SDK.
   */
  public void login() {
    accountInfo = new MSAAccountInfo(UUID.randomUUID().toString());
  }

  public MSAAccountInfo getAccountInfo() {
    return accountInfo;
  }

  public void logout(final ICallback<Void> callback) {
    accountInfo = null;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        callback.success(null);
      }
    });
  }
}
