package com.mltech.core;

/**
 * Resource ids that SettingActivity names through this class; each field holds the id of this
 * app's own resource that the caller needs.
 */
public final class R {
  private R() {
  }

  public static final class id {
    public static final int home = android.R.id.home;
    public static final int container = com.easy.filemanager.fileexplorer.R.id.container;
    public static final int ll_banner_settings = com.easy.filemanager.fileexplorer.R.id.ll_banner_settings;
    public static final int tool_bar = com.easy.filemanager.fileexplorer.R.id.tool_bar;
  }

  public static final class string {
    /** The settings screen's layout. */
    public static final int app_name = com.easy.filemanager.fileexplorer.R.layout.activity_setting;
    public static final int lbl_settings = com.easy.filemanager.fileexplorer.R.string.lbl_settings;
  }
}
