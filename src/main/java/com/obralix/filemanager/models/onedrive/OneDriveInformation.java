/*
 * The nesting mirrors the JSON path owner.user.displayName. Gson leaves a level null when that
 * part is missing.
 */
package com.obralix.filemanager.models.onedrive;

/**
 * The parts of OneDrive's drive JSON that the app reads: the owner's display name.
 */
public class OneDriveInformation {
  public Owner owner;

  /** The drive's owner. */
  public static class Owner {
    public User user;
  }

  /** The owning user. */
  public static class User {
    public String displayName;
  }
}
