/*
 * A plain holder of three strings set in the constructor. The fields are public and can be changed
 * afterwards.
 */
package com.obralix.filemanager.models;

/**
 * A signed-in cloud account as the account screen lists it.
 */
public class UserAccount {
  public String cloudType;
  public String displayName;
  public String accountId;

  public UserAccount(String cloudType, String displayName, String accountId) {
    this.cloudType = cloudType;
    this.displayName = displayName;
    this.accountId = accountId;
  }
}
