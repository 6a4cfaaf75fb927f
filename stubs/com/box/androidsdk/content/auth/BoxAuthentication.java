package com.box.androidsdk.content.auth;

import com.box.androidsdk.content.models.BoxUser;

/**
 * Stand-in for the Box SDK's authentication: its listener and the signed-in user's info.
 */
public class BoxAuthentication {

  public interface AuthListener {
    void onRefreshed(BoxAuthenticationInfo info);

    void onAuthCreated(BoxAuthenticationInfo info);

    void onAuthFailure(BoxAuthenticationInfo info, Exception ex);

    void onLoggedOut(BoxAuthenticationInfo info, Exception ex);
  }

  /**
   * Holds only the user; the SDK's info also holds the access and refresh tokens.
   */
  public static class BoxAuthenticationInfo {
    private final BoxUser user;

    public BoxAuthenticationInfo(BoxUser user) {
      this.user = user;
    }

    public BoxUser getUser() {
      return user;
    }
  }
}
