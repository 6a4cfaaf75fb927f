/*
 * Shows the dialogs for copying, moving, deleting, recycling, zipping, extracting, renaming and
 * creating files and folders, and turns each confirmed dialog into a file action. Each show method
 * records the request in shared fields (fileList, pendingAction, the path and name fields,
 * fileType) before its dialog opens. The positive button ends in performPendingAction, which
 * branches on pendingAction. Copy, move, zip, extract and delete go to ActionWithFileService as
 * FileCopyMove, FileZip, FileExtract or FileDelete extras, while rename and create folder run here
 * and create file opens the text editor. Paths on the SD card call hasSdCardPermission, and when
 * it returns false mainController.requestSdCardPermission runs instead of the action. The
 * copy/move dialog browses folders through FolderListAdapter, whose onFolderSelected callback
 * feeds loadFolderList.
 */
package com.obralix.filemanager.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.activities.main.MainPresenter;
import com.obralix.filemanager.adapters.FolderListAdapter;
import com.obralix.filemanager.controller.fileoperation.FileOperations;
import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.models.actionfile.FileCopyMove;
import com.obralix.filemanager.models.actionfile.FileDelete;
import com.obralix.filemanager.models.actionfile.FileExtract;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.models.actionfile.FileZip;
import com.obralix.filemanager.recyclebin.RecycleBinMover;
import com.obralix.filemanager.services.ActionWithFileService;
import com.obralix.filemanager.utils.ActionMessage;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.utils.FileActions.FileActionType;
import com.obralix.filemanager.utils.FileNameUtils;
import com.obralix.filemanager.viewer.texteditor.TextEditorActivity;
import com.utils.AppLogger;
import com.utils.AppPreferences;
import com.utils.ToastUtils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lớp xử lý các thao tác với file:
 * - Copy, move, zip, extract, delete, rename, create, new file ...
 */

public class FileOperationDialogs implements FolderListAdapter.FolderSelectListener {
    /**
     * Receives every requestSdCardPermission call made when an SD card path is involved and
     * hasSdCardPermission returns false.
     */
    private final MainPresenter mainController;
    /**
     * The copy/move dialog's views are assigned each time showCopyMoveDialog runs and are null
     * before that, which is why loadFolderList and showStorageSelector check for null.
     */
    private View btnBack;
    private View copyInfoView;
    private TextView titleCopyMove;
    private ImageView addFolder;
    private View targetOptionSdcard, targetOptionInternal, targetOptionGroup;
    private RecyclerView folderListGpv;
    private TextView targetView;

    /**
     * The folder the copy/move dialog is showing, and the destination for copy and move;
     * setPendingAction resets it to an empty string.
     */
    private String targetPath = "";
    /**
     * Each of these paths is used by a single action. setPendingAction resets deletePath,
     * renamePath, extractPath and folderCreatePath, but not createFilePath, zipSourcePath or
     * zipPath, which are set elsewhere.
     */
    private String deletePath = "";
    private String renamePath = "";
    private String zipSourcePath = "";
    private String extractPath = "";
    private String zipPath = "";
    private String folderCreatePath = "";
    private String createFilePath = "";

    /**
     * Stored only by showCopyMoveDialog and showZipDialog; loadFolderList and the add-folder
     * button read it later.
     */
    private Context context;

    /**
     * The selection for the pending action. Most show methods clear and refill this list, and
     * buildCopyMove, zipFiles and deleteFiles hand this same list object to the request they
     * build.
     */
    private List<FileInfo> fileList = new ArrayList<>();
    /**
     * Selects the branch performPendingAction runs; each show method overwrites it, so the request
     * from the most recently shown dialog is the one carried out.
     */
    private FileActionType pendingAction = null;
    private String fileType;
    /**
     * Names typed into the dialogs, stored on the positive click and read afterwards by
     * performPendingAction, applyRename and extractArchive.
     */
    public String zipName = "";
    public String renameName = "";
    public String extractName = "";
    public String newFolderName = "";
    public String newFileName = "";

    /**
     * Under the COPY action, true sends the request to moveFiles and false to copyFiles.
     */
    public boolean moveMode = false;
    /**
     * In showCreateFolderDialog, true means the folder dialog was opened from a showing copy/move
     * dialog, so the new folder is made through createFolder and the folder list is reloaded.
     */
    private boolean copyMode = false;

    /**
     * Dialogs are kept so each show method can return early while its own dialog is showing; the
     * two properties dialogs are also reused across calls.
     */
    private MaterialDialog deleteDialog;
    private Dialog fileInfoDialog;
    private Dialog recycleBinInfoDialog;

    private MaterialDialog zipDialog, extractConfirmDialog, extractDialog;

    /**
     * Shared with FolderListAdapter; loadFolderList refills this same list in place and then calls
     * notifyDataSetChanged, so it must not be replaced by another list object.
     */
    private FolderListAdapter folderAdapter;
    private List<FileInfo> folderItems = new ArrayList<>();

    private MaterialDialog copyMoveDialog;
    /**
     * createDialog is used by both the create-file and the create-folder dialogs, so while one is
     * showing the other returns early.
     */
    private MaterialDialog renameDialog, createDialog;

    /**
     * For the DELETE action, true sends the list to deleteFiles and false moves it to the recycle
     * bin.
     */
    private boolean permanentDelete = false;
    /**
     * The two texts the delete dialog switches between as its permanent-delete checkbox changes.
     */
    private String deleteMessage = "";
    private String recycleMessage = "";

    public FileOperationDialogs(MainPresenter mainController) {
        this.mainController = mainController;
    }

    /**
     * Shows the properties dialog of a file in the recycle bin.
     */
    public void showRecycleBinProperties(FileInfo fileInfo, final Activity activity) {
        // Built on the first call and reused afterwards, so the builder uses the first call's
        // activity; later calls only refill the text views.
        if (recycleBinInfoDialog == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_propeties_recycle_bin, null);
            recycleBinInfoDialog = new MaterialDialog.Builder(activity).title(R.string.lbl_file_properties).customView(dialogView, true).positiveText(R.string.ok).build();
        }

        TextView name = (TextView) recycleBinInfoDialog.findViewById(R.id.tv_name_recycle_properties);
        TextView originalPath = (TextView) recycleBinInfoDialog.findViewById(R.id.tv_original_path_properties);
        TextView size = (TextView) recycleBinInfoDialog.findViewById(R.id.tv_filesize_recycle_properties);
        TextView deletedDate = (TextView) recycleBinInfoDialog.findViewById(R.id.tv_date_delete_properties);

        name.setText(fileInfo.getName());
        originalPath.setText(fileInfo.pathOrigin);
        // The size is measured at the file's current path inside the recycle bin, while the
        // original path is only shown as text.
        size.setText(AppUtils.formatSize(FileOperations.getPathSize(fileInfo.getPath())));

        deletedDate.setText(AppUtils.formatDateTime(activity, fileInfo.deleteTime));
        recycleBinInfoDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        recycleBinInfoDialog.show();
    }

    /**
     * Shows the properties dialog of a file or folder.
     */
    public void showFileProperties(FileInfo fileInfo, String typePartition, final Activity activity) {
        // The File is used below to decide whether the size is measured as a folder or as a single
        // file.
        File f = new File(fileInfo.getPath());
        // As with the recycle bin dialog, this is built once and only refilled on later calls.
        if (fileInfoDialog == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_propeties_file, null);
            fileInfoDialog = new MaterialDialog.Builder(activity).title(R.string.lbl_file_properties)
                    .customView(dialogView, true).positiveText(R.string.ok).build();
        }

        TextView name = (TextView) fileInfoDialog.findViewById(R.id.tv_name_properties);
        TextView location = (TextView) fileInfoDialog.findViewById(R.id.tv_location_properties);
        TextView type = (TextView) fileInfoDialog.findViewById(R.id.tv_type_properties);
        TextView size = (TextView) fileInfoDialog.findViewById(R.id.tv_filesize_properties);
        TextView date = (TextView) fileInfoDialog.findViewById(R.id.tv_date_properties);
        name.setText(fileInfo.getName());
        location.setText(fileInfo.getPath());
        type.setText(AppUtils.getFileTypeLabel(fileInfo, activity));
        // For a directory, partition "folder" measures the path on disk, and any other partition
        // value is passed on to AppUtils.getDirectorySize; plain files always use getPathSize.
        if (f.isDirectory()) {
            if (typePartition.equals("folder")) {
                size.setText(AppUtils.formatSize(FileOperations.getPathSize(f.getPath())));
            } else {
                size.setText(AppUtils.formatSize(AppUtils.getDirectorySize(activity, f.getPath(), typePartition)));
            }
        } else {
            size.setText(AppUtils.formatSize(FileOperations.getPathSize(fileInfo.getPath())));
        }

        // The modification date is read from the path and formatted with the pattern
        // AppUtils.getDateFormat returns for this activity.
        String dateFormat = AppUtils.getDateFormat(activity);
        date.setText(AppUtils.formatDate(fileInfo.getPath(), dateFormat));
        fileInfoDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        fileInfoDialog.show();
    }

    public void showCopyMoveDialog(final Context context, List<FileInfo> selectedFiles, boolean moveMode,
                                   String fileType) {
        // A second request while the dialog is showing is ignored, so the current selection and
        // browsing state are not reset.
        if (copyMoveDialog != null && copyMoveDialog.isShowing()) {
            return;
        }

        if (context == null) {
            return;
        }

        pendingAction = null;
        this.context = context;

        // COPY is stored for both copy and move; moveMode, saved below, decides which one
        // performPendingAction runs.
        this.pendingAction = FileActionType.COPY;
        this.fileList.clear();
        // The caller's items are copied into fileList, which replaces any earlier selection.
        this.fileList.addAll(selectedFiles);

        this.moveMode = moveMode;
        this.fileType = fileType;
        // Lets code that runs later tell that the copy/move dialog has been opened.
        copyMode = true;

        LayoutInflater inflater = LayoutInflater.from(context);

        View dialogView = inflater.inflate(com.google.firebase.R.string.common_google_play_services_unknown_issue, null);
        btnBack = dialogView.findViewById(R.id.iv_back_copy);
        titleCopyMove = (TextView) dialogView.findViewById(R.id.tv_title_dialog);
        addFolder = (ImageView) dialogView.findViewById(R.id.iv_add_folder);
        targetOptionSdcard = dialogView.findViewById(R.id.ll_target_sdcard);
        targetOptionInternal = dialogView.findViewById(R.id.ll_target_internal);
        targetOptionGroup = dialogView.findViewById(R.id.view_group_target);
        copyInfoView = dialogView.findViewById(R.id.fr_target_copy_information);
        folderListGpv = (RecyclerView) dialogView.findViewById(R.id.rv_folder_list);
        targetView = (TextView) dialogView.findViewById(R.id.tv_target_copy);

        // The dialog opens on the storage chooser. Here copyMoveDialog is still the previous
        // dialog or null, so the new dialog's positive button is disabled separately once it is
        // built.
        showStorageSelector(context);

        // Passing this as the listener routes taps on a folder row to onFolderSelected, which
        // opens that folder.
        folderAdapter = new FolderListAdapter(context, folderItems, this);
        folderListGpv.setLayoutManager(new LinearLayoutManager(context));
        folderListGpv.setItemAnimator(new DefaultItemAnimator());
        folderListGpv.setAdapter(folderAdapter);

        // Internal Device Path
        targetOptionInternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking internal storage starts browsing at the external storage root that
                // Environment reports.
                targetPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                loadFolderList(targetPath);
            }
        });
        // SDCard Path
        targetOptionSdcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetPath = FileOperations.getExternalSdCardPath(context);
                loadFolderList(targetPath);
            }
        });

        addFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new folder goes into the folder being browsed; the stored context is used
                // because showCreateFolderDialog needs a live one.
                showCreateFolderDialog(FileOperationDialogs.this.context, targetPath);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At either storage root, Back returns to the chooser. Elsewhere it goes up one
                // level, e.g. ".../DCIM/Camera" to ".../DCIM". If the current folder no longer
                // exists and the dialog is showing, the dialog is dismissed instead.
                if (targetPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())
                        || targetPath.equals(FileOperations.getExternalSdCardPath(context))) {
                    showStorageSelector(context);
                } else {
                    File f = new File(targetPath);
                    if (!f.exists() && copyMoveDialog != null && copyMoveDialog.isShowing()) {
                        copyMoveDialog.dismiss();
                    } else {
                        targetPath = f.getParent();
                        loadFolderList(targetPath);
                    }
                }
            }
        });

        // The title, and the positive label below, follow moveMode so the user can see which
        // operation will run.
        if (moveMode) {
            titleCopyMove.setText(context.getString(R.string.lbl_move_to));
        } else {
            titleCopyMove.setText(context.getString(R.string.lbl_copy_to));
        }

        // The positive button runs performPendingAction, which finds COPY stored and calls
        // moveFiles or copyFiles.
        copyMoveDialog = new MaterialDialog.Builder(context).customView(dialogView, true)
                .negativeText(context.getString(R.string.cancel))
                .positiveText(moveMode ? context.getString(R.string.lbl_move) : context.getString(R.string.lbl_copy))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        performPendingAction(context);
                    }
                })
                .build();
        copyMoveDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Nothing can be confirmed until a folder has been loaded; loadFolderList turns the button
        // back on.
        copyMoveDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
        copyMoveDialog.show();
    }

    @Override
    public void onFolderSelected(String path) {
        targetPath = path;
        loadFolderList(targetPath);
    }

    /**
     * Loads the subfolders of toPath and switches the dialog from the storage chooser to the
     * folder list, showing the path with the storage root shortened.
     */
    private void loadFolderList(String toPath) {
        // The button is enabled first, so it is on even when the method returns early below.
        if (copyMoveDialog != null) {
            copyMoveDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
        }

        folderItems.clear();
        this.folderItems.addAll(AppUtils.listFolders(context, toPath));
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
        // These views are null until showCopyMoveDialog has run; in that case only the list data
        // is refreshed.
        if (folderListGpv == null || targetOptionGroup == null || copyInfoView == null || targetView == null) {
            return;
        }
        // A null path, such as getParent returns for a filesystem root, leaves the view as it is
        // after the list refill.
        if (toPath == null) {
            return;
        }

        targetOptionGroup.setVisibility(View.GONE);
        addFolder.setVisibility(View.VISIBLE);
        folderListGpv.setVisibility(View.VISIBLE);
        copyInfoView.setVisibility(View.VISIBLE);

        // Without a context the full path is shown as it is.
        if (context != null) {//sdcard
            if (FileOperations.isSdCardPath(context, toPath)) {
                // The SD card root is shown as "sdcard", e.g. "<sd root>/Music" is shown as
                // "sdcard/Music".
                targetView.setText(toPath.replace(FileOperations.getExternalSdCardPath(context), "sdcard"));
            }
            // internal storage
            else {
                // If the external storage directory or its path is null, the label is not updated
                // and the focus step is skipped.
                if (Environment.getExternalStorageDirectory() == null
                        || Environment.getExternalStorageDirectory().getAbsolutePath() == null) {
                    return;
                }
                // The internal root is shown as "storage", e.g. "<internal root>/DCIM" is shown as
                // "storage/DCIM".
                targetView.setText(toPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "storage"));
            }
        } else {
            targetView.setText(toPath);
        }

        // Focuses the path label after the folder changes.
        targetView.requestFocus();
        folderListGpv.scrollTo(0, 0);
    }

    /**
     * Returns to the storage chooser and disables the positive button, so no copy or move can
     * start until a folder is opened again. The SD card option is shown only when
     * AppUtils.isSdCardMounted reports one.
     */
    private void showStorageSelector(Context context) {
        if (context == null || btnBack == null || targetOptionGroup == null || folderListGpv == null
                || targetOptionSdcard == null) {
            return;
        }

        if (copyMoveDialog != null) {
            copyMoveDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
        }
        copyInfoView.setVisibility(View.GONE);
        addFolder.setVisibility(View.GONE);
        targetOptionGroup.setVisibility(View.VISIBLE);
        folderListGpv.setVisibility(View.GONE);
        if (AppUtils.isSdCardMounted(context)) {
            targetOptionSdcard.setVisibility(View.VISIBLE);
        } else {
            targetOptionSdcard.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation of a permanent delete of the given items; permanentDelete is set to
     * true only when OK is pressed.
     */
    public void showDeleteConfirm(final Context context, List<FileInfo> selectedFiles) {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }

        this.pendingAction = null;
        // Replaces any earlier request with DELETE on a fresh copy of the selection.
        pendingAction = FileActionType.DELETE;
        this.fileList.clear();
        this.fileList.addAll(selectedFiles);

        // More than one item uses the plural text; one item, or an empty list, uses the singular
        // one.
        String msg = selectedFiles.size() > 1 ? context.getString(R.string.txt_confirm_delete_mutil_file)
                : context.getString(R.string.txt_confirm_delete_file);

        deleteDialog = new MaterialDialog.Builder(context).content(msg).negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // When any selected file is on the SD card and hasSdCardPermission
                        // returns false, only the permission request runs, and nothing is deleted
                        // by this click.
                        if (hasExternalStorageFile(context, fileList) && !FileOperations.hasSdCardPermission(context)) {
                            mainController.requestSdCardPermission();
                        } else {
                            // Set here so that performPendingAction takes the deleteFiles branch
                            // rather than the recycle bin.
                            permanentDelete = true;
                            performPendingAction(context);
                        }
                    }
                }).build();
        deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        deleteDialog.show();
    }

    /**
     * Offers either a move to the recycle bin or a permanent delete through a checkbox, except
     * when fileType is "recycler_bin", where deletion is always permanent and no checkbox is
     * shown.
     */
    public void showDeleteOrRecycleDialog(final Context context, final List<FileInfo> selectedFiles, String fileType) {
        if (this.deleteDialog != null && this.deleteDialog.isShowing()) {
            return;
        }
        // The checkbox starts from the saved "RECYCLE_BIN" preference; with no saved value it
        // starts unchecked, so the recycle bin is chosen.
        this.permanentDelete = AppPreferences.get(context, "RECYCLE_BIN", false);

        // Created before the dialog so the click handler can move the files without building a new
        // mover.
        final RecycleBinMover recycleMover = new RecycleBinMover(context);
        this.fileList.clear();
        this.fileList.addAll(selectedFiles);
        this.pendingAction = null;
        this.pendingAction = FileActionType.DELETE;
        this.fileType = fileType;
        if (selectedFiles.size() > 1) {
            this.deleteMessage = context.getString(R.string.txt_confirm_delete_mutil_file);
            this.recycleMessage = context.getString(R.string.txt_confirm_move_recycle_bin);
        } else {
            this.deleteMessage = context.getString(R.string.txt_confirm_delete_file);
            this.recycleMessage = context.getString(R.string.txt_confirm_move_at_file_recycle_bin);
        }

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The check uses selectedFiles, the same items that were copied into
                        // fileList above.
                        if (hasExternalStorageFile(context, selectedFiles) && !FileOperations.hasSdCardPermission(context)) {
                            mainController.requestSdCardPermission();
                        } else {
                            // The preference is not saved when deleting from the recycle bin
                            // itself, where permanentDelete is forced true below.
                            if (!fileType.equalsIgnoreCase("recycler_bin")) {
                                AppPreferences.put(context, "RECYCLE_BIN", permanentDelete);
                            }
                            // Permanent deletion goes through performPendingAction to deleteFiles
                            // and then calls setHomeState(false) when the context is MainActivity;
                            // the recycle path calls the mover directly.
                            if (permanentDelete) {
                                performPendingAction(context);
                                if (context instanceof MainActivity) {
                                    ((MainActivity) context).setHomeState(false);
                                }
                            } else {
                                recycleMover.moveToRecycleBin(fileList);
                            }
                        }
                    }
                });
        // Items already in the recycle bin can only be deleted permanently, so permanentDelete is
        // forced true and the text is chosen by count.
        if (fileType.equalsIgnoreCase("recycler_bin")) {
            permanentDelete = true;
            builder.content(selectedFiles.size() == 1 ? context.getString(R.string.message_delete_1_recyclebin)
                    : context.getString(R.string.message_delete_n_recyclebin));
        } else {
            // Each toggle updates permanentDelete and swaps the dialog text; deleteDialog is
            // assigned below, before the user can touch the checkbox.
            builder.checkBoxPrompt(context.getString(R.string.lbl_permanently_delete), this.permanentDelete,
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            permanentDelete = isChecked;
                            deleteDialog.setContent(permanentDelete ? deleteMessage : recycleMessage);
                        }
                    });
            builder.content(this.permanentDelete ? this.deleteMessage : this.recycleMessage);
        }
        this.deleteDialog = builder.build();
        this.deleteDialog.setContent(this.permanentDelete ? this.deleteMessage : this.recycleMessage);
        this.deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.deleteDialog.show();
    }

    public void showEmptyRecycleBinDialog(final Context context, List<FileInfo> selectedFiles) {
        // fileList now refers to the caller's own list rather than a copy, so a later
        // fileList.clear() in another show method also empties the caller's list.
        this.fileList = selectedFiles;
        this.pendingAction = FileActionType.DELETE;
        // Emptying the bin is always permanent, so performPendingAction sends the list to
        // deleteFiles.
        this.permanentDelete = true;

        // This dialog is not stored, so there is no guard against showing it twice.
        new MaterialDialog.Builder(context)
                .negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.ok))
                .content(R.string.message_empty_recycle_bin)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        performPendingAction(context);
                    }
                }).show();
    }

    /**
     * Asks for an archive name, suggested from name without its extension, and stores pathSource
     * as the folder that will hold the archive.
     */
    public void showZipDialog(final Context context, List<FileInfo> selectedFiles, final String name,
                              final String pathSource) {
        if (zipDialog != null && zipDialog.isShowing()) {
            return;
        }

        if (context == null) {
            return;
        }

        this.context = context;

        this.pendingAction = null;
        zipSourcePath = "";
        fileList.clear();
        this.fileList.addAll(selectedFiles);
        // The source folder is kept in a field because zipPath is built from it only when the
        // button is clicked.
        zipSourcePath = pathSource;
        this.pendingAction = FileActionType.ZIP;
        this.zipDialog = new MaterialDialog.Builder(context).content(R.string.lbl_input_zip)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lbl_new_file_zip), FileNameUtils.removeExtension(name),
                        new MaterialDialog.InputCallback() {
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                            }
                        }).negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.lbl_compress)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Checks run in this order: an empty name, then isValidName with no "/",
                        // then SD card permission, then an existing archive. Only when all pass
                        // does the zip start, e.g. folder "/sdcard/Docs" and input "report" give
                        // "/sdcard/Docs/report.zip".
                        zipName = dialog.getInputEditText().getText().toString().trim();
                        if (zipName.isEmpty()) {
                            ToastUtils.show(context, context.getString(R.string.message_name_can_not_empty));
                            return;
                        } else if (FileOperations.isValidName(zipName) && !zipName.contains("/")) {
                            zipPath = zipSourcePath + "/" + zipName + ".zip";
                            // Permission is checked for the source items here and again in
                            // zipFiles.
                            if (hasExternalStorageFile(context, fileList)
                                    && !FileOperations.hasSdCardPermission(context)) {
                                mainController.requestSdCardPermission();
                                return;
                            } else if (new File(zipPath).exists()) {
                                ToastUtils.show(context, context.getString(R.string.txt_file_exist));
                                return;
                            } else {
                                performPendingAction(context);
                                return;
                            }
                        } else {
                            // The typed name is appended to the failure text, so the user can see
                            // which name was refused.
                            ToastUtils.show(context,
                                    context.getString(R.string.message_create_failed)
                                            + " " + zipName);
                            return;
                        }
                    }
                }).build();

        this.zipDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Selects the suggested name so typing replaces it; an empty suggestion selects
                // nothing.
                int length = FileNameUtils.removeExtension(name).length();
                if (length > 0) {
                    FileOperationDialogs.this.zipDialog.getInputEditText().setSelection(0, length);
                }
            }
        });
        this.zipDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.zipDialog.show();
    }

    /**
     * Asks for a new name for the file or folder at path; only changed, non-empty names of up to
     * 250 characters are passed on.
     */
    public void showRenameDialog(final Context context, final String path) {
        if (renameDialog != null && renameDialog.isShowing()) {
            return;
        }

        if (context == null) {
            return;
        }

        this.pendingAction = null;
        this.pendingAction = FileActionType.RENAME;
        // Stores path as renamePath. It also clears the other paths and sets fileType to null.
        setPendingAction(path, FileActionType.RENAME);

        final File fileToRename = new File(path);
        this.renameDialog = new MaterialDialog.Builder(context).content(R.string.lbl_input_new_name)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lbl_new_file_name), fileToRename.getName(),
                        new MaterialDialog.InputCallback() {
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                            }
                        }).negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.lbl_change)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The trimmed text is kept in renameName, which performPendingAction and
                        // applyRename read after this click.
                        renameName = dialog.getInputEditText().getText().toString().trim();

                        if (renameName.isEmpty()) {
                            ToastUtils.show(context, context.getString(R.string.message_name_can_not_empty));
                            return;
                        }
                        // Names longer than 250 characters are refused with a toast.
                        if (renameName.length() > 250) {
                            ToastUtils.show(context,
                                    context.getString(R.string.message_filename_too_long));
                            return;
                        }
                        // An unchanged name does nothing. Paths off the SD card go ahead; SD card
                        // paths need hasSdCardPermission to return true, or the permission is
                        // requested instead.
                        if (renameName.equals(fileToRename.getName())) {
                            return;
                        } else if (!FileOperations.isSdCardPath(context, path)
                                || FileOperations.hasSdCardPermission(context)) {
                            performPendingAction(context);
                        } else {
                            mainController.requestSdCardPermission();
                        }
                    }
                }).build();

        this.renameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // For files, only the part before the last dot is selected, e.g. "photo.jpg"
                // selects "photo". A name starting with its only dot, such as ".nomedia", gives
                // index 0 and nothing is selected, as does a folder.
                if (fileToRename.isFile()) {
                    int indexOfDot = fileToRename.getName().lastIndexOf(".");
                    if (indexOfDot > 0) {
                        FileOperationDialogs.this.renameDialog.getInputEditText().setSelection(0, indexOfDot);
                    }
                }
            }
        });

        this.renameDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.renameDialog.show();
    }

    /**
     * Asks for the name of a new text file in parentFolderPath, with ".txt" always added.
     * Confirming opens the text editor on that path rather than writing a file here.
     */
    public void showCreateFileDialog(final Context context, final String parentFolderPath) {
        if (createDialog != null && createDialog.isShowing()) {
            return;
        }

        if (context == null) {
            return;
        }

        this.pendingAction = null;
        this.pendingAction = FileActionType.CREATE_FILE;
        this.createDialog = new MaterialDialog.Builder(context)
                .content(R.string.lbl_create_new_file)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lbl_input_file_name), "", new MaterialDialog.InputCallback() {
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                }).negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.lbl_create)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // A missing input field is treated as an empty name.
                        String newName = dialog.getInputEditText() == null ? "" : dialog.getInputEditText().getText().toString().trim();
                        if (newName.isEmpty()) {
                            ToastUtils.show(context, context.getString(R.string.message_name_can_not_empty));
                        } else {
                            // Recorded at click time, so createFilePath holds the folder when
                            // performPendingAction builds the editor path.
                            setPendingAction(parentFolderPath, FileActionType.CREATE_FILE);
                            // ".txt" is added even if the user typed an extension, e.g. "notes.md"
                            // becomes "notes.md.txt".
                            newFileName = newName + ".txt";
                            File file = new File(parentFolderPath, newFileName);
                            // An existing file of that name stops the request with a toast instead
                            // of opening the editor.
                            if (file.exists()) {
                                ToastUtils.show(context, context.getString(R.string.txt_file_exist));
                            } else if (!FileOperations.isSdCardPath(context, parentFolderPath)
                                    || FileOperations.hasSdCardPermission(context)) {
                                performPendingAction(context);
                            } else {
                                mainController.requestSdCardPermission();
                            }
                        }
                    }
                }).build();
        this.createDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.createDialog.show();
    }

    /**
     * Confirms the extraction first and then opens showExtractDialog for the same archive path.
     */
    public void showExtractConfirmDialog(final Context context, final String path) {
        if (extractConfirmDialog != null && extractConfirmDialog.isShowing()) {
            return;
        }

        if (context == null) {
            return;
        }

        this.extractConfirmDialog = new MaterialDialog.Builder(context)
                .content(context.getString(R.string.btn_extract_file))
                .negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.btn_extract_file))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showExtractDialog(context, path);
                    }
                })
                .build();
        this.extractConfirmDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.extractConfirmDialog.show();
    }

    /**
     * Asks for the name of the folder to extract into. It sits next to the archive, and the
     * archive name without its extension is suggested.
     */
    public void showExtractDialog(final Context context, final String path) {
        if (extractDialog != null && extractDialog.isShowing()) {
            return;
        }
        if (context == null) {
            return;
        }

        this.pendingAction = null;
        this.pendingAction = FileActionType.EXTRACT;
        final File fileToExtract = new File(path);
        // Stores path as extractPath, which extractArchive reads after the click.
        setPendingAction(path, FileActionType.EXTRACT);
        this.extractDialog = new MaterialDialog.Builder(context)
                .content(R.string.input_file_extract)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lbl_new_file_extract),
                        FileNameUtils.removeExtension(fileToExtract.getName()), new MaterialDialog.InputCallback() {
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                            }
                        }).negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.btn_extract_file)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        extractName = dialog.getInputEditText().getText().toString().trim();
                        if (extractName.isEmpty()) {
                            ToastUtils.show(context, context.getString(R.string.message_name_can_not_empty));
                            return;
                        } else if (extractName.equals(fileToExtract.getName())) {
                            return;
                        } else if (!FileOperations.isSdCardPath(context, path)
                                || FileOperations.hasSdCardPermission(context)) {
                            performPendingAction(context);
                        } else {
                            mainController.requestSdCardPermission();
                        }
                    }
                }).build();
        this.extractDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.extractDialog.show();
    }

    /**
     * Asks for a folder name under parentPath. When the copy/move dialog is showing, the folder is
     * created at once and the browser reloads; otherwise the request goes through
     * performPendingAction.
     */
    public void showCreateFolderDialog(final Context context, final String parentPath) {
        if (createDialog != null && createDialog.isShowing()) {
            return;
        }

        if (context == null) {
            return;
        }

        this.pendingAction = null;
        // Recomputed on each call from whether the copy/move dialog is showing.
        copyMode = copyMoveDialog != null && copyMoveDialog.isShowing();
        if (this.copyMode) {
            // Keeping COPY while the copy/move dialog is open means its positive button still
            // copies or moves after the folder is made.
            this.pendingAction = FileActionType.COPY;
        } else {
            this.pendingAction = FileActionType.CREATE_FOLDER;
        }
        this.createDialog = new MaterialDialog.Builder(context).content(R.string.lbl_create_new_folder)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lbl_input_folder_name), "", new MaterialDialog.InputCallback() {
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                }).negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.lbl_create)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        newFolderName = dialog.getInputEditText().getText().toString().trim();
                        if (newFolderName.isEmpty()) {
                            ToastUtils.show(context, context.getString(R.string.message_name_can_not_empty));
                            return;
                        } else if (!FileOperations.isSdCardPath(context, parentPath)
                                || FileOperations.hasSdCardPermission(context)) {
                            // In copy mode the stored context from showCopyMoveDialog is used, and
                            // createFolder reloads the folder list to show the new folder.
                            if (copyMode) {
                                createFolder(FileOperationDialogs.this.context, parentPath, newFolderName);
                                return;
                            } else {
                                // Set only now, at click time, because setPendingAction resets
                                // targetPath and other paths that the copy/move dialog may still
                                // be using.
                                setPendingAction(parentPath, FileActionType.CREATE_FOLDER);
                                performPendingAction(context);
                                return;
                            }
                        }
                        // When permission is missing outside copy mode, folderCreatePath is still
                        // stored before asking, so pendingAction and the path describe the
                        // request; in copy mode nothing is stored.
                        if (!copyMode) {
                            setPendingAction(parentPath, FileActionType.CREATE_FOLDER);
                        }
                        mainController.requestSdCardPermission();
                    }
                }).build();
        this.createDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.createDialog.show();
    }

    /**
     * Creates the folder, shows the result message, and on success broadcasts
     * REFRESH_DATA_FRAGMENT and lists path again so the new folder appears in the copy/move
     * dialog.
     */
    public void createFolder(Context context, String path, String folderName) {
        ActionMessage createFolderActionMessage = FileOperations.createFolder(context, path, folderName);

        FileOperations.showToast(context, createFolderActionMessage.getMessage());
        if (createFolderActionMessage.isSuccess()) {
            context.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
            loadFolderList(path);
        }
    }

    /**
     * Runs the stored request. The checks are separate ifs, but pendingAction holds a single
     * value, so at most one branch runs; a null pendingAction does nothing.
     */
    public void performPendingAction(final Context context) {
        if (this.pendingAction != null) {
            if (this.pendingAction.equals(FileActionType.COPY)) {
                if (this.moveMode) {
                    moveFiles(context);
                } else {
                    copyFiles(context);
                }
            }
            // Here a true permanentDelete sends the list to deleteFiles, and false moves it into
            // the recycle bin.
            if (this.pendingAction.equals(FileActionType.DELETE)) {
                if (this.permanentDelete) {
                    deleteFiles(context);
                } else {
                    RecycleBinMover recycleMover = new RecycleBinMover(context);
                    recycleMover.moveToRecycleBin(this.fileList);
                }
            }
            // Uses folderCreatePath and newFolderName, both set by the create-folder click.
            if (this.pendingAction.equals(FileActionType.CREATE_FOLDER)) {
                ActionMessage createFolderActionMessage = FileOperations.createFolder(context, this.folderCreatePath,
                        this.newFolderName);
                FileOperations.showToast(context, createFolderActionMessage.getMessage());
                if (createFolderActionMessage.isSuccess()) {
                    context.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
                }
            }
            if (this.pendingAction.equals(FileActionType.CREATE_FILE)) {
                // Sets the "KEY_APP_IS_UNLOCKED" preference to true, then opens TextEditorActivity
                // with action ACTION_NEW_LOCAL_FILE and the new file path in PATH_TEXT.
                AppPreferences.put(context, "KEY_APP_IS_UNLOCKED", true);
                Intent i = new Intent(context, TextEditorActivity.class);
                i.setAction("ACTION_NEW_LOCAL_FILE");
                // Joins folder and name with one slash, e.g. "/sdcard/" or "/sdcard" with
                // "notes.txt" both give "/sdcard/notes.txt".
                i.putExtra("PATH_TEXT", this.createFilePath.endsWith("/") ? this.createFilePath + this.newFileName
                        : this.createFilePath + "/" + this.newFileName);
                // From an Activity the editor starts for a result with request code 1008; any
                // other context starts it without a result.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(i, 1008);
                } else {
                    context.startActivity(i);
                }
                // Cleared after use, since setPendingAction does not reset this field.
                this.createFilePath = "";
            }
            if (this.pendingAction.equals(FileActionType.ZIP)) {
                zipFiles(context);
            }
            if (this.pendingAction.equals(FileActionType.EXTRACT)) {
                extractArchive(context);
            }
            if (this.pendingAction.equals(FileActionType.RENAME)) {
                AppLogger.debug("action Rename");
                AppLogger.debug("mPathRename: " + this.renamePath);
                AppLogger.debug("newName: " + renameName);

                // Renames at once when the old name has no extension, the extension is unchanged
                // ignoring case, or the path is a directory, e.g. "a.txt" to "b.TXT". Otherwise,
                // as with "a.txt" to "a.md", the user must confirm first.
                File file = new File(this.renamePath);
                String oldExt = FileNameUtils.getExtension(this.renamePath);
                String newExt = FileNameUtils.getExtension(renameName);
                if (oldExt == null || oldExt.equalsIgnoreCase(newExt) || file.isDirectory()) {
                    applyRename(context);
                    return;
                }

                new AlertDialog.Builder(context)
                        .setMessage(R.string.message_change_extension)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                applyRename(context);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancelling drops the stored path, so no rename is left pending.
                                renamePath = "";
                            }
                        }).show();
            }
        }
    }

    /**
     * Renames renamePath to renameName. On success it sets the new file's modification time to
     * now, updates its bookmark record if there is one, and broadcasts a refresh 500 ms later;
     * renamePath is cleared in every case.
     */
    private void applyRename(final Context context) {
        String parentPath = new File(renamePath).getParent();
        ActionMessage renameActionMessage = FileOperations.renameFile(context, renameName, renamePath);
        FileOperations.showToast(context, renameActionMessage.getMessage());

        if (renameActionMessage.isSuccess()) {
            try {
                // The new path is the old parent plus the new name, e.g. "/sdcard/a.txt" renamed
                // to "b.txt" gives "/sdcard/b.txt".
                final String newPathRename = parentPath + "/" + renameName;
                new File(newPathRename).lastModified();
                Date newLastModified = new Date(System.currentTimeMillis());
                new File(newPathRename).setLastModified(newLastModified.getTime());
                FileInfo fileInfo = FileOperations.createFileInfo(new File(newPathRename), context);
                // The bookmark is found by the old path, since renamePath still holds it here, and
                // its record is updated with the new file's info.
                if (BaseApplication.getInstance().getController().isBookmarked(renamePath)) {
                    fileInfo.idFileMark = BaseApplication.getInstance().getController().getFileMarkId(renamePath);
                    BaseApplication.getInstance().getController().updateFileInfo(fileInfo);
                }
            } catch (Exception ex) {
                AppLogger.logError(ex);
            }

            // The refresh broadcast is sent 500 ms after the rename through a Handler on the
            // calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
                }
            }, 500);
        }
        renamePath = "";
    }

    /**
     * Extracts into a folder beside the archive, e.g. "/sdcard/Download/a.zip" with name "a" gives
     * target "/sdcard/Download/a", and hands the work to ActionWithFileService under
     * "FILE_EXTRACT".
     */
    private void extractArchive(Context context) {
        if (FileOperations.isSdCardPath(context, this.extractPath)
                && !FileOperations.hasSdCardPermission(context)) {
            this.mainController.requestSdCardPermission();
        } else {
            FileExtract fileExtract = new FileExtract();
            fileExtract.pathExtractSource = extractPath;
            File targetFolder = new File(extractPath).getParentFile();
            fileExtract.pathExtractTarget = targetFolder.getAbsolutePath() + "/" + this.extractName;
            Intent intent = new Intent(context, ActionWithFileService.class);
            intent.putExtra("FILE_EXTRACT", fileExtract);
            context.startService(intent);
        }
    }

    /**
     * Packs fileType, zipPath, the shared fileList and zipSourcePath into a FileZip and sends it
     * to ActionWithFileService under "FILE_ZIP", unless SD card permission must be requested
     * first.
     */
    public void zipFiles(Context context) {
        if (hasExternalStorageFile(context, this.fileList) && !FileOperations.hasSdCardPermission(context)) {
            this.mainController.requestSdCardPermission();
        } else {
            FileZip fileZip = new FileZip();
            fileZip.fileType = fileType;
            fileZip.pathZip = this.zipPath;
            fileZip.listFiles = this.fileList;
            fileZip.pathSource = this.zipSourcePath;
            Intent intent = new Intent(context, ActionWithFileService.class);
            intent.putExtra("FILE_ZIP", fileZip);
            context.startService(intent);
        }
    }

    /**
     * Starts a copy straight to pathTarget, with no dialog and no conflict check. Items that are
     * the target or hold it are dropped first, from a copy of the caller's list.
     */
    public void copyFilesTo(Context context, List<FileInfo> selectedFiles, String pathTarget, String fileType) {
        if (FileOperations.isSdCardPath(context, pathTarget) && !FileOperations.hasSdCardPermission(context)) {
            mainController.requestSdCardPermission();
        } else {
            FileCopyMove fileCopyMove = new FileCopyMove();
            fileCopyMove.fileType = fileType;
            fileCopyMove.to = pathTarget;
            fileCopyMove.isMoveFiles = false;
            // Also stores the destination in targetPath, which is the field filterOutSubpaths is
            // given below.
            targetPath = pathTarget;
            fileCopyMove.listFiles = filterOutSubpaths(new ArrayList<>(selectedFiles), targetPath);
            Intent intent = new Intent(context, ActionWithFileService.class);
            intent.putExtra("FILE_COPY", fileCopyMove);
            context.startService(intent);
        }
    }

    /**
     * Walks backwards so that removing an item does not shift the ones still to be checked. Drops
     * every item that is the target or a folder above it, e.g. target "/sdcard/A/B" removes
     * "/sdcard/A", while target "/sdcard/AB" keeps it. It edits and returns the list it is given.
     */
    private List<FileInfo> filterOutSubpaths(List<FileInfo> selectedFiles, String target) {
        for (int i = selectedFiles.size() - 1; i >= 0; i--) {
            if ((target + "/").startsWith(selectedFiles.get(i).getPath() + "/")) {
                selectedFiles.remove(i);
            }
        }
        return selectedFiles;
    }

    public void copyFiles(Context context) {
        // An SD card target with hasSdCardPermission returning false asks for the permission
        // instead of copying. A name clash in the target stops the copy with a toast.
        if (FileOperations.isSdCardPath(context, this.targetPath) && !FileOperations.hasSdCardPermission(context)) {
            this.mainController.requestSdCardPermission();
        } else if (checkNoConflict(context)) {
            FileCopyMove fileCopyMove = buildCopyMove();
            fileCopyMove.isMoveFiles = false;
            Intent intent = new Intent(context, ActionWithFileService.class);
            intent.putExtra("FILE_COPY", fileCopyMove);
            context.startService(intent);
        }
    }

    /**
     * Returns true when at least one item's path is on the SD card; the loop checks every item,
     * and an empty list gives false.
     */
    public boolean hasExternalStorageFile(Context context, List<FileInfo> files) {
        boolean found = false;
        for (int i = 0; i < files.size(); i++) {
            if (FileOperations.isSdCardPath(context, files.get(i).getPath())) {
                found = true;
            }
        }
        return found;
    }

    public void moveFiles(Context context) {
        // Goes ahead when neither the target nor any source lies on the SD card, or when
        // hasSdCardPermission returns true. Otherwise the permission is requested and nothing is
        // moved.
        if ((!FileOperations.isSdCardPath(context, this.targetPath) && !hasExternalStorageFile(context, this.fileList))
                || FileOperations.hasSdCardPermission(context)) {
            if (checkNoConflict(context)) {
                FileCopyMove fileCopyMove = buildCopyMove();
                fileCopyMove.isMoveFiles = true;
                Intent intent = new Intent(context, ActionWithFileService.class);
                intent.putExtra("FILE_COPY", fileCopyMove);
                context.startService(intent);
            }
        } else {
            this.mainController.requestSdCardPermission();
        }
    }

    /**
     * Fills the destination, type and shared fileList; the caller sets isMoveFiles.
     */
    private FileCopyMove buildCopyMove() {
        FileCopyMove fileCopyMove = new FileCopyMove();
        fileCopyMove.to = this.targetPath;
        fileCopyMove.fileType = fileType;
        fileCopyMove.listFiles = this.fileList;
        return fileCopyMove;
    }

    /**
     * True when any selected name already exists in targetPath, e.g. copying "a.jpg" into a folder
     * that holds "a.jpg"; the loop stops at the first match.
     */
    private boolean targetContainsConflict() {
        boolean exists = false;
        for (int i = 0; i < this.fileList.size(); i++) {
            if (new File(this.targetPath, this.fileList.get(i).getName()).exists()) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Shows the file-exists toast when there is a clash, and returns true only when none was
     * found.
     */
    private boolean checkNoConflict(Context context) {
        if (targetContainsConflict()) {
            ToastUtils.show(context, context.getString(R.string.txt_file_exist));
            return false;
        }
        return true;
    }

    /**
     * The permission check uses deletePath, which setPendingAction fills for DELETE. The request
     * carries fileType and the shared fileList under "FILE_DELETE".
     */
    public void deleteFiles(Context context) {
        if (FileOperations.isSdCardPath(context, this.deletePath) && !FileOperations.hasSdCardPermission(context)) {
            this.mainController.requestSdCardPermission();
        } else {
            FileDelete fileDelete = new FileDelete();
            fileDelete.fileType = fileType;
            fileDelete.listFileInfo = this.fileList;
            Intent intent = new Intent(context, ActionWithFileService.class);
            intent.putExtra("FILE_DELETE", fileDelete);
            context.startService(intent);
        }
    }

    /**
     * Clears the per-action paths and fileType, then stores sourcePath in the field that belongs
     * to the action: folderCreatePath, createFilePath, renamePath, deletePath or extractPath. COPY
     * and ZIP store nothing, and a null action only clears.
     */
    public void setPendingAction(String sourcePath, FileActionType action) {
        this.folderCreatePath = "";
        this.targetPath = "";
        this.deletePath = "";
        this.renamePath = "";
        this.extractPath = "";
        this.fileType = null;
        if (action != null) {
            if (action == FileActionType.CREATE_FOLDER) {
                this.folderCreatePath = sourcePath;
            }
            if (action == FileActionType.CREATE_FILE) {
                this.createFilePath = sourcePath;
            }
            if (action == FileActionType.RENAME) {
                this.renamePath = sourcePath;
            }
            if (action == FileActionType.DELETE) {
                this.deletePath = sourcePath;
            }
            if (action == FileActionType.COPY) {
            }
            if (action == FileActionType.ZIP) {
            }
            if (action == FileActionType.EXTRACT) {
                this.extractPath = sourcePath;
            }
        }
    }

    /**
     * Compresses the image with Compressor, resizes it with AppUtils.resizeBitmap to the screen's
     * height and width, then sets offset steps 1 by 1, the suggested size and the bitmap. It
     * returns true only if every step succeeds; any exception is logged and false is returned.
     */
    public static boolean setAsWallpaper(Activity context, FileInfo fileInfo) {
        boolean result = false;
        File file = new File(fileInfo.getPath());

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            Compressor compressor = new Compressor(context);
            Bitmap bitmap = compressor.compressToBitmap(file);
            bitmap = AppUtils.resizeBitmap(bitmap, height, width);
            wallpaperManager.setWallpaperOffsetSteps(1, 1);
            wallpaperManager.suggestDesiredDimensions(width, height);
            wallpaperManager.setBitmap(bitmap);
            result = true;
        } catch (IOException e) {
            AppLogger.logError(e);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
        return result;
    }

    /**
     * Hands the file to AppUtils.openFile with the flag set to true.
     */
    public void openFile(Context context, String filePath) {
        AppUtils.openFile(new File(filePath), context, true);
    }
}
