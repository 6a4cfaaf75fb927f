/*
 * Browses one cloud account's folders inside the hosting activity. It shows a breadcrumb bar and a
 * file grid or list, supports selection with an action mode, and offers dialogs for creating,
 * renaming, deleting, uploading, copying and moving. Opening a folder pushes it on pathStack, and
 * the breadcrumb adapter shows that same stack, so the back button, the root button and breadcrumb
 * taps all pop it and reopen the new top or the root. Provider listings arrive through the listing
 * callbacks and are stored in a cache chosen by cloud type, and changes to folders drop the
 * affected entries before transferItems runs. Finished downloads reach onDownloaded, which opens
 * or shares the local copy according to the action string given to downloadFile.
 */
package com.obralix.filemanager.activities.cloud.browser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.box.androidsdk.content.models.BoxItem;
import com.dropbox.core.v2.files.Metadata;
import com.easy.filemanager.fileexplorer.R;
import com.google.api.services.drive.model.File;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.obralix.filemanager.activities.base.BaseActivity;
import com.obralix.filemanager.activities.cloud.CloudActionListener;
import com.obralix.filemanager.activities.cloud.CloudController;
import com.obralix.filemanager.activities.cloud.DetailsCloudActivity;
import com.obralix.filemanager.activities.cloud.adapter.CloudFileAdapter;
import com.obralix.filemanager.activities.cloud.adapter.CloudPathAdapter;
import com.obralix.filemanager.activities.cloud.adapter.CloudFileAdapter.CloudSelectionListener;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.adapter.FileAdapter;
import com.obralix.filemanager.controller.CloudDownloadManager;
import com.obralix.filemanager.controller.FileActionMenu;
import com.obralix.filemanager.controller.SelectionListener;
import com.obralix.filemanager.controller.models.CloudFileDownload;
import com.obralix.filemanager.controller.models.FileCloudInfo;
import com.obralix.filemanager.e.cache.Cache;
import com.obralix.filemanager.e.cache.CacheManager;
import com.obralix.filemanager.controller.fileoperation.FileOperations;
import com.obralix.filemanager.utils.StorageUtils;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.filemanager.listener.PositionListener;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.models.onedrive.FileOneDrive;
import com.obralix.filemanager.viewer.texteditor.TextEditorActivity;
import com.utils.AppPreferences;
import com.utils.ToastUtils;
import com.utility.files.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * Shared browser for one cloud provider. pathStack holds the opened folders from the first level
 * to the current one and drives the breadcrumb list. Subclasses supply the provider type, root id,
 * folder loading and the root listing.
 */
public abstract class CloudBrowserFragment extends Fragment implements CloudController, SelectionListener, PositionListener {
    /**
     * Request code for the file picker started in pickUploadFile; onActivityResult matches it,
     * while 1008 is the code used for a new text file from openNewTextFile.
     */
    private final int REQUEST_CODE_UPLOAD = 1009;

    /**
     * Non-null only while the selection action bar is shown; onDestroyActionMode sets it back to
     * null, so the next selection starts a new one.
     */
    ActionMode actionMode;
    FileActionMenu popupMenuController;

    RecyclerView folderList;
    ImageView homeButton;
    ImageView backButton;
    ImageView rootButton;

    /**
     * Set in onCreate only when the context is a DetailsCloudActivity, otherwise it stays null;
     * showCreateDialog builds its dialog on it.
     */
    public DetailsCloudActivity activity;
    FileAdapter fileAdapter;
    View emptyView;

    CloudPathAdapter pathAdapter;
    /**
     * Opened folders, with the first level at index 0 and the current folder on top; pathAdapter
     * is built on this same stack, so each change is followed by notifyDataSetChanged.
     */
    Stack<FileCloudInfo> pathStack;

    /**
     * -1 is never a stack index, so popToLevel uses it to tell the root apart from any breadcrumb
     * entry.
     */
    private int rootLevel = -1; // chỉ ra level lùi lại về root

    /**
     * Listing cache for this fragment's cloud type, fetched in onCreate through getCloudType(), so
     * that method is called before any view exists.
     */
    Cache cache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Compares the context's class name as text; a context of any other class leaves activity
        // null.
        if (getContext().getClass().toString().contains("DetailsCloudActivity"))
            activity = (DetailsCloudActivity) getContext();
        cache = CacheManager.getCache(getCloudType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cloud_browser, container, false);
        initViews(v);
        return v;
    }

    /**
     * Wires the header buttons, the breadcrumb bar and the file list, registers this fragment with
     * the download manager, and lists the root as the last step, once pathStack, both adapters and
     * emptyView are set.
     */
    protected void initViews(View v) {
        homeButton = (ImageView) v.findViewById(R.id.button_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).goHome();
            }
        });

        folderList = (RecyclerView) v.findViewById(R.id.list_folder);
        backButton = (ImageView) v.findViewById(R.id.button_back_parent);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        rootButton = (ImageView) v.findViewById(R.id.button_root);
        // Cloud types other than these four keep the icon the layout gives the button.
        switch (getCloudType()) {
            case "GOOGLE_DRIVE":
                rootButton.setImageResource(R.drawable.ic_google);
                break;

            case "ONE_DRIVE":
                rootButton.setImageResource(R.drawable.ic_onedrive);
                break;

            case "DROPBOX":
                rootButton.setImageResource(R.drawable.ic_dropbox);
                break;

            case "BOX":
                rootButton.setImageResource(R.drawable.ic_box);
                break;
        }
        rootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any selection is ended before the listing changes, and rootLevel sends
                // popToLevel into its clear-and-list-root branch.
                exitSelectionMode();
                popToLevel(rootLevel);
            }
        });

        // Created here rather than in onCreate, so each new view starts with an empty path and the
        // root listing.
        pathStack = new Stack<>();
        // The which of a breadcrumb tap goes to popToLevel as a stack index: a which of 0 leaves
        // only the first folder on the stack and reopens it.
        pathAdapter = new CloudPathAdapter(pathStack, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitSelectionMode();
                popToLevel(which);
            }
        });

        folderList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        folderList.setAdapter(pathAdapter);

        popupMenuController = new FileActionMenu(getActivity(), this);

        emptyView = v.findViewById(R.id.text_empty);
        fileAdapter = new CloudFileAdapter(getActivity(), new ArrayList<FileInfo>(), this, actionModeListener);
        RecyclerView fileList = (RecyclerView) v.findViewById(R.id.list_file);
        // Three columns in grid mode; the adapter is given the same mode so its item layout
        // matches the layout manager.
        fileList.setLayoutManager(isGridView() ? new GridLayoutManager(getActivity(), 3) : new LinearLayoutManager(getActivity()));
        fileList.setAdapter(fileAdapter.setGridMode(isGridView()));
        v.findViewById(R.id.button_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateDialog();
            }
        });
        // The download manager reports finished downloads to onDownloaded; onDestroy sets its
        // listener back to null.
        CloudDownloadManager.getInstance().setListener(this);
        openRoot();
    }

    /**
     * Level is a zero-based index into pathStack, and rootLevel (-1) means "above the first
     * folder". For the root it clears the whole stack and lists the root. Otherwise it pops
     * until level + 1 entries remain: with 4 entries and level 1, two are popped and entry 1 is
     * reopened.
     */
    private void popToLevel(int level) {
        if (level == rootLevel) {
            pathStack.clear();
            pathAdapter.notifyDataSetChanged();
            openRoot();
        } else {
            while (pathStack.size() > level + 1) {
                pathStack.pop();
            }
            pathAdapter.notifyDataSetChanged();
            openFolder(pathStack.lastElement());
        }
    }

    /**
     * Always returns false after going one level up or finishing the activity.
     */
    public boolean handleBack() {
        popFolder();
        return false;
    }

    /**
     * Pops one breadcrumb and reopens the new top. An emptied stack lists the root. Going
     * back with an already empty stack finishes the host activity.
     */
    public void popFolder() {
        if (pathStack.size() > 0) {
            pathStack.pop();
            pathAdapter.notifyDataSetChanged();
            if (pathStack.size() > 0)
                openFolder(pathStack.lastElement());
            else {
                openRoot();
            }
        } else {
            getActivity().finish();
        }
    }

    /**
     * push folder to current stack
     */
    public void pushFolder(FileCloudInfo folder) {
        // Scrolls the breadcrumb bar to the newest entry, which is the last position.
        pathStack.push(folder);
        pathAdapter.notifyDataSetChanged();
        folderList.scrollToPosition(pathStack.size() - 1);
    }

    /**
     * Reads the saved grid preference, defaulting to true; with no context it returns false, and
     * if the read throws it falls back to true.
     */
    public boolean isGridView() {
        try {
            return getContext() != null && AppPreferences.get(getContext(), "KEY_GRID_MODE", true);
        } catch (Exception e) {
            return true;
        }
    }


    protected void showCreateDialog() {
        new AlertDialog.Builder(activity).setTitle(R.string.title_create_file_folder)
                .setItems(com.facebook.R.bool.abc_config_actionMenuItemAllCaps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which 0, 1 and 2 choose folder creation, text file creation and upload,
                        // in that order.
                        switch (which) {
                            case 0:
                                showCreateFolderDialog();
                                break;

                            case 1:
                                showCreateFileDialog();
                                break;

                            case 2:
                                uploadToCurrentFolder();
                                break;
                        }

                    }
                }).show();
    }

    @Override
    public void onPositionClick(View v, int position) {
        FileInfo file = fileAdapter.getItem(position);
        // Only cloud items are acted on; null entries or plain FileInfo entries are ignored.
        if(file == null || !(file instanceof FileCloudInfo))
            return;

        switch (v.getId()) {
            case R.id.item_more_option:
                // The more-options button opens the action menu for this one file alone; a tap
                // anywhere else on the item opens it.
                popupMenuController.show(v, null, Arrays.asList(file));
                break;

            default:
                openItem(file);
                break;
        }
    }

    /**
     * Checks the network first, then uploads into the open folder, or, when pathStack is empty,
     * into a folder built from getRootId() with path "root", the same shape rootFolder() returns.
     */
    public void uploadToCurrentFolder() {
        if (!AppUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), getContext().getString(R.string.txt_network_not_found));
            return;
        }

        if(pathStack.empty()) {
            FileCloudInfo rootFolder = new FileCloudInfo();
            rootFolder.id = getRootId();
            rootFolder.setPath("root");
            pickUploadFile(rootFolder);
        } else
            pickUploadFile(pathStack.lastElement());
    }

    public void showCreateFolderDialog() {
        if (!AppUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), getContext().getString(R.string.txt_network_not_found));
            return;
        }

        new MaterialDialog.Builder(getActivity()).content(R.string.lbl_create_new_folder).inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(getString(R.string.lbl_input_folder_name), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                }).negativeText(getString(R.string.cancel)).positiveText(getString(R.string.lbl_create))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog folderDialog, DialogAction w) {
                        // Input is trimmed before any check, so "  Docs " is created as "Docs".
                        String name = folderDialog.getInputEditText().getText().toString().trim();
                        if (name.isEmpty()) {
                            ToastUtils.show(getActivity(), getString(R.string.message_name_can_not_empty));
                            return;
                        }

                        // The name must pass FileOperations.isValidName and match no folder in the
                        // current listing, compared without case: with "photos" already listed,
                        // "Photos" is refused with the folder-exists message.
                        if (!FileOperations.isValidName(name) || folderExists(name)) {
                            if(folderExists(name))
                                ToastUtils.show(getActivity(), getString(R.string.txt_folder_exist));
                            else ToastUtils.show(getActivity(), getString(R.string.message_create_failed) + " " + name);
                            return;
                        }

                        createFolder(name);
                    }
                }).show();
    }

    /**
     * Scans only the items the adapter currently holds, and returns false when the adapter or its
     * list is null.
     */
    private boolean folderExists(String name) {
        if (fileAdapter == null || fileAdapter.getItems() == null)
            return false;

        for (FileInfo info : fileAdapter.getItems()) {
            if (info.isDirectory && info.getName().equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    /**
     * Same scan as folderExists but over files only, so a file and a folder may share a name.
     */
    private boolean fileExists(String name) {
        if (fileAdapter == null || fileAdapter.getItems() == null)
            return false;

        for (FileInfo info : fileAdapter.getItems()) {
            if (!info.isDirectory && info.getName().equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    public void showCreateFileDialog() {
        if (!AppUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), getContext().getString(R.string.txt_network_not_found));
            return;
        }

        MaterialDialog createDialog = new MaterialDialog.Builder(getActivity()).content(R.string.lbl_create_new_file).inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(getString(R.string.lbl_input_file_name), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                }).negativeText(getString(R.string.cancel)).positiveText(getString(R.string.lbl_create))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog folderDialog, DialogAction which) {
                        boolean isFileExists = false;
                        String name = folderDialog.getInputEditText().getText().toString().trim();
                        if (name.isEmpty()) {
                            ToastUtils.show(getActivity(), getString(R.string.message_name_can_not_empty));
                            return;
                        }
                        // The limit applies before ".txt" is added, so the final name can reach
                        // 254 characters.
                        if (name.length() > 250) {
                            ToastUtils.show(getActivity(), getString(R.string.message_filename_too_long));
                            return;
                        }
                        String fileName = name + ".txt";
                        // Exact, case-sensitive match on the full name with extension: input
                        // "notes" is checked as "notes.txt".
                        for (int i = 0; i < fileAdapter.getItemCount(); i++) {
                            FileInfo file = fileAdapter.getItem(i);
                            if (!file.isDirectory && file.getName().equals(fileName)) {
                                isFileExists = true;
                                break;
                            }
                        }

                        if (isFileExists) {
                            ToastUtils.show(getActivity(), getString(R.string.txt_file_exist));
                            return;
                        }

                        // fileExists repeats the match without case, so "notes" is also refused
                        // when "Notes.TXT" is listed, although the loop above let it through.
                        if (!FileOperations.isValidName(name) || fileExists(fileName)) {
                            if(fileExists(fileName))
                                ToastUtils.show(getActivity(), getString(R.string.txt_file_exist));
                            else ToastUtils.show(getActivity(), getString(R.string.message_create_failed) + " " + name);
                            return;
                        }

                        // Nothing is created here; the editor opens for a new file in the current
                        // folder, or in the root when none is open.
                        openNewTextFile(currentFolder().id, fileName);
                    }
                }).build();

        Window window = createDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        createDialog.show();
    }

    public void showRenameDialog(final FileInfo info) {
        // The dialog starts filled with the item's current name.
        String name = info.getName();
        final MaterialDialog renameDialog = new MaterialDialog.Builder(getActivity()).content(R.string.popup_rename).inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(getString(R.string.lbl_input_file_name), name, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog folderDialog, CharSequence input) {
                    }
                }).negativeText(getString(R.string.cancel)).positiveText(getString(R.string.popup_rename))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog folderDialog, DialogAction action) {
                        String name = folderDialog.getInputEditText().getText().toString().trim();
                        if (name.isEmpty()) {
                            ToastUtils.show(getActivity(), getString(R.string.message_name_can_not_empty));
                            return;
                        }
                        if (name.length() > 250) {
                            ToastUtils.show(getActivity(), getString(R.string.message_filename_too_long));
                            return;
                        }

                        // renameItem gets the trimmed name; only emptiness and length are checked
                        // here, with no validity or duplicate test.
                        renameItem(info, name);
                    }
                }).build();

        renameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (!info.isDirectory) { // đổi tên riêng phần name ko bao gồm phần mở rộng của file
                    // For "report.pdf" the last dot is at 6, so "report" is selected; a name whose
                    // only dot is first, like ".env", gives 0 and nothing is selected.
                    int extEnd = info.getName().lastIndexOf(".");
                    if (extEnd > 0)
                        renameDialog.getInputEditText().setSelection(0, extEnd);
                }
            }
        });
        Window window = renameDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        renameDialog.show();
    }

    /**
     * Folder chosen in pickUploadFile, held while the file picker is open and read when its result
     * arrives.
     */
    private FileCloudInfo pendingFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns the chosen paths in the "paths" extra; pendingFile is cleared whether
        // the pick succeeded or was cancelled.
        if (requestCode == REQUEST_CODE_UPLOAD) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> list = data.getStringArrayListExtra("paths");
                uploadFilesTo(pendingFile, list);
            }
            pendingFile = null;
        } else if (requestCode == 1008 && resultCode == Activity.RESULT_OK) {
            refreshList(true);
        }
    }

    /**
     * Drops the cached entry stored under the target folder's id; the files list is not read here.
     */
    public void uploadFilesTo(FileInfo file, List<String> files) {
        String fileId = ((FileCloudInfo) file).id;
        cache.remove(fileId);
    }

    /**
     * Called before a move, so the folder the items leave is not served from the cache next time.
     */
    public void clearSourceCache(List<FileInfo> list, FileInfo folder) {
        String fileId = ((FileCloudInfo) folder).id;
        cache.remove(fileId);
    }

    /**
     * Drops the destination folder's entry and the root's entry as well.
     */
    public void clearTargetCache(List<FileInfo> list, FileInfo folder) {
        String fileId = ((FileCloudInfo) folder).id;
        cache.remove(fileId);
        cache.remove(getRootId());
    }

    /**
     * Each listing callback finishes any open action mode, then caches the items under the listed
     * path only when error is false; a failed listing leaves the cache as it was.
     */
    @Override
    public void onDropboxListed(String path, boolean error, List<Metadata> items) {
        if (actionMode != null)
            actionMode.finish();
        if (!error)
            cache.put(path, items);
    }

    @Override
    public void onBoxListed(String path, boolean error, List<BoxItem> items) {
        if (actionMode != null)
            actionMode.finish();
        if (!error)
            cache.put(path, items);
    }

    @Override
    public void onDriveListed(String path, boolean error, List<File> items) {
        if (actionMode != null)
            actionMode.finish();
        if (!error)
            cache.put(path, items);
    }

    @Override
    public void onOneDriveListed(String path, String folderName, boolean error, List<FileOneDrive> items) {
        if (actionMode != null)
            actionMode.finish();
        if (!error)
            cache.put(path, items);
    }

    /**
     * onLoadStart and onLoadEnd do nothing here.
     */
    public void onLoadStart() {
    }

    public void onLoadEnd() {
    }

    /**
     * Ends the action mode only when the caller reports scrolled as true.
     */
    @Override
    public void onModeExit(boolean scrolled) {
        if (scrolled && actionMode != null)
            actionMode.finish();
    }

    public void onRestoreState(Bundle bundle) {

    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * openItem calls this after pushing the folder, and popToLevel and popFolder call it after
     * popping, so pathStack's top already matches the folder given.
     */
    protected abstract void openFolder(FileCloudInfo fileCloudInfo);

    /**
     * Compared with "GOOGLE_DRIVE", "ONE_DRIVE", "DROPBOX" and "BOX" to pick the root icon; it
     * also chooses the cache and is sent to the text editor as CLOUD_TYPE.
     */
    abstract String getCloudType();

    /**
     * Creates the folder of this name (the create-folder dialog's input) in currentFolder().
     */
    abstract void createFolder(String name);

    abstract String getRootId();

    /**
     * With no folder open (empty pathStack): lists the root, getRootId().
     */
    protected abstract void openRoot();

    abstract void renameItem(FileInfo file, String newName);

    abstract void deleteFiles(List<FileInfo> files);

    /**
     * Downloads the file into the cloud's local folder, then does the action (onDownloaded).
     */
    abstract void downloadFile(FileCloudInfo file, String action);

    @Override
    public void openItem(FileInfo file) {
        // Folders are pushed first, so currentFolder() already returns them while openFolder runs;
        // files are downloaded with "ACTION_OPEN", which onDownloaded reads back.
        if (file.isDirectory) {
            pushFolder((FileCloudInfo) file);
            openFolder((FileCloudInfo) file);
        } else downloadFile((FileCloudInfo) file, "ACTION_OPEN");
    }

    @Override
    public void onShare(FileInfo file) {
        // "ACTION_SHARE" makes onDownloaded share the local copy instead of opening it.
        downloadFile((FileCloudInfo) file, "ACTION_SHARE");
    }

    /**
     * Copies (move false) or moves the items into the folder.
     */
    abstract void transferItems(FileCloudInfo folder, List<FileInfo> files, boolean move);

    /**
     * Shows a listing or search result in the file list.
     */
    protected void showFiles(List<FileInfo> files) {
        fileAdapter.setItems(files);
        // The empty text shows only when the list has no entries.
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The open folder, or the root when none is open.
     */
    FileCloudInfo currentFolder() {
        // rootFolder() builds a new object on each call, so callers never share one root instance.
        return pathStack.empty() ? rootFolder() : pathStack.lastElement();
    }

    FileCloudInfo rootFolder() {
        FileCloudInfo rootFolder = new FileCloudInfo();
        rootFolder.id = getRootId();
        rootFolder.setPath("root");
        return rootFolder;
    }

    /**
     * The provider's items the files keep (FileCloudInfo.item).
     */
    @SuppressWarnings("unchecked")
    static <T> List<T> items(List<FileInfo> files) {
        // The cast to T is unchecked, so a wrong element type fails only where the caller reads
        // the list; an entry that is not a FileCloudInfo throws ClassCastException here.
        List<T> items = new ArrayList<>();
        for (FileInfo file : files)
            items.add((T) ((FileCloudInfo) file).item);
        return items;
    }

    /**
     * Ids come out in the same order as the files.
     */
    static List<String> ids(List<FileInfo> files) {
        List<String> ids = new ArrayList<>();
        for (FileInfo file : files)
            ids.add(((FileCloudInfo) file).id);
        return ids;
    }

    /**
     * A search or folder lookup whose failure shows its message.
     */
    abstract class ItemsListener implements CloudActionListener {
        @Override
        public void onActionError(String message) {
            ToastUtils.show(getContext(), message);
        }
    }

    /**
     * Searching clouds call setHasOptionsMenu(true) and override this.
     */
    void search(String keyword) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A submitted query is trimmed before search; typing alone starts nothing because
        // onQueryTextChange returns false, and collapsing the field reloads the listing through
        // refreshList(false).
        inflater.inflate(R.menu.menu_cloud_search, menu);
        MenuItem item = menu.findItem(R.id.menu_cloud_search);
        ((SearchView) item.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query.trim());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                refreshList(false);
                return true;
            }
        });
    }

    @Override
    public void onCopy(List<FileInfo> files) {
        // Copy and move share pickFolder; only the move flag differs.
        pickFolder(rootFolder(), files, false);
    }

    @Override
    public void onMove(List<FileInfo> files) {
        pickFolder(rootFolder(), files, true);
    }

    /**
     * The user opens the target folder, then pastes there. Clouds that list folders override
     * this with their folder picker (showFolderPicker), which starts at the root.
     */
    void pickFolder(FileCloudInfo root, final List<FileInfo> files, final boolean move) {
        // The source is fixed when the choice is made, but the target is whichever folder is open
        // when Paste is tapped, so the user browses to it while the indefinite bar stays shown.
        final FileCloudInfo source = currentFolder();
        Snackbar.make(getView(), move ? R.string.lbl_move_to : R.string.lbl_copy_to, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.lbl_paste, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paste(source, currentFolder(), files, move);
                    }
                }).show();
    }

    /**
     * The subfolders of folder: a tap opens one (pickFolder), Paste puts the items into folder.
     */
    void showFolderPicker(final FileCloudInfo folder, final List<FileInfo> folders, final List<FileInfo> files, final boolean move) {
        // names keeps the order of folders, so the dialog's which picks the matching folder.
        String[] names = new String[folders.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = folders.get(i).getName();
        // As in pickFolder, the source is the folder open when the picker is shown, while Paste
        // targets this dialog's folder.
        final FileCloudInfo source = currentFolder();
        new AlertDialog.Builder(getActivity()).setTitle(getString(move ? R.string.lbl_move_to : R.string.lbl_copy_to) + " " + folder.getPath())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pickFolder((FileCloudInfo) folders.get(which), files, move);
                    }
                }).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.lbl_paste, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        paste(source, folder, files, move);
                    }
                }).show();
    }

    /**
     * Caches are dropped before transferItems runs: the source only on a move, since a copy leaves
     * that folder unchanged, and the target always.
     */
    private void paste(FileCloudInfo source, FileCloudInfo target, List<FileInfo> files, boolean move) {
        if (move)
            clearSourceCache(files, source);
        clearTargetCache(files, target);
        transferItems(target, files, move);
    }

    @Override
    public void onDownloaded(CloudFileDownload file) {
        // The action string set by openItem or onShare chooses what happens; any other value does
        // nothing.
        if ("ACTION_OPEN".equals(file.action_when_done))
            openLocalFile(file.file_id, new java.io.File(file.local_path));
        else if ("ACTION_SHARE".equals(file.action_when_done))
            AppUtils.shareFiles(getContext(), new ArrayList<>(Arrays.asList(file.local_path)));
    }

    /**
     * Clearing the listener stops the download manager from calling back into this fragment after
     * it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudDownloadManager.getInstance().setListener(null);
    }

    protected CloudSelectionListener actionModeListener = new CloudSelectionListener() {
        // The action mode starts on the first selection while none is active, one item or all
        // items at once. Dropping to zero selections finishes it.
        @Override
        public void onSelectionChanged(int selectedItemCount, boolean isAllSelected) {
            // select first selectItem to show action bar
            if (selectedItemCount > 0 && actionMode == null)
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
            // deselect all item to hide action bar
            else if (selectedItemCount == 0 && actionMode != null)
                actionMode.finish();

            // After a drop to zero the mode has been finished, so no title is set.
            if (selectedItemCount < 1) {
                return;
            }

            // The title reads "1 item", or a count such as "3 items".
            if (selectedItemCount == 1)
                actionMode.setTitle("1 " + getString(R.string.lbl_item));
            else actionMode.setTitle(selectedItemCount + " " + getString(R.string.lbl_items));
        }
    };

    private android.support.v7.view.ActionMode.Callback actionModeCallback = new android.support.v7.view.ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            final MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(com.facebook.R.style.Base_Animation_AppCompat_DropDownUp, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
            // Unknown item ids return false, so other handlers may take them.
            boolean handled = true;
            switch (item.getItemId()) {
                case R.id.delete_selected:
                    // Both actions act on the adapter's current selection.
                    confirmDelete(fileAdapter.getSelectedItems());
                    break;

                case R.id.more_selected:
                    popupMenuController.show(getActivity().findViewById(R.id.more_selected), null, fileAdapter.getSelectedItems());
                    break;

                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
            // Finishing the mode by any route clears the selection and nulls actionMode, so the
            // next selection starts a fresh mode.
            fileAdapter.clearSelection();
            actionMode = null;
        }
    };

    /**
     * Uses request code 1008: a saved new file reloads the folder.
     */
    public final void openNewTextFile(String parentFileId, String fileName) {
        // Passes the cloud type, parent id and file name to the editor; launching with result code
        // 1008 lets onActivityResult refresh the listing.
        Intent i = new Intent(getActivity(), TextEditorActivity.class);
        i.setAction("ACTION_NEW_CLOUD_FILE");
        i.putExtra("CLOUD_TYPE", getCloudType());
        i.putExtra("CLOUD_PARENT_PATH_ID", parentFileId);
        i.putExtra("CLOUD_FILE_NAME", fileName);
        ((BaseActivity) getActivity()).launchActivityForResult(this, i, 1008);
    }

    /**
     * Editable .txt files go to the cloud text editor, files the main screen should handle go to
     * MainActivity with their folder, and anything else opens through AppUtils as a one-item list
     * at index 0.
     */
    void openLocalFile(final String fileId, java.io.File localFile) {
        String filename = localFile.getName();
        if (Utils.isEditFile(filename) && filename.endsWith(".txt")) {
            editTextFile(fileId, localFile);
            return;
        }

        if (AppUtils.shouldOpenInMain(localFile.getName())) {
            Intent newIntent = new Intent(getActivity(), MainActivity.class);
            newIntent.setAction("ACTION_OPEN_FILE");
            newIntent.putExtra("KEY_PATH_FILE", localFile.getParent());
            ((BaseActivity) getActivity()).launchActivity(newIntent);

        } else AppUtils.openFile(getContext(), "file",
                Arrays.asList(new FileInfo(localFile.getPath(), localFile.getName())), 0, false);
    }

    /**
     * The parent id comes from currentFolder() at call time, so it is the folder open at that
     * moment.
     */
    public final void editTextFile(String fileId, java.io.File file) {
        Intent i = new Intent(getActivity(), TextEditorActivity.class);
        i.setAction("ACTION_EDIT_CLOUD_FILE");
        i.putExtra("CLOUD_TYPE", getCloudType());
        i.putExtra("CLOUD_PATH_ID", fileId);
        i.putExtra("CLOUD_PARENT_PATH_ID", currentFolder().id);
        i.putExtra("CLOUD_FILE_NAME", file.getName());
        i.putExtra("PATH_TEXT", file.getPath());
        ((BaseActivity) getActivity()).launchActivity(i);
    }

    public boolean localFileExists(String fileName) {
        // Looks only in the cloud cache directory, by file name alone.
        java.io.File localFile = new java.io.File(StorageUtils.getCloudCacheDir(getActivity()), fileName);
        return localFile.exists();
    }

    @Override
    public void onRenameRequested(FileInfo file) {
        // The network is checked before the dialog shows, since showRenameDialog does not check
        // it.
        if (!AppUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), getContext().getString(R.string.txt_network_not_found));
            return;
        }

        showRenameDialog(file);
    }

    @Override
    public void pickUploadFile(FileInfo folder) {
        if (!AppUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), getContext().getString(R.string.txt_network_not_found));
            return;
        }

        // pendingFile must be set before the picker starts, since onActivityResult passes it to
        // uploadFilesTo.
        pendingFile = (FileCloudInfo) folder;
        AppPreferences.put(getContext(), "KEY_APP_IS_UNLOCKED", true);
        new LFilePicker().withSupportFragment(this)
                .withAddText(getString(R.string.button_pick))
                .withTitle(getResources().getString(com.facebook.R.drawable.abc_seekbar_tick_mark_material)).withRequestCode(REQUEST_CODE_UPLOAD).start();
    }

    @Override
    public void confirmDelete(final List<FileInfo> files) {
        if (!AppUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), getContext().getString(R.string.txt_network_not_found));
            return;
        }

        // One file and several files get different confirmation texts, and nothing is deleted
        // until OK is pressed.
        String message;
        if (files.size() == 1) {
            message = getString(R.string.txt_confirm_delete_file);
        } else message = getString(R.string.txt_confirm_delete_mutil_file);

        new AlertDialog.Builder(getActivity()).setMessage(message).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFiles(files);
                    }
                }).show();
    }

    @Override
    public void exitSelectionMode() {
        // The adapter's selection is cleared even when no action mode is open; the null check
        // covers a call before the adapter exists.
        if (actionMode != null)
            actionMode.finish();
        if (fileAdapter != null)
            fileAdapter.clearSelection();
    }
}
