/*
 * Builds the main file browser's popup menu from the current selection and the screen category,
 * such as "folder", "favorite", "recycler_bin", "compress" or "file_recent". It also forwards the
 * chosen item to a FileActionListener. show() records the selection count, a representative item,
 * whether all selected paths are files on disk, and whether a folder may be created here.
 * showMenu() then hides or shows each item from those values together with listener state.
 * handleMenuItem dispatches by item id using the state left by the last show(). The two static
 * helpers set visibility on separate action-bar menus from category, adapter and view-mode
 * preferences.
 */
package com.obralix.filemanager.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.easy.filemanager.fileexplorer.R;
import com.utils.AppLogger;
import com.utils.ToastUtils;
import com.obralix.filemanager.adapter.FileAdapter;
import com.obralix.filemanager.activities.main.FileActionListener;
import com.obralix.filemanager.controller.fileoperation.FileOperations;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.utils.StorageUtils;
import com.obralix.filemanager.utils.ViewModePrefs;
import com.obralix.filemanager.models.actionfile.FileInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FileContextMenu {

    private Context context;
    private FileActionListener listener;

    private String category;
    private List<FileInfo> selectedFiles;
    private FileInfo selectedFile;
    /**
     * Set to true by the dismiss listener and reset by showMenu, so dismiss() does not close a
     * popup that is already gone.
     */
    private boolean dismissed = false;
    private boolean allFiles = false;
    private boolean canCreateFolder = false;
    private int selectionCount = 0;
    private PopupMenu popupMenu;

    public FileContextMenu(Context context, FileActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Forces icons through the same reflective access to a private field; if it fails, the error
     * is logged and the popup still works.
     */
    @SuppressLint("RestrictedApi")
    private PopupMenu createPopupMenu(View view) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.PopupMenuWhite);
        PopupMenu popup = new PopupMenu(wrapper, view);

        // Force the popup to show item icons through the hidden helper field
        try {
            Field mPopup = popup.getClass().getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            MenuPopupHelper mPopupHelper = (MenuPopupHelper) mPopup.get(popup);
            mPopupHelper.setForceShowIcon(true);
        } catch (Exception e) {
            AppLogger.logError(e);
        }

        return popup;
    }

    /**
     * Unlike the directory flag on FileInfo, file-versus-directory here is read from disk. A
     * single path that does not exist gives allFiles false because isFile is false. In a
     * multi-selection, a missing path counts as a file because isDirectory is false, so two
     * missing paths give allFiles true.
     */
    public void show(View view, String category, List<FileInfo> selection) {
        this.category = (category == null) ? "NONE_DEFINE" : category;
        this.selectedFiles = (selection == null) ? new ArrayList<>() : selection;
        this.selectedFile = new FileInfo();
        selectedFile.setPath("");
        selectedFile.isSelectItem = false;
        // Reset on every call, because the empty-selection branch below does not assign it.
        allFiles = false;
        if (selection != null && !selection.isEmpty()) {
            if (selection.size() == 1) {
                selectionCount = 1;
                selectedFile = selection.get(0);
                allFiles = new File(selectedFile.getPath()).isFile();
            } else {
                selectedFile.isSelectItem = true;
                selectionCount = selection.size();
                int countFiles = 0;
                for (FileInfo f : selection) countFiles += new File(f.getPath()).isDirectory() ? 0 : 1;
                allFiles = (countFiles == selection.size());
            }
        } else {
            selectionCount = 0;
        }
        // Folder creation is possible only in the "folder" category and only when StorageUtils
        // reports writable storage.
        canCreateFolder = "folder".equals(this.category) && StorageUtils.canWrite(context);
        showMenu(view);
    }

    private void showMenu(View view) {
        PopupMenu popup = createPopupMenu(view);
        popup.getMenuInflater().inflate(R.menu.menu_file, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                handleMenuItem(view, item);
                return true;
            }
        });

        // Each item below is described by the listener call it triggers in handleMenuItem. The
        // item that starts selection is shown only when nothing is selected.
        popup.getMenu().findItem(com.facebook.R.layout.notification_template_big_media_narrow_custom).setVisible(selectionCount == 0);
        // Opening needs exactly one item and is not offered in the recycle bin.
        popup.getMenu().findItem(com.facebook.R.layout.com_facebook_login_fragment).setVisible(selectionCount == 1 && !"recycler_bin".equals(category));
        // "Open with" needs one item that is neither a directory nor an archive. It is hidden in
        // the "compress" and "recycler_bin" categories. This test uses the FileInfo directory
        // flag, not the disk.
        popup.getMenu().findItem(com.facebook.R.layout.com_facebook_tooltip_bubble).setVisible(
                selectionCount == 1 && !selectedFile.isDirectory && !AppUtils.isArchive(selectedFile.getPath()) &&
                        !"compress".equals(category) && !"recycler_bin".equals(category)
        );
        // "Open parent folder" is hidden in "folder", where the parent is already the current
        // screen.
        popup.getMenu().findItem(com.facebook.R.layout.com_facebook_smart_device_dialog_fragment).setVisible(
                selectionCount == 1 && !selectedFile.isDirectory && !"folder".equals(category) && !"recycler_bin".equals(category)
        );
        // toggleSelection and openSettings share one rule: selection mode is on and the listener
        // reports that it cannot go up.
        popup.getMenu().findItem(com.facebook.R.layout.notification_media_action).setVisible(listener.isSelectionMode() && !listener.canGoUp());
        popup.getMenu().findItem(com.facebook.R.layout.notification_action_tombstone).setVisible(listener.isSelectionMode() && !listener.canGoUp());
        // After a multi-selection the placeholder's isSelectItem is true. After a single
        // selection, the item's own flag decides whether deselectAll is shown.
        popup.getMenu().findItem(com.facebook.R.layout.notification_template_part_chronometer).setVisible(selectionCount != 0 && selectedFile.isSelectItem);
        // Delete is hidden in "favorite", where the removeFavorites item is offered instead.
        popup.getMenu().findItem(com.facebook.R.layout.abc_screen_content_include).setVisible(selectionCount != 0 && !"favorite".equals(category));
        // Paste needs an empty selection and canCreateFolder, which is already limited to the
        // "folder" category.
        popup.getMenu().findItem(com.facebook.R.layout.messenger_button_send_blue_large).setVisible(
                selectionCount == 0 && canCreateFolder && category.equals("folder")
        );
        // Because a null category was replaced with "NONE_DEFINE" in show(), these equals calls
        // cannot throw.
        popup.getMenu().findItem(com.facebook.R.layout.notification_template_icon_group).setVisible(
                selectionCount == 0 && !category.equals("file_recent") && !category.equals("NONE_DEFINE")
        );
        // sendFiles needs every selected path to be a file on disk; an empty selection leaves
        // allFiles false.
        popup.getMenu().findItem(com.facebook.R.layout.notification_template_big_media).setVisible(allFiles && !"recycler_bin".equals(category));
        // receiveFiles is offered only in "folder" with nothing selected.
        popup.getMenu().findItem(com.facebook.R.layout.messenger_button_send_white_round).setVisible(
                selectionCount == 0 && category.equals("folder") && !"recycler_bin".equals(category)
        );
        // copyItems, copyToFolder and moveToFolder all need a selection outside the recycle bin.
        // Move is also hidden in "favorite".
        popup.getMenu().findItem(com.facebook.R.layout.abc_popup_menu_header_item_layout).setVisible(
                selectionCount != 0 && !"recycler_bin".equals(category)
        );
        popup.getMenu().findItem(com.facebook.R.layout.abc_popup_menu_item_layout).setVisible(selectionCount != 0 && !"recycler_bin".equals(category));
        popup.getMenu().findItem(com.facebook.R.layout.com_facebook_activity_layout).setVisible(
                selectionCount != 0 && !"recycler_bin".equals(category) && !"favorite".equals(category)
        );
        // Extract needs one archive in "folder" or "compress". For example, a single archive shows
        // Extract and hides Compress.
        popup.getMenu().findItem(com.facebook.R.layout.abc_screen_simple_overlay_action_mode).setVisible(
                selectionCount == 1 && AppUtils.isArchive(selectedFile.getPath()) &&
                ("folder".equals(category) || "compress".equals(category))
        );
        // Compress needs a selection in "folder", except for a single archive. An archive plus any
        // other item still shows Compress.
        popup.getMenu().findItem(com.facebook.R.layout.notification_template_part_time).setVisible(
                selectionCount != 0 && ("folder".equals(category)) &&
                !(selectionCount == 1 && AppUtils.isArchive(selectedFile.getPath()))
        );
        // Rename needs one item outside the recycle bin and favorites, while properties are shown
        // for any single item.
        popup.getMenu().findItem(com.facebook.R.layout.messenger_button_send_white_small).setVisible(selectionCount == 1 && !"recycler_bin".equals(category) &&
                !"favorite".equals(category));
        popup.getMenu().findItem(com.facebook.R.layout.messenger_button_send_white_large).setVisible(selectionCount == 1);
        // shareItems repeats the sendFiles file-only rule and adds an explicit non-empty check.
        popup.getMenu().findItem(com.facebook.R.layout.notification_template_custom_big).setVisible(selectionCount != 0 && allFiles &&
                !"recycler_bin".equals(category));
        // The SD-card permission request appears only with nothing selected, on API 21 or later,
        // when a card is mounted and access has not yet been granted.
        popup.getMenu().findItem(com.facebook.R.layout.messenger_button_send_blue_round).setVisible(
                selectionCount == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                !FileOperations.hasSdCardPermission(context) && AppUtils.isSdCardMounted(context)
        );
        // Ringtone and wallpaper depend on path type checks for audio and image respectively, and
        // both need a single item outside the recycle bin.
        popup.getMenu().findItem(com.facebook.R.layout.notification_template_big_media_narrow).setVisible(
                selectionCount == 1 && AppUtils.isAudio(selectedFile.getPath()) &&  !"recycler_bin".equals(category)
        );
        popup.getMenu().findItem(com.facebook.R.layout.notification_template_big_media_custom).setVisible(
                selectionCount == 1 && AppUtils.isImage(selectedFile.getPath()) &&  !"recycler_bin".equals(category)
        );
        // Bookmarking and unfavoriting are complementary for one item. A single favorite shows
        // only removeFavorites, while in "favorite" any selection offers removal.
        popup.getMenu().findItem(com.facebook.R.layout.abc_list_menu_item_icon).setVisible(
                selectionCount == 1 && !listener.isFavorite(selectedFile) && !"recycler_bin".equals(category)
        );
        popup.getMenu().findItem(com.facebook.R.layout.notification_template_media_custom).setVisible(
                (selectionCount != 0 && "favorite".equals(category)) || (selectionCount == 1 && listener.isFavorite(selectedFile))
        );
        // Restore appears only in the recycle bin with at least one item selected.
        popup.getMenu().findItem(com.facebook.R.layout.notification_action).setVisible(selectionCount != 0 && "recycler_bin".equals(category));

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                dismissed = true;
            }
        });
        dismissed = false;
        popupMenu = popup;
        popup.show();
    }

    /**
     * This is public, so it can also be called outside the popup, and view may be null. Only
     * openItem is skipped for a null view; onPermissionClick and receiveFiles get it as is.
     */
    public void handleMenuItem(View view, MenuItem item) {
        switch (item.getItemId()) {
            case com.facebook.R.layout.notification_media_action:
                listener.toggleSelection(selectedFile);
                break;
            case com.facebook.R.layout.messenger_button_send_blue_large:
                listener.pasteItems(selectedFiles);
                break;
            case com.facebook.R.layout.notification_template_big_media_narrow_custom:
                listener.startSelection();
                break;
            case com.facebook.R.layout.notification_action_tombstone:
                listener.openSettings();
                break;
            case com.facebook.R.layout.messenger_button_send_blue_round:
                listener.requestSdCardPermission();
                break;

            case com.facebook.R.layout.abc_screen_content_include:
                listener.deleteItems(selectedFiles);
                break;
            case com.facebook.R.layout.com_facebook_login_fragment:
                if (view != null) {
                    listener.openItem(view, selectedFile);
                }
                break;
            case com.facebook.R.layout.notification_template_icon_group:
                listener.onPermissionClick(view);
                break;
            case com.facebook.R.layout.com_facebook_tooltip_bubble:
                listener.openWith(selectedFile);
                break;
            case com.facebook.R.layout.com_facebook_smart_device_dialog_fragment:
                listener.openParentFolder(selectedFile);
                break;
            case com.facebook.R.layout.notification_template_big_media:
                listener.sendFiles(selectedFiles);
                break;
            case com.facebook.R.layout.messenger_button_send_white_round:
                listener.receiveFiles(view, selectedFile);
                break;
            case com.facebook.R.layout.abc_popup_menu_header_item_layout:
                // The clipboard toast is shown before copyItems is called, whatever the outcome of
                // the copy.
                ToastUtils.show(context, context.getString(R.string.message_clipboard));
                listener.copyItems(selectedFiles);
                break;
            case com.facebook.R.layout.abc_popup_menu_item_layout:
                listener.copyToFolder(selectedFiles);
                break;
            case com.facebook.R.layout.com_facebook_activity_layout:
                listener.moveToFolder(selectedFiles);
                break;
            case com.facebook.R.layout.abc_screen_simple_overlay_action_mode:
                listener.extractItem(selectedFile);
                break;
            case com.facebook.R.layout.notification_template_part_time:
                listener.compressItems(selectedFiles);
                break;
            case com.facebook.R.layout.notification_template_media_custom:
                listener.removeFavorites(selectedFiles);
                break;
            case com.facebook.R.layout.notification_action:
                listener.restoreFromRecycleBin(selectedFiles);
                break;
            case com.facebook.R.layout.messenger_button_send_white_small:
                listener.renameItem(selectedFile);
                break;
            case com.facebook.R.layout.messenger_button_send_white_large:
                listener.showProperties(selectedFile);
                break;
            case com.facebook.R.layout.notification_template_custom_big:
                listener.shareItems(selectedFiles);
                break;
            case com.facebook.R.layout.notification_template_part_chronometer:
                listener.deselectAll();
                break;
            case com.facebook.R.layout.notification_template_big_media_custom:
                listener.setAsWallpaper(selectedFile);
                break;
            case com.facebook.R.layout.notification_template_big_media_narrow:
                listener.setAsRingtone(selectedFile);
                break;
            case com.facebook.R.layout.abc_list_menu_item_icon:
                listener.addBookmark(selectedFile);
                break;
        }
    }

    public void dismiss() {
        // Skips the call when the popup was never shown or was already dismissed.
        if (popupMenu != null && !dismissed) {
            popupMenu.dismiss();
        }
    }

    /**
     * Sets visibility on an action-bar menu. A null adapter hides delete and both select-all
     * items. Select-all and deselect-all are mutually exclusive, based on isAllSelected.
     */
    public static void setSelectionMenuVisibility(String category, Menu menu, FileAdapter mAdapter) {
        menu.findItem(R.id.delete_selected).setVisible(!"favorite".equals(category) && mAdapter != null && mAdapter.getSelectedItems().size() > 0);
        menu.findItem(R.id.select_all).setVisible(mAdapter != null && !mAdapter.isAllSelected());
        menu.findItem(R.id.deselect_all).setVisible(mAdapter != null && mAdapter.isAllSelected());
    }

    public static void setViewMenuVisibility(Context context, String category, Menu menu, FileAdapter mAdapter) {
        // Only one of grid or list is offered, as the switch away from the current mode. Both are
        // hidden for "NONE_DEFINE".
        menu.findItem(R.id.menu_view_grid).setVisible(!"NONE_DEFINE".equals(category) && !ViewModePrefs.isGridMode(context));
        menu.findItem(R.id.menu_view_list).setVisible(!"NONE_DEFINE".equals(category) && ViewModePrefs.isGridMode(context));
        menu.findItem(R.id.menu_search).setVisible(!"recycler_bin".equals(category));
        // Empty trash requires the "recycler_bin" category and an adapter that is non-empty by
        // both isEmpty and item count.
        menu.findItem(R.id.menu_empty_trash).setVisible(
                "recycler_bin".equals(category) && mAdapter != null && !mAdapter.isEmpty() && mAdapter.getItemCount() > 0);
    }

}
