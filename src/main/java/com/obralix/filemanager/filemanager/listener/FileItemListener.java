/*
 * Callback for a tap on a file item, giving the view and its FileInfo.
 */
package com.obralix.filemanager.filemanager.listener;

import android.view.View;

import com.obralix.filemanager.models.actionfile.FileInfo;

public interface FileItemListener {
    void onFileClick(View view, FileInfo fileInfo);
}
