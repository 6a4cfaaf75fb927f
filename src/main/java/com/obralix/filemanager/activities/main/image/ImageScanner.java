/*
 * A category scanner fixed to the "image" type, used for Home's image count.
 */
package com.obralix.filemanager.activities.main.image;

import android.content.Context;

import com.obralix.filemanager.activities.main.CategoryScanner;

/**
 * Finds the image files on internal storage and the SD card.
 */
public class ImageScanner extends CategoryScanner {
  public ImageScanner(Context context) {
    super(context, "image");
  }
}
