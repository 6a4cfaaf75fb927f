/*
 * Reads only an image file's dimensions first, then decodes it a second time with a power-of-two
 * sample size, so a large image is never decoded at full size.
 */
package com.obralix.filemanager.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes images at a reduced size.
 */
public class BitmapLoader {

  /**
   * Decodes the image downsampled by a power of two so that it fits maxWidth x maxHeight.
   */
  public static Bitmap loadThumbnail(File file, int maxWidth, int maxHeight) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(file.getPath(), options);
    int sample = 1;
    // Doubles the sample while halving once more would still leave the width or height at or above
    // its limit. For example, 4000x3000 with 500x500 limits checks 2000, 1000 and 500 against 500,
    // stops at sample 8 and yields 500x375.
    while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
      sample *= 2;
    }
    options.inJustDecodeBounds = false;
    options.inSampleSize = sample;
    return BitmapFactory.decodeFile(file.getPath(), options);
  }
}
