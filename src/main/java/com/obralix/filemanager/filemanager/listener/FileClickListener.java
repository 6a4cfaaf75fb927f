/*
 * Declares a single method, so a lambda can implement it.
 */
package com.obralix.filemanager.filemanager.listener;

import android.view.View;

/**
 * Callback for a long press on a list row (and a tap while rows are being selected), by index.
 */
public interface FileClickListener {
  void onItemLongClick(View view, int position);
}
