/*
 * Holds the two side views of the list screen and switches them. showFooter and hideFooter control
 * the footer shade. reset hides the footer and shows the permission prompt only while
 * FeatureSettings reports storage access missing. The grant button forwards its click to the
 * fragment's onPermissionClick.
 */
package com.obralix.filemanager.activities.filelist;

import android.view.View;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.utils.FeatureSettings;

/**
 * The list screen's side states: the shade at the list's foot while more rows lie below or are
 * loading, and the prompt to grant storage access while it is missing.
 */
public class FileStateView {
  private final MainActivity activity;
  private final View footer;
  private final View permissionView;

  public FileStateView(MainActivity activity, final FileListFragment fragment, View root, FileBrowser browser) {
    this.activity = activity;
    footer = root.findViewById(R.id.footer_shadow);
    permissionView = root.findViewById(R.id.permission_view);
    root.findViewById(R.id.button_grant_permission).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        fragment.onPermissionClick(view);
      }
    });
  }

  public void reset() {
    hideFooter();
    // The grant is checked on every reset, so calling reset after a permission result updates the
    // prompt.
    permissionView.setVisibility(FeatureSettings.getInstance().isStorageGranted(activity) ? View.GONE : View.VISIBLE);
  }

  public void showFooter() {
    footer.setVisibility(View.VISIBLE);
  }

  public void hideFooter() {
    footer.setVisibility(View.GONE);
  }
}
