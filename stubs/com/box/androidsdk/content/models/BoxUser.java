package com.box.androidsdk.content.models;

/**
 * Stand-in for the Box SDK's user: the account's name and login (e-mail).
 */
public class BoxUser {
  private final String name;
  private final String login;

  /**
   * Only name and login, unlike the SDK's fuller BoxUser.
   */
  public BoxUser(String name, String login) {
    this.name = name;
    this.login = login;
  }

  public String getName() {
    return name;
  }

  public String getLogin() {
    return login;
  }
}
