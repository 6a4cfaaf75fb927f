package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's description of a new upload session (the defaults).
 */
public class ChunkedUploadSessionDescriptor {
}
