package com.facebook;

/**
 * Resource ids that the code names through this class. Each field holds the id of this app's own
 * resource that its caller needs (a layout passed to setContentView, a menu passed to inflate, a
 * colour, an array), so the references stay as written.
 */
public final class R {
  private R() {
  }

  public static final class bool {
    /** The cloud browser's create menu items (CloudBrowserFragment.showCreateDialog). */
    public static final int abc_config_actionMenuItemAllCaps = com.easy.filemanager.fileexplorer.R.array.cloud_create_items;
  }

  public static final class drawable {
    /** Title of the upload file picker (CloudBrowserFragment). */
    public static final int abc_seekbar_tick_mark_material = com.easy.filemanager.fileexplorer.R.string.title_choose_upload_file;
    /** Text colour of the disabled clean button (UninstallIntentReceiver). */
    public static final int com_facebook_tooltip_blue_background = com.easy.filemanager.fileexplorer.R.color.text_disabled;
    /** Text colour of the enabled clean button (UninstallIntentReceiver). */
    public static final int abc_seekbar_thumb_material = com.easy.filemanager.fileexplorer.R.color.text_enabled;
  }

  public static final class id {
    public static final int home = android.R.id.home;
    public static final int image_viewpager = com.easy.filemanager.fileexplorer.R.id.image_viewpager;
    public static final int tool_bar = com.easy.filemanager.fileexplorer.R.id.tool_bar;
    public static final int root_view = com.easy.filemanager.fileexplorer.R.id.root_view;
    public static final int text_editor_content = com.easy.filemanager.fileexplorer.R.id.text_editor_content;
    public static final int text_editor_edit = com.easy.filemanager.fileexplorer.R.id.text_editor_edit;
    public static final int text_editor_save = com.easy.filemanager.fileexplorer.R.id.text_editor_save;
  }

  public static final class string {
    public static final int abc_searchview_description_query = com.easy.filemanager.fileexplorer.R.layout.activity_forgot_password;
    public static final int com_facebook_internet_permission_error_title = com.easy.filemanager.fileexplorer.R.layout.activity_unlock_app;
    public static final int com_facebook_image_download_unknown_error = com.easy.filemanager.fileexplorer.R.layout.activity_storage;
    public static final int com_facebook_internet_permission_error_message = com.easy.filemanager.fileexplorer.R.layout.activity_text_editor;
    public static final int abc_searchview_description_search = com.easy.filemanager.fileexplorer.R.layout.activity_image_viewer;
    public static final int cancel = com.easy.filemanager.fileexplorer.R.string.cancel;
    public static final int ok = com.easy.filemanager.fileexplorer.R.string.ok;
    public static final int message_text_editor_save = com.easy.filemanager.fileexplorer.R.string.message_text_editor_save;
  }

  public static final class style {
    /** Options menu of Home and of the file lists. */
    public static final int Base_AlertDialog_AppCompat = com.easy.filemanager.fileexplorer.R.menu.menu_main;
    /** Selection action mode of the file lists and the cloud browser. */
    public static final int Base_Animation_AppCompat_DropDownUp = com.easy.filemanager.fileexplorer.R.menu.menu_selection;
    /** Cloud item popup (FileActionMenu). */
    public static final int Base_Animation_AppCompat_Dialog = com.easy.filemanager.fileexplorer.R.menu.menu_cloud_item;
    /** Storage analyzer menu. */
    public static final int Base_Animation_AppCompat_Tooltip = com.easy.filemanager.fileexplorer.R.menu.menu_storage;
    /** Text editor menu. */
    public static final int Base_CardView = com.easy.filemanager.fileexplorer.R.menu.menu_text_editor;
  }
}
