package com.obralix.filemanager.activities.main;

/**
 * What the file action dialogs call back on the screen that opened them.
 */
public interface MainPresenter {
  /**
   * Asks for write access to the SD card; once it is granted, the screen resumes the dialogs'
   * pending action (FileOperationDialogs.performPendingAction).
   */
  void requestSdCardPermission();
}
