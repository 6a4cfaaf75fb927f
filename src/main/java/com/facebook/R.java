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

  /** The items of the file context popup, menu_file (FileContextMenu). */
  public static final class layout {
    public static final int notification_template_big_media_narrow_custom = com.easy.filemanager.fileexplorer.R.id.menu_select;
    public static final int com_facebook_login_fragment = com.easy.filemanager.fileexplorer.R.id.menu_open;
    public static final int com_facebook_tooltip_bubble = com.easy.filemanager.fileexplorer.R.id.menu_open_with;
    public static final int com_facebook_smart_device_dialog_fragment = com.easy.filemanager.fileexplorer.R.id.menu_open_folder;
    public static final int notification_media_action = com.easy.filemanager.fileexplorer.R.id.menu_toggle_selection;
    public static final int notification_action_tombstone = com.easy.filemanager.fileexplorer.R.id.menu_settings;
    public static final int notification_template_part_chronometer = com.easy.filemanager.fileexplorer.R.id.menu_deselect_all;
    public static final int abc_screen_content_include = com.easy.filemanager.fileexplorer.R.id.menu_delete;
    public static final int messenger_button_send_blue_large = com.easy.filemanager.fileexplorer.R.id.menu_paste;
    public static final int notification_template_icon_group = com.easy.filemanager.fileexplorer.R.id.menu_storage_permission;
    public static final int notification_template_big_media = com.easy.filemanager.fileexplorer.R.id.menu_send;
    public static final int messenger_button_send_white_round = com.easy.filemanager.fileexplorer.R.id.menu_receive;
    public static final int abc_popup_menu_header_item_layout = com.easy.filemanager.fileexplorer.R.id.menu_copy;
    public static final int abc_popup_menu_item_layout = com.easy.filemanager.fileexplorer.R.id.menu_copy_to;
    public static final int com_facebook_activity_layout = com.easy.filemanager.fileexplorer.R.id.menu_move_to;
    public static final int abc_screen_simple_overlay_action_mode = com.easy.filemanager.fileexplorer.R.id.menu_extract;
    public static final int notification_template_part_time = com.easy.filemanager.fileexplorer.R.id.menu_compress;
    public static final int messenger_button_send_white_small = com.easy.filemanager.fileexplorer.R.id.menu_rename;
    public static final int messenger_button_send_white_large = com.easy.filemanager.fileexplorer.R.id.menu_properties;
    public static final int notification_template_custom_big = com.easy.filemanager.fileexplorer.R.id.menu_share;
    public static final int messenger_button_send_blue_round = com.easy.filemanager.fileexplorer.R.id.menu_sdcard_access;
    public static final int notification_template_big_media_narrow = com.easy.filemanager.fileexplorer.R.id.menu_set_ringtone;
    public static final int notification_template_big_media_custom = com.easy.filemanager.fileexplorer.R.id.menu_set_wallpaper;
    public static final int abc_list_menu_item_icon = com.easy.filemanager.fileexplorer.R.id.menu_add_favorite;
    public static final int notification_template_media_custom = com.easy.filemanager.fileexplorer.R.id.menu_remove_favorite;
    public static final int notification_action = com.easy.filemanager.fileexplorer.R.id.menu_restore;
  }
}
