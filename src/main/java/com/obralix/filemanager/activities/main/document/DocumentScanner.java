/*
 * Sets the category text to "document". FileLoader lists these results flat, in scan order, with
 * no folder grouping.
 */
package com.obralix.filemanager.activities.main.document;

import android.content.Context;

import com.obralix.filemanager.activities.main.CategoryScanner;

/**
 * Finds the document files on internal storage and the SD card.
 */
public class DocumentScanner extends CategoryScanner {
  public DocumentScanner(Context context) {
    super(context, "document");
  }
}
