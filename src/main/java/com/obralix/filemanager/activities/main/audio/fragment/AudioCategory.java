/*
 * Starts at path "root" with type "audio", so FileLoader returns one entry per folder holding
 * audio. An opened entry keeps the type and lists that folder's audio.
 */
package com.obralix.filemanager.activities.main.audio.fragment;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.filelist.FileBrowser;
import com.obralix.filemanager.activities.filelist.FileListFragment;

/**
 * The audio category: the folders holding audio files, then each folder's files.
 */
public class AudioCategory extends FileListFragment {
  public static FileListFragment newInstance() {
    return new AudioCategory().openFolder(FileBrowser.root("root", R.string.lbl_audios, "audio"));
  }
}
