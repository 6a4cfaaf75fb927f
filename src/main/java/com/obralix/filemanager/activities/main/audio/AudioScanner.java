/*
 * Sets the category text to "audio". FileLoader then groups these results by parent folder.
 */
package com.obralix.filemanager.activities.main.audio;

import android.content.Context;

import com.obralix.filemanager.activities.main.CategoryScanner;

/**
 * Finds the audio files on internal storage and the SD card.
 */
public class AudioScanner extends CategoryScanner {
  public AudioScanner(Context context) {
    super(context, "audio");
  }
}
