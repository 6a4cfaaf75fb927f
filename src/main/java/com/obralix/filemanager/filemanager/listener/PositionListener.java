/*
 * Callback for a tap on a list row, giving the view and its index.
 */
package com.obralix.filemanager.filemanager.listener;

import android.view.View;

public interface PositionListener {
    void onPositionClick(View view, int position);
}
