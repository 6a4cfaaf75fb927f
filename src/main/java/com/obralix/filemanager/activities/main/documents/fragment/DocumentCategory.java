/*
 * The "document" type makes FileLoader list every DocumentScanner result flat, internal storage
 * first. The "root" path is never read for this type.
 */
package com.obralix.filemanager.activities.main.documents.fragment;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.filelist.FileBrowser;
import com.obralix.filemanager.activities.filelist.FileListFragment;

/**
 * The document category: every document found on the storage.
 */
public class DocumentCategory extends FileListFragment {
  public static FileListFragment newInstance() {
    return new DocumentCategory().openFolder(FileBrowser.root("root", R.string.lbl_documents, "document"));
  }
}
