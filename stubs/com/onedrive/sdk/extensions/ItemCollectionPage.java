package com.onedrive.sdk.extensions;

import java.util.List;

/**
 * Stand-in for the OneDrive SDK's page of a folder's children (the whole folder is one page).
 */
public class ItemCollectionPage {
  private final List<Item> items;

  ItemCollectionPage(List<Item> items) {
    this.items = items;
  }

  /**
   * No getNextPage here; the SDK's page offers one for more children.
   */
  public List<Item> getCurrentPage() {
    return items;
  }
}
