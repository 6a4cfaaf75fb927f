package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's reference to an item (a parent folder).
 */
public class ItemReference {
  /**
   * Only id; the SDK's ItemReference also has driveId and path.
   */
  public String id;
}
