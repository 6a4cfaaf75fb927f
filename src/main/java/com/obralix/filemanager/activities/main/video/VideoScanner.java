/*
 * A category scanner fixed to the "video" type, used for Home's video count.
 */
package com.obralix.filemanager.activities.main.video;

import android.content.Context;

import com.obralix.filemanager.activities.main.CategoryScanner;

/**
 * Finds the video files on internal storage and the SD card.
 */
public class VideoScanner extends CategoryScanner {
  public VideoScanner(Context context) {
    super(context, "video");
  }
}
