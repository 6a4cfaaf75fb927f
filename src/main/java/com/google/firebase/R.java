package com.google.firebase;

/**
 * Resource ids that FileOperationDialogs names through this class; each field holds the id of
 * this app's own resource that the caller needs.
 */
public final class R {
  private R() {
  }

  public static final class string {
    /** The copy/move folder picker's layout. */
    public static final int common_google_play_services_unknown_issue = com.easy.filemanager.fileexplorer.R.layout.dialog_copy_move;
  }
}
