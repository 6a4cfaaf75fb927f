package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's folder facet of an item.
 */
public class Folder {
}
