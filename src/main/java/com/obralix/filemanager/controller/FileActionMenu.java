/*
 * Shows a popup of actions for a selection of cloud files and forwards the chosen action to a
 * SelectionListener. show() first reduces the selection to three values: a count, a single
 * representative item, and whether every item is a file. showMenu() uses these to decide which
 * items are visible. When an item is clicked, handleMenuItem exits selection mode and then passes
 * either the single item or the whole list to the listener. All state comes from the most recent
 * show() call.
 */
package com.obralix.filemanager.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.easy.filemanager.fileexplorer.R;
import com.utils.AppLogger;
import com.obralix.filemanager.models.actionfile.FileInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FileActionMenu {

    private Context context;
    private SelectionListener listener;

    private String source;
    private List<FileInfo> selectedFiles;
    /**
     * When the selection is empty or has several items, this holds a placeholder with an empty
     * path rather than a real item.
     */
    private FileInfo selectedFile;
    private PopupMenu popupMenu;
    private boolean dismissed = false;
    private int selectedCount = 0;
    private boolean allFiles = false;

    public FileActionMenu(Context context, SelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Reads the support PopupMenu's private helper field by reflection so that item icons are
     * shown. If that lookup fails, the error is logged and the popup is returned without forced
     * icons.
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
     * A null source becomes "NONE_DEFINE" and a null selection becomes an empty list, so later
     * code never sees null. For example, two files and one folder give selectedCount 3, countFiles
     * 2 and allFiles false.
     */
    public void show(View view, String source, List<FileInfo> selection) {
        this.source = (source == null) ? "NONE_DEFINE" : source;
        this.selectedFiles = (selection == null) ? new ArrayList<>() : selection;
        this.selectedFile = new FileInfo();
        selectedFile.setPath("");
        selectedFile.isSelectItem = false;
        if (selection != null && !selection.isEmpty()) {
            if (selection.size() == 1) {
                selectedCount = 1;
                selectedFile = selection.get(0);
                // For a single item, the directory flag stored on the FileInfo decides allFiles;
                // the disk is not checked.
                allFiles = !selectedFile.isDirectory;
            } else {
                // Multi-selection keeps the placeholder and marks it with isSelectItem true.
                selectedFile.isSelectItem = true;
                selectedCount = selection.size();
                int countFiles = 0;
                for (FileInfo f : selection) countFiles += (f.isDirectory ? 0 : 1);
                allFiles = (countFiles == selection.size());
            }
        } else {
            // With nothing selected, every visibility test below is false, so the menu shows no
            // items.
            selectedCount = 0;
            allFiles = false;
        }
        showMenu(view);
    }

    private void showMenu(View view) {
        PopupMenu popup = createPopupMenu(view);
        popup.getMenuInflater().inflate(com.facebook.R.style.Base_Animation_AppCompat_Dialog, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                handleMenuItem(item);
                return true;
            }
        });

        popup.getMenu().findItem(R.id.more_open).setVisible(selectedCount == 1);
        popup.getMenu().findItem(R.id.more_rename).setVisible(selectedCount == 1);
        popup.getMenu().findItem(R.id.more_download).setVisible(allFiles);
        // Upload is offered only for a single directory, while share is offered only for a single
        // non-directory. Download needs every selected item to be a file.
        popup.getMenu().findItem(R.id.more_upload).setVisible(selectedCount == 1 && selectedFile.isDirectory);
        popup.getMenu().findItem(R.id.more_copy_to).setVisible(selectedCount > 0);
        popup.getMenu().findItem(R.id.more_move_to).setVisible(selectedCount > 0);
        popup.getMenu().findItem(R.id.more_share).setVisible(selectedCount == 1 && !selectedFile.isDirectory);
        popup.getMenu().findItem(R.id.more_delete).setVisible(selectedCount > 0);
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                dismissed = true;
            }
        });
        // The flag is reset before showing, because the dismiss listener above only ever sets it
        // to true.
        dismissed = false;
        popupMenu = popup;
        popup.show();
    }

    private void handleMenuItem(MenuItem item) {
        // Selection mode is exited before any action runs, including for an id that matches no
        // case.
        listener.exitSelectionMode();
        switch (item.getItemId()) {
            case R.id.more_open:
                listener.openItem(selectedFile);
                break;
            case R.id.more_rename:
                listener.onRenameRequested(selectedFile);
                break;
            case R.id.more_download:
                // Batch actions receive the whole list, even when it holds only one item.
                listener.onDownload(selectedFiles);
                break;
            case R.id.more_upload:
                listener.pickUploadFile(selectedFile);
                break;
            case R.id.more_copy_to:
                listener.onCopy(selectedFiles);
                break;
            case R.id.more_move_to:
                listener.onMove(selectedFiles);
                break;
            case R.id.more_share:
                listener.onShare(selectedFile);
                break;
            case R.id.more_delete:
                listener.confirmDelete(selectedFiles);
                break;
        }
    }

}
