/*
 * Shows the contents of the folder or category held by a FileBrowser in a RecyclerView, as a list
 * or a grid chosen from ViewModePrefs, and turns taps, long presses and menu commands into file
 * operations through FileOperationDialogs, FileContextMenu and helper classes. Results arrive
 * through the FileListCallbacks methods it implements, such as showFolder, showFiles, appendFiles
 * and showError, and reloadList asks the browser to refresh after a short delay. Selection lives
 * in the FileAdapter and is mirrored by a support ActionMode whose presence is tracked in
 * actionMode. Scroll positions are stored on the top entry of the browser's path stack so they can
 * be restored when the layout is rebuilt. The receiver, the storage watcher and the send helper
 * are registered in onResume and removed in onPause.
 */
package com.obralix.filemanager.activities.filelist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.easy.filemanager.fileexplorer.R;
import com.utils.AppLogger;
import com.utils.AppPreferences;
import com.utils.ToastUtils;
import com.obralix.filemanager.adapter.FileAdapter;
import com.obralix.filemanager.activities.base.filelist.FileListActionHandler;
import com.obralix.filemanager.activities.main.FileActionListener;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.activities.main.home.HomeFragment;
import com.obralix.filemanager.activities.main.favorites.fragment.FavoritePickFragment;
import com.obralix.filemanager.activities.main.intro.StoragePermissionCallback;
import com.obralix.filemanager.activities.search.SearchActivity;
import com.obralix.filemanager.activities.setting.SettingActivity;
import com.obralix.filemanager.controller.AppController;
import com.obralix.filemanager.controller.FileContextMenu;
import com.obralix.filemanager.controller.FileOperationDialogs;
import com.obralix.filemanager.controller.fileoperation.FileOperations;
import com.obralix.filemanager.recyclebin.RecycleBinMover;
import com.obralix.filemanager.utils.AdManager;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.utils.BannerAds;
import com.obralix.filemanager.utils.FeatureSettings;
import com.obralix.filemanager.utils.FileShortcutHelper;
import com.obralix.filemanager.utils.StorageUtils;
import com.obralix.filemanager.utils.ViewModePrefs;
import com.obralix.filemanager.e.position.PositionData;
import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.filemanager.listener.FileClickListener;
import com.obralix.filemanager.filemanager.listener.PositionListener;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.models.bookmark.FileBookMark;
import com.obralix.filemanager.sendanywhere.SendAnyWhereService;
import com.obralix.filemanager.sendanywhere.SendAnywhereHelper;
import com.obralix.filemanager.services.StorageWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * This instance is handed to the browser, adapter, state view, context menu, dialogs and send
 * helper in onCreate and onCreateView, which is how those objects can reach the interface methods
 * below.
 */
public class FileListFragment extends Fragment implements FileListCallbacks, FileListActionHandler, FileActionListener, FileClickListener, PositionListener
    {
        /**
         * Source of the current folder, its type, loader, file list and path stack; nearly every
         * method below reads it.
         */
        FileBrowser browser;
        /**
         * Runs the delayed refresh posted by reloadList.
         */
        Handler handler = new Handler();
        SwipeRefreshLayout refreshLayout;
        RecyclerView recyclerView;
        /**
         * Layout-manager state saved by reloadList(true) and reapplied by restoreScrollPosition;
         * null means no saved state is restored.
         */
        Parcelable listState;
        ProgressBar loadingBar;
        LinearLayout emptyView;
        TextView emptyTitle;
        RelativeLayout emptyAdView;
        FloatingActionButton addButton;
        /**
         * Non-null only while a selection action mode is showing; onDestroyActionMode resets it,
         * and startActionMode relies on that to avoid opening a second one.
         */
        ActionMode actionMode;
        FileAdapter adapter;
        MainActivity activity;
        FileStateView stateView;
        private FileOperationDialogs actionController;
        private FileContextMenu popupMenuController;
        private StoragePermissionCallback introView;
        private AppController favoriteStore;
        private RecycleBinMover recycleBinManager;
        /**
         * Folder requested through openFolder before the browser existed; onResume opens it once
         * and then clears it.
         */
        private FileInfo pendingFolder;
        private StorageWatcher storageWatcher;
        private SendAnywhereHelper sendAnywhereHelper;
    
        @Override
        public boolean canGoUp()
        {
            // At the path "root" of the image, audio and video views there is no level to go up
            // to, so false is returned; every other type or path yields true. Example: type
            // "audio" at "root" gives false, while type "folder" at "root" gives true.
            if (("image".equals(browser.getType()) ||
                    "audio".equals(browser.getType()) ||
                    "video".equals(browser.getType())) &&
                    browser.getCurrentFolder().getPath().equals("root")) {
                return false;
            }
            return true;
        }
    
        /**
         * Callback for the selection action mode: it locks the navigation drawer while selection
         * is active, refreshes menu and title in onPrepareActionMode, and undoes all of that when
         * the mode ends.
         */
        private ActionMode.Callback actionModeCallback = new ActionMode.Callback()
        {
    
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                AppLogger.debug("");
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(com.facebook.R.style.Base_Animation_AppCompat_DropDownUp, menu);
                return true;
            }
    
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                AppLogger.debug("");
                // Menu items are shown or hidden for the browser type and the adapter's current
                // selection each time the mode is invalidated.
                FileContextMenu.setSelectionMenuVisibility(browser.getType(), menu, adapter);
                activity.lockDrawer();
                updateSelectionTitle();
                return false;
            }
    
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                boolean result = true;
                // Select all and deselect all invalidate the mode so onPrepareActionMode runs
                // again and the title and menu follow the new count.
                switch (item.getItemId()) {
                    case R.id.delete_selected:
                        deleteItems(adapter.getSelectedItems());
                        break;
                    case R.id.select_all:
                        adapter.selectAll();
                        mode.invalidate();
                        break;
                    case R.id.deselect_all:
                        adapter.deselectAll();
                        mode.invalidate();
                        break;
                    case R.id.more_selected:
                        // The popup is anchored to the action item's view, looked up through the
                        // activity because the action mode bar belongs to the activity's layout.
                        popupMenuController.show(getActivity().findViewById(R.id.more_selected),
                                browser.getType(),
                                adapter.getSelectedItems());
                        break;
                    // Unknown items return false so the click can be handled elsewhere.
                    default:
                        result = false;
                        break;
                }
                return result;
            }
    
            @Override
            public void onDestroyActionMode(ActionMode mode)
            {
                // Clearing here covers every way the mode can end, including finishActionMode, and
                // nulling actionMode lets startActionMode open a fresh one next time.
                adapter.clearSelection();
                activity.unlockDrawer();
                activity.invalidateOptionsMenu();
                actionMode = null;
            }
        };
    
    
    
    
        /**
         * Listens for the "REFRESH_DATA_FRAGMENT" broadcast while resumed. An intent carrying a
         * "FILE_EXTRACT" path navigates to that path; any other intent reloads the list without
         * keeping the saved scroll state.
         */
        private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent != null && intent.getStringExtra("FILE_EXTRACT") != null) {
                    String extractPath = intent.getStringExtra("FILE_EXTRACT");
                    openPath(extractPath);
                } else {
                    reloadList(false);
                }
            }
        };
    
    
        @Override
        public void showFolder(String name)
        {
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle(name);
            }
            stateView.reset();
            // Listeners are cleared first because showFolder runs on every folder change, and
            // adding without clearing would stack one more listener each time.
            recyclerView.clearOnScrollListeners();
            // Only folder and favorite views offer the add button; it hides on downward scroll (dy
            // > 0) and reappears on upward scroll (dy < 0), with isShown checked so visibility is
            // changed only when it differs.
            if (isFolderMode()) {
                addButton.setVisibility(View.VISIBLE);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
                {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                    {
                        if (dy > 0 && addButton.isShown()) {
                            addButton.setVisibility(View.GONE);
                        } else if (dy < 0 && !addButton.isShown()) {
                            addButton.setVisibility(View.VISIBLE);
                        }
                        super.onScrolled(recyclerView, dx, dy);
    
                        // Both listener variants end with the same load-more check, so paging
                        // works in every view type.
                        loadMoreIfNeeded(recyclerView, dy);
                    }
                });
            } else {
                addButton.setVisibility(View.GONE);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
                {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                    {
                        super.onScrolled(recyclerView, dx, dy);
                        loadMoreIfNeeded(recyclerView, dy);
                    }
                });
            }
            // The adapter's up entry follows canGoUp for the new folder, replacing the true set in
            // onCreateView.
            adapter.setCanGoUp(canGoUp());
        }
    
        public void loadMoreIfNeeded(RecyclerView recyclerView, int dy)
        {
            // Paging only happens when the browser has a loader that reports more data.
            // GridLayoutManager extends LinearLayoutManager, so both branches end with the same
            // type and the same position queries work for list and grid.
            if (browser.getLoader() != null && browser.getLoader().canLoadMore()) {
                LinearLayoutManager layoutManager;
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                } else {
                    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                }
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Triggers when the last visible row is the final item. Example: with 50 items and
                // last visible position 49, 49 >= 49 calls loadMore; at position 40 nothing
                // happens. dy is not part of the test, so scrolling in either direction can
                // trigger it.
                if (lastVisibleItemPosition >= totalItemCount - 1) {
                    browser.getLoader().loadMore();
                }
            }
        }
    
        private boolean isFolderMode()
        {
            String type = browser.getType();
            // Only "folder" and "favorite" count as folder mode; the type must be non-null since
            // equals is called on it.
            return type.equals("folder") || type.equals("favorite");
        }
    
    
        @Override
        public boolean isSelectionMode()
        {
            // False while the view has not been created and the adapter is still null.
            return (adapter != null && adapter.isSelectionMode());
        }
    
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            // Options-menu participation and the dialog helper are set up before any view exists,
            // so actionController is ready for every later callback.
            actionController = new FileOperationDialogs(this);
    
        }
    
        @Override
        public void onConfigurationChanged(Configuration newConfig)
        {
            super.onConfigurationChanged(newConfig);
            // Rebuilds the layout manager so the grid span count is recomputed for the new
            // configuration.
            applyLayoutMode();
        }
    
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
        {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_base_file, parent, false);
            activity = (MainActivity) getActivity();
    
            storageWatcher = new StorageWatcher(activity);
            sendAnywhereHelper = new SendAnywhereHelper(activity, this);
    
            // An existing browser is reused, which keeps its path stack and files when the view is
            // rebuilt after being destroyed.
            if (browser == null) {
                browser = new FileBrowser(activity, this);
            }
    
            stateView = new FileStateView(activity, this, view,browser);
    
            favoriteStore = BaseApplication.getInstance().getController();
            recycleBinManager = new RecycleBinMover(getContext());
    
            recyclerView = (RecyclerView) view.findViewById(R.id.list_item);
    
            // Set the Loading Bar to the Android Progress Bar view
            loadingBar = (ProgressBar) view.findViewById(R.id.loading_bar);
            emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
            emptyTitle = (TextView) view.findViewById(R.id.empty_title_view);
            emptyAdView = (RelativeLayout) view.findViewById(R.id.empty_ad_view);
            addButton = (FloatingActionButton) view.findViewById(R.id.button_new);
            popupMenuController = new FileContextMenu(getActivity(), this);
    
            addButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // In the favorites view the button ends any selection and opens a picker
                    // fragment; in other views it shows the new-item menu for the current folder.
                    if (browser.getType().equals("favorite")) {
                        clearSelectionIfActive();
                        activity.showFragment(new FavoritePickFragment());
                    }else {
                        NewItemMenu.show(activity, browser.getCurrentFolder(), actionController);
                    }
                }
            });
    
    
            boolean gridMode = ViewModePrefs.isGridMode(getContext());
            String type = browser.getType();
            // The adapter is built from the browser's current file list with the saved grid flag
            // and type; canGoUp starts as true and is corrected by showFolder.
            adapter = new FileAdapter(getContext(), browser.getFiles(), this, this)
                    .setGridMode(gridMode).setType(type).setCanGoUp(true);
    
            // List mode uses a LinearLayoutManager; grid mode uses a GridLayoutManager whose span
            // count depends on the view type.
            recyclerView.setLayoutManager(!gridMode ? new LinearLayoutManager(getContext()) : new GridLayoutManager(getContext(), ViewModePrefs.getSpanCount(getContext(), type)));
            recyclerView.setAdapter(adapter);
            // Set the Refresh Layout object to the Android Swipe Refresh Layout object
            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_list);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    // A pull passes false, so no saved layout-manager state is reapplied after the
                    // refresh.
                    reloadList(false);
                }
            });
            return view;
        }
    
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
        {
            super.onCreateOptionsMenu(menu, inflater);
            // Clearing first removes items already present before this fragment inflates its own.
            menu.clear();
            inflater.inflate(com.facebook.R.style.Base_AlertDialog_AppCompat, menu);
        }
    
    
        @Override
        public void onPrepareOptionsMenu(Menu menu)
        {
            super.onPrepareOptionsMenu(menu);
            // Visibility of the view-related items depends on the browser type and the adapter.
            FileContextMenu.setViewMenuVisibility(activity, browser.getType(), menu, adapter);
        }
    
        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
            switch (item.getItemId()) {
                case R.id.menu_search:
                    // Search starts from the current folder and type and receives the loader's
                    // "allfile" filter and the current file list.
                    SearchActivity.start(activity, browser.getCurrentFolder().getPath(), browser.getType(), browser.getLoader().getFilter(
                            "allfile"), browser.getFiles(), true);
    
                    break;
                case R.id.menu_view_list:
                    // Each view toggle stores the preference, rebuilds the layout and redraws the
                    // menu so the toggle items can follow the new mode.
                    ViewModePrefs.setGridMode(activity, false);
                    applyLayoutMode();
                    getActivity().invalidateOptionsMenu();
                    break;
                case R.id.menu_view_grid:
                    ViewModePrefs.setGridMode(activity, true);
                    applyLayoutMode();
                    getActivity().invalidateOptionsMenu();
                    break;
                case R.id.more_selected:
                    popupMenuController.show(getActivity().findViewById(R.id.more_selected),
                            browser.getType(),
                            adapter.getSelectedItems());
                    break;
                case R.id.menu_empty_trash:
                    // The empty-trash dialog receives the recycled files currently reported by the
                    // recycle bin mover.
                    actionController.showEmptyRecycleBinDialog(activity, recycleBinManager.getRecycledFiles());
                    break;
            }
            // Every branch falls through to the superclass, whose result is returned.
            return super.onOptionsItemSelected(item);
        }
    
        @Override
        public void onResume()
        {
            super.onResume();
    
            // A folder requested before the browser existed takes priority over the routine
            // reload; otherwise the list reloads keeping its current scroll state.
            if (pendingFolder != null) {
                openFolder(pendingFolder);
                pendingFolder = null;
            } else {
                reloadList(true);
            }
            // The activity gets this fragment as its file action handler only while resumed;
            // onPause clears it again.
            activity.setFileActionHandler(this);
            // All three registrations share one try, so an exception in one skips the ones after
            // it and is only logged.
            try {
                storageWatcher.start();
                sendAnywhereHelper.register();
                activity.registerReceiver(refreshReceiver, new IntentFilter("REFRESH_DATA_FRAGMENT"));
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }
    
        @Override
        public void onPause()
        {
            super.onPause();
            // Teardown mirrors onResume; the popup is dismissed so it does not stay open over the
            // paused screen.
            activity.clearFileActionHandler();
            try {
                popupMenuController.dismiss();
                storageWatcher.stop();
                sendAnywhereHelper.unregister();
                activity.unregisterReceiver(refreshReceiver);
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }
    
    
        @Override
        public void onDestroyView()
        {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, as after onPause has already removed it; the catch absorbs that.
                activity.unregisterReceiver(refreshReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onDestroyView();
        }
    
        @Override
        public void onPositionClick(final View view, int position)
        {
            // item_more_option opens the context popup for just this one file; any other view id
            // opens the item.
            FileInfo file = adapter.getItem(position);
            switch (view.getId()) {
                case R.id.item_more_option:
                    popupMenuController.show(view,
                            browser.getType(),
                            Collections.singletonList(file));
                    break;
                default:
                    // The position is saved on the current stack entry before navigating so that
                    // returning to this folder can scroll back to the tapped item.
                    savePosition(view, file);
                    if (file.isDirectory) {
                        // Entering a directory from favorites switches to a plain folder view; in
                        // the recycle bin a directory only shows its properties; elsewhere the new
                        // entry keeps the current view type.
                        if (browser.getType().equals("favorite")) {
                            file.setType("folder");
                        } else if ("recycler_bin".equals(browser.getType())) {
                            actionController.showRecycleBinProperties(file, activity);
                            return;
                        } else {
                            file.setType(browser.getType());
                        }
                        openFolder(file);
                    } else {
                        if ("recycler_bin".equals(browser.getType())) {
                            actionController.showRecycleBinProperties(file, activity);
                        } else {
                            // Archives go to openFile, which asks whether to extract them; other
                            // files are opened by AppUtils.openFile with the whole adapter list
                            // and the tapped position.
                            if (AppUtils.isArchive(file.getPath())) {
                                openFile(file);
                            } else {
                                AppUtils.openFile(getContext(), browser.getType(), adapter.getItems(), position, false);
                            }
                        }
                    }
                    break;
            }
        }
    
    
        @Override
        public void onItemLongClick(View view, int position)
        {
            FileInfo file = adapter.getItem(position);
            // The long press toggles this item's selection flag before counting, so the count
            // already includes the change.
            file.isSelectItem = !file.isSelectItem;
    
            int selectedItemCount = adapter.getSelectedCount();
    
    
            AppLogger.debug("");
            // Only when the count becomes exactly 1 may a new action mode be needed. Example: a
            // first long press makes the count 1 with no mode, so the mode starts and selection
            // mode is switched on; a second long press on another item makes it 2 and only that
            // row is redrawn.
            if (selectedItemCount == 1) {
                if (actionMode == null) {
                    startActionMode();
                    if (adapter.isSelectionMode()) {
                        adapter.notifyItemChanged(position);
                    } else {
                        adapter.setSelectionMode(true);
                    }
                } else {
                    adapter.notifyItemChanged(position);
                }
            } else {
                adapter.notifyItemChanged(position);
            }
            // Invalidation reruns onPrepareActionMode, which updates title and menu for the new
            // count.
            actionMode.invalidate();
    
        }
    
        private void updateSelectionTitle()
        {
            // Nothing happens before the mode or adapter exists. Examples: 1 selected gives "1 "
            // plus lbl_item, 3 selected gives "3 " plus lbl_items, and 0 falls back to lbl_select.
            if (actionMode != null && adapter != null) {
                int selectedItemCount = adapter.getSelectedCount();
                if (selectedItemCount >= 1) {
                    if (selectedItemCount == 1) {
                        actionMode.setTitle("1 " + getString(R.string.lbl_item));
                    } else {
                        actionMode.setTitle(selectedItemCount + " " + getString(R.string.lbl_items));
                    }
                } else {
                    actionMode.setTitle(R.string.lbl_select);
    
                }
            }
        }
    
    
        @Override
        public void onEmptyStateChanged()
        {
    
        }
    
        @Override
        public void showLoading()
        {
            // INVISIBLE keeps the list's layout space while the progress bar shows.
            recyclerView.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
    
        private void applyLayoutMode()
        {
            // Returns early once the fragment is detached, since the preferences and layout
            // managers need a context.
            if (getContext() == null) {
                return;
            }
            boolean gridMode = ViewModePrefs.isGridMode(getContext());
            String type = browser.getType();
    
            // A new layout manager is created on every call, so mode and span count always match
            // the current preferences; the adapter is reattached so it binds against the new
            // manager with the new grid flag.
            recyclerView.setLayoutManager(!gridMode ? new LinearLayoutManager(getContext()) : new GridLayoutManager(getContext(), ViewModePrefs.getSpanCount(getContext(), type)));
            adapter.setGridMode(gridMode);
            recyclerView.setAdapter(adapter);
    
            // The footer check is posted so it runs after the RecyclerView has laid out, when
            // visible positions are known.
            recyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    updateEmptyState();
                }
            });
    
            // Scroll restoration follows the manager swap at once because a fresh manager starts
            // at the top.
            restoreScrollPosition();
            updateAdVisibility();
        }
    
        void restoreScrollPosition()
        {
            AppLogger.debug("");
            // Only the top of the path stack, the folder currently shown, carries the position to
            // restore.
            Stack<FileInfo> stack = browser.getPathStack();
            if (!stack.empty()) {
                PositionData lastStackData = stack.lastElement().getPositionData();
                if(lastStackData != null){
                    boolean isGridMode = ViewModePrefs.isGridMode(getContext());
                    int lastScrollMode = lastStackData.getScrollY();
                    // savePosition stores the grid flag in scrollY (1 grid, 0 list) and the column
                    // count in scrollX; the saved position is reused only if both still match.
                    // Example: saved in a 3-column grid and now shown as a list, lastScrollMode is
                    // 1 but isGridMode is false, so the data is dropped instead.
                    boolean isUpdateScroll = isGridMode == (lastScrollMode==1);
                    int lastColumnCount = lastStackData.getScrollX();
                    int columnNum = ViewModePrefs.getColumnCount(getContext());
                    boolean isUpdateSpanCount = lastColumnCount == columnNum;
    
                    if(isUpdateScroll && isUpdateSpanCount){
                        AppLogger.debug("update RecyclerView position : "+lastStackData.getPosition());
                        LinearLayoutManager layoutManager =
                                (LinearLayoutManager) recyclerView.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(lastStackData.getPosition(), lastStackData.getOffset());
                    }else{
                        // Dropping mismatched data keeps a later rebuild from scrolling with an
                        // offset measured for another layout.
                        stack.lastElement().setPositionData(null);
                    }
    
    
                }

                // Saved layout-manager state from reloadList(true) is applied afterwards, so when
                // both exist it takes precedence over the position set above.
                if (listState != null) {
                    AppLogger.debug("restore RecyclerViewState");
                    recyclerView.getLayoutManager().onRestoreInstanceState(listState);
                }
            }
        }
    
        private void updateEmptyState()
        {
            // The checks run in order: no loader or no file list hides the footer, an active load
            // shows it, a non-empty list whose last item is not fully visible shows it, and every
            // other case hides it. Example: 30 files with item 12 as the last fully visible one
            // shows the footer; with item 29 fully visible it is hidden.
            if (browser.getLoader() == null) {
                stateView.hideFooter();
            } else if (browser.getFiles() == null) {
                stateView.hideFooter();
            } else if (browser.getLoader().loading) {
                stateView.showFooter();
            } else if (!browser.getFiles().isEmpty() && !isLastItemVisible()) {
                stateView.showFooter();
            } else {
                stateView.hideFooter();
            }
        }
    
        private boolean isLastItemVisible()
        {
            // Compares with the browser's file count rather than the adapter's; both layout modes
            // use a LinearLayoutManager subtype, so the cast holds.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            return layoutManager.findLastCompletelyVisibleItemPosition() == browser.getFiles().size() - 1;
        }
    
        private void showList()
        {
            recyclerView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
    
        @Override
        public void showFiles(List<FileInfo> result)
        {
            // Stops the pull-to-refresh spinner if the load came from a swipe.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
    
            // applyLayoutMode rebuilds the manager and restores the scroll state before the
            // adapter receives the new items for the browser's type.
            showList();
            applyLayoutMode();
            adapter.setData(result, browser.getType());
            // The menu is redrawn because item visibility is computed from the type and the
            // adapter.
            activity.invalidateOptionsMenu();
        }
    
        @Override
        public void appendFiles(List<FileInfo> files)
        {
            AppLogger.debug("showMoreDataLoadedView");
            // Paged results are appended without rebuilding the layout, so the scroll position is
            // left alone.
            adapter.addItems(files);
        }
    
        @Override
        public void showError(String msg)
        {
            AppLogger.debug("");
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // The adapter is emptied and the message shown in the empty view, with the banner area
            // updated for the current orientation.
            updateEmptyState();
            adapter.setItems(new ArrayList<FileInfo>());
            recyclerView.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            emptyTitle.setText(msg);
            updateAdVisibility();
            activity.invalidateOptionsMenu();
        }
    
        private void updateAdVisibility()
        {
            // The banner slot in the empty view is filled only in portrait; in landscape, or when
            // detached, it is hidden.
            if (getActivity() != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                emptyAdView.setVisibility(View.VISIBLE);
                BannerAds.loadBanner(emptyAdView, AdManager.secondaryBanner);
            } else {
                emptyAdView.setVisibility(View.GONE);
            }
        }
    
        /**
         * Returns whether selection was active, letting handleBackPressed consume the back press.
         * With an action mode open, finishing it runs onDestroyActionMode, which clears the
         * selection and redraws the menu; otherwise the menu is redrawn directly.
         */
        private boolean clearSelectionIfActive()
        {
            boolean waseInSelectionMode = false;
            if (adapter != null && adapter.isSelectionMode()) {
                adapter.setSelectionMode(false);
                waseInSelectionMode = true;
                if (actionMode != null) {
                    finishActionMode();
                } else {
                    activity.invalidateOptionsMenu();
                }
            }
            return waseInSelectionMode;
        }
    
    
        @Override
        public void showLoadingMore()
        {
            // Marks the adapter as loading a further page.
            adapter.setLoadingMore(true);
        }
    
    
        @Override
        public boolean handleBackPressed()
        {
            // Back first leaves selection mode, then steps back through the browser; only when
            // neither applies is false returned, so the activity handles it.
            boolean handled = true;
            if (clearSelectionIfActive()) {
    
            } else if (browser.goBack()) {
                activity.invalidateOptionsMenu();
            } else {
                handled = false;
            }
            return handled;
        }
    
        @Override
        public void goHome()
        {
            // Ends any selection before the home fragment replaces this one.
            finishActionMode();
            activity.showFragment(new HomeFragment(), false, " FG_HOME");
    
    
        }
    
    
        private boolean startActionMode()
        {
            // At most one action mode exists at a time; returns false when one is already open.
            boolean actionModeStarted = false;
            if (actionMode == null) {
                actionMode = activity.startSupportActionMode(actionModeCallback);
                actionModeStarted = true;
            }
            return actionModeStarted;
        }
    
        private void finishActionMode()
        {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    
        @Override
        public FileListFragment openFolder(FileInfo file)
        {
            // Navigation is delegated to browser.navigateTo; any open action mode is finished
            // because its selection belonged to the folder being left.
            AppLogger.debug("Data : " + file.getPath());
            if (browser != null) {
                browser.navigateTo(file, true);
                if (actionMode != null) {
                    actionMode.finish();
    
                }
                activity.invalidateOptionsMenu();
            } else {
                // Before onCreateView the browser is null, so the folder is parked in
                // pendingFolder for onResume.
                pendingFolder = file;
            }
            // Returns this so callers can chain after it.
            return this;
        }
    
        @Override
        public void onPermissionClick(View view)
        {
            FeatureSettings.getInstance().requestStoragePermission(this);
        }
    
        @Override
        public void deleteItems(List<FileInfo> items)
        {
            {
                AppLogger.debug("onDeleteItems : " + items.size());
                // The browser type is passed as the mode, which removeItems uses to pick the
                // dialog.
                removeItems(items, browser.getType());
            }
        }
    
        @Override
        public void renameItem(FileInfo file)
        {
            // Null files are ignored.
            if (file != null) {
                actionController.showRenameDialog(getContext(), file.getPath());
            }
        }
    
        @Override
        public void openWith(FileInfo file)
        {
            AppUtils.openFile(new File(file.getPath()), activity, true);
        }
    
        @Override
        public void openItem(View view, FileInfo file)
        {
            String path = file.getPath();
            // Null or empty paths do nothing. Whether the item is a directory is read from disk
            // here, not from the isDirectory flag.
            if (path != null && !path.isEmpty()) {
                File selectedFile = new File(path);
                // savePosition needs a top entry on the path stack, so with an empty stack the
                // item goes straight to openFile without saving or navigating.
                if (!browser.getPathStack().empty()) {
                    savePosition(view, file);
    
                    if (selectedFile.isDirectory()) {
                        file.setType(browser.getType().equals("favorite") ? "folder" : browser.getType());
                        openFolder(file);
                    } else {
                        openFile(file);
                    }
                } else {
                    openFile(file);
                }
            }
        }
    
        private void savePosition(View view, FileInfo file)
        {
            // Precondition: the path stack is not empty, since lastElement throws
            // EmptyStackException otherwise. Index and row top offset go both into the entry's own
            // fields and into a PositionData that also records column count and grid flag for
            // restoreScrollPosition to compare. Example: tapping index 14 whose row top is 120 px
            // in a 3-column grid saves position 14, offset 120, scrollX 3, scrollY 1.
            Stack<FileInfo> stack = browser.getPathStack();
            stack.lastElement().currentPosition = adapter.indexOf(file);
            stack.lastElement().offsetPosition = view.getTop();
            PositionData positionData = new PositionData(stack.lastElement().getPath());
            positionData.setPosition(adapter.indexOf(file));
            AppLogger.debug("save last position to stackPath : "+adapter.indexOf(file));
            positionData.setOffset(view.getTop());
            positionData.setScrollX(ViewModePrefs.getColumnCount(getContext()));
            int scrollY = ViewModePrefs.isGridMode(getContext()) ? 1 : 0;
            positionData.setScrollY(scrollY);
            stack.lastElement().setPositionData(positionData);
        }
    
        private void openFile(FileInfo file)
        {
            // Archives are detected by name and lead to an extraction prompt; other files open
            // with their index in the browser's file list.
            if (AppUtils.isArchive(file.getName())) {
                actionController.showExtractConfirmDialog(getContext(), file.getPath());
            } else {
                List<FileInfo> list = browser.getFiles();
                int clickPosition = list.indexOf(file);
                AppUtils.openFile(activity, browser.getType(), list, clickPosition, false);
            }
        }
    
        @Override
        public void openParentFolder(FileInfo file)
        {
            try {
                // The parent is wrapped as a folder-type entry and opened. A path without a parent
                // makes getParentFile return null, and the resulting exception is caught and
                // logged.
                File f = new File(file.getPath());
                FileInfo fileInfo = new FileInfo();
                fileInfo.setName(f.getParentFile().getName());
                fileInfo.setPath(f.getParentFile().getAbsolutePath());
                fileInfo.isDirectory = true;
                fileInfo.setType("folder");
                openFolder(fileInfo);
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }
    
        @Override
        public void showProperties(FileInfo file)
        {
            // Recycle-bin entries get their own properties dialog; others get the standard one for
            // the current type.
            if ("recycler_bin".equals(browser.getType())) {
                actionController.showRecycleBinProperties(file, activity);
            } else {
                actionController.showFileProperties(file, browser.getType(), activity);
            }
        }
    
    
        @Override
        public void copyItems(List<FileInfo> items)
        {
            if (adapter != null) {
                ArrayList<String> fileList = adapter.getSelectedPaths();
                if (adapter.getSelectedPaths().isEmpty()) {
                    fileList.add(items.get(0).getPath());
                }
                activity.setHomeState(false);
                // The clipboard is set from the items argument, and the list reloads keeping its
                // scroll position, which also ends the selection.
                StorageUtils.setClipboard(getContext(), items, null);
                reloadList(true);
            }
        }
    
        @Override
        public void pasteItems(List<FileInfo> items)
        {
            // Clipboard contents are handed to copyFilesTo with the current folder as destination
            // and the current type, then the clipboard is cleared.
            moveItemsTo(StorageUtils.getClipboard(getContext()), browser.getCurrentFolder().getPath(), browser.getType());
            StorageUtils.clearClipboard(activity);
        }
    
        @Override
        public void moveToFolder(List<FileInfo> items)
        {
            // One dialog serves both commands; the boolean is true for move here and false for
            // copy below.
            actionController.showCopyMoveDialog(getContext(), items, true, browser.getType());
        }
    
        @Override
        public void copyToFolder(List<FileInfo> items)
        {
            actionController.showCopyMoveDialog(getContext(), items, false, browser.getType());
        }
    
        @Override
        public void shareItems(List<FileInfo> items)
        {
            // Paths are collected in order; an empty list skips sharing, but the list is still
            // reloaded, which ends any selection.
            ArrayList<String> fileList = new ArrayList<>();
    
            for (FileInfo file : items) {
                fileList.add(file.getPath());
            }
    
            if (!fileList.isEmpty()) {
                AppUtils.shareFiles(getContext(), fileList);
            }
            reloadList(true);
        }
    
        @Override
        public void extractItem(FileInfo file)
        {
            actionController.showExtractConfirmDialog(getContext(), file.getPath());
        }
    
        @Override
        public void compressItems(List<FileInfo> items)
        {
            if (items != null) {
                // The first item's name is offered as the archive name and the current folder as
                // its location, so the list must hold at least one item.
                actionController.showZipDialog(getContext(), items, items.get(0).getName(), browser.getCurrentFolder().getPath());
            }
        }
    
        @Override
        public void sendFiles(List<FileInfo> items)
        {
            // Directories are skipped, so only plain files are sent. If nothing remains, no
            // service starts and the list is not reloaded. Example: two files and a folder send
            // two paths.
            ArrayList<String> fileList = new ArrayList<>();
            for (FileInfo file : items) {
                File sendFile = new File(file.getPath());
                if (!sendFile.isDirectory()) {
                    fileList.add(file.getPath());
                }
            }
    
            if (fileList.size() != 0) {
                Intent serviceIntent = new Intent(activity, SendAnyWhereService.class);
                serviceIntent.setAction("send_start");
                serviceIntent.putStringArrayListExtra("send_paths", fileList);
                activity.startService(serviceIntent);
                reloadList(true);
            }
        }
    
        @Override
        public void receiveFiles(View view, FileInfo file)
        {
            // Asks for a key and, on download, starts the receive service into the current folder;
            // the positive callback reads the field itself.
            MaterialDialog dialog =
                    new MaterialDialog.Builder(getActivity())
                            .content(R.string.message_sendanywhere_key)
                            .inputType(InputType.TYPE_CLASS_TEXT)
                            .input(getString(R.string.hint_input_sendanywhere_key),
                                    "",
                                    new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(MaterialDialog dialog, CharSequence input) {
    
                                        }
                                    })
                            .positiveText(getString(R.string.txt_download))
                            .onPositive(new MaterialDialog.SingleButtonCallback()
                            {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which)
                                {
                                    // The key is trimmed, and an empty result shows a prompt
                                    // instead of starting anything.
                                    String sendKey = "";
                                    if (dialog.getInputEditText() != null) {
                                        sendKey = dialog.getInputEditText().getText().toString().trim();
                                    }
                                    if (!sendKey.isEmpty()) {
    
                                        String currentFolder = browser.getCurrentFolder().getPath();
                                        // A destination on the SD card needs the SD card
                                        // permission first; without it a toast is shown and
                                        // nothing starts.
                                        if(FileOperations.isSdCardPath(getActivity(), currentFolder) &&
                                                !FileOperations.hasSdCardPermission(getActivity())){
                                            ToastUtils.show(getActivity(), getString(R.string.message_need_sdcard_access_permission));
                                            return;
                                        }

                                        Intent receiveServiceIntent = new Intent(getActivity(), SendAnyWhereService.class);
                                        receiveServiceIntent.setAction("receive_start");
                                        receiveServiceIntent.putExtra("receive_key", sendKey);
                                        receiveServiceIntent.putExtra("receive_path", currentFolder);
                                        getActivity().startService(receiveServiceIntent);
                                    } else {
                                        ToastUtils.show(getActivity(), getString(R.string.message_input_receive));
                                    }
                                }
                            }).build();
            // The dialog window is sized to its content before it is shown.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }
    
        @Override
        public void openSettings()
        {
            // The unlock flag is stored before the settings screen opens.
            AppPreferences.put(activity, "KEY_APP_IS_UNLOCKED", true);
            activity.startActivity(new Intent(activity, SettingActivity.class));
        }
    
        @Override
        public void toggleSelection(FileInfo file)
        {
            if (adapter != null) {
                // A file present in the adapter is marked by its position; one not found leads to
                // updateSelection instead. The action mode is then opened if missing and its title
                // refreshed.
                if (adapter.indexOf(file) != -1) {
                    int position = adapter.indexOf(file);
                    adapter.markSelected(position);
                } else {
                    adapter.updateSelection();
                }
            }
            activity.invalidateOptionsMenu();
            startActionMode();
            updateSelectionTitle();
        }
    
        @Override
        @SuppressLint("StaticFieldLeak")
        public void setAsWallpaper(final FileInfo data)
        {
            // The wallpaper is applied on the thread pool so the UI thread is not blocked;
            // onPreExecute and onPostExecute run on the UI thread, showing the progress bar and
            // then clearing the selection and reporting success or failure.
            new AsyncTask<Void, Void, Boolean>()
            {
                @Override
                protected void onPreExecute()
                {
                    loadingBar.setVisibility(View.VISIBLE);
                    super.onPreExecute();
                }
    
                @Override
                protected Boolean doInBackground(Void... params)
                {
                    return FileOperationDialogs.setAsWallpaper(activity, data);
                }
    
                @Override
                protected void onPostExecute(Boolean aBoolean)
                {
                    restoreSelectionState();
                    loadingBar.setVisibility(View.GONE);
                    if (aBoolean)
                        ToastUtils.show(activity, activity.getString(R.string.lbl_set_wallpaper_successfully));
                    else
                        ToastUtils.show(activity, activity.getString(R.string.lbl_set_wallpaper_failed));
    
                    super.onPostExecute(aBoolean);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    
        @Override
        public void setAsRingtone(final FileInfo data)
        {
            // Acts only when canSetRingtone allows it; otherwise nothing happens here and the
            // selection is kept.
            if (FileShortcutHelper.canSetRingtone(activity, data.getPath())) {
                FileShortcutHelper.setRingtone(activity, data.getPath(), actionController);
                restoreSelectionState();
            }
        }
    
        @Override
        public void deselectAll()
        {
            // Clears the selection and invalidates the open action mode so its title falls back to
            // the select label.
            adapter.deselectAll();
            actionMode.invalidate();
        }
    
        public void restoreSelectionState()
        {
            // Clears selection, ends the action mode and redraws the menu; called after
            // single-file actions finish.
            adapter.clearSelection();
            finishActionMode();
            activity.invalidateOptionsMenu();
        }
    
        @Override
        public void addBookmark(FileInfo data)
        {
            FileBookMark favoriteItem = new FileBookMark();
            favoriteItem.setName(data.getName());
            favoriteItem.setPathFile(data.getPath());
            favoriteStore.addBookmark(data);
        }
    
        @Override
        public void removeFavorites(List<FileInfo> data)
        {
            favoriteStore.remove(data);
            // Only the favorites view lists bookmarks, so only it needs reloading.
            if (browser.getType().equalsIgnoreCase("favorite")) {
                reloadList(true);
            }
            ToastUtils.show(getContext(), getString(R.string.msg_remove_favorite_success));
        }
    
        @Override
        public boolean isFavorite(FileInfo file)
        {
            // Favorite status is looked up by path.
            return favoriteStore.isBookmarked(file.getPath());
        }
    
        @Override
        public void restoreFromRecycleBin(List<FileInfo> items)
        {
            // The reload keeps the scroll position while the list catches up with the restored
            // entries.
            recycleBinManager.restoreFromRecycleBin(items);
            reloadList(true);
        }
    
        @Override
        public void startSelection()
        {
            // Selection mode starts with nothing picked, so the title shows the select label until
            // an item is chosen.
            adapter.enterSelectionMode();
            startActionMode();
            updateSelectionTitle();
        }
    
        @Override
        public void requestSdCardPermission()
        {
            // Below Lollipop nothing happens. With a stored "TREE_URI" the pending operation runs
            // at once; otherwise the introduction view is shown, which leads to the tree picker.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!AppPreferences.get(getContext(), "TREE_URI", "").isEmpty()) {
                    if (actionController != null) {
                        actionController.performPendingAction(getContext());
                    }
                } else {
                    showIntroduction();
                }
            }
        }
    
    
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            Log.d("devuser", "onActivityResult");
            // The unlock flag is set for every result, before any request code is checked.
            AppPreferences.put(getContext(), "KEY_APP_IS_UNLOCKED", true);
            // A successful 1008 result reloads without saved scroll state.
            if (requestCode == 1008 && resultCode == Activity.RESULT_OK) {
                reloadList(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 1006 is the request sent by showIntroduction's ACTION_OPEN_DOCUMENT_TREE picker.
                // The tree is accepted only if it is a tree URI at the SD card root;
                // takePersistableUriPermission keeps access across restarts, and the URI string is
                // stored as "TREE_URI" for requestSdCardPermission to find before the pending
                // action resumes.
                if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
                    Uri treeUri = data.getData();
                    assert treeUri != null;
                    AppLogger.logInfo("Handle treeUri : " + treeUri.toString());
                    if(FileOperations.isTreeUri(treeUri.toString()) &&
                            AppUtils.isSdCardRoot(getActivity(), treeUri)){
                        getContext().grantUriPermission(getContext().getPackageName(),
                                treeUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        getContext().getContentResolver().takePersistableUriPermission(
                                treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        AppPreferences.put(getContext(), "TREE_URI", treeUri.toString());
                        if (actionController != null) {
                            actionController.performPendingAction(getContext());
                        }
                    }else{
                        ToastUtils.show(getContext(), getContext().getString(R.string.txt_alert_choose_root_sdcard));
                    }
    
                    // Selection mode ends whether or not the chosen tree was accepted.
                    if (adapter != null) {
                        adapter.setSelectionMode(false);
                    }
                }
                // A 1023 result only shows a message, and only from API 23 up.
                if (requestCode == 1023)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ToastUtils.show(activity, getString(R.string.msg_set_permission_ring_tone));
                    }
                }
            }
        }
    
        public void moveItemsTo(List<FileInfo> items, String destinationPath, String type)
        {
            // Delegates to copyFilesTo with the given destination and type.
            actionController.copyFilesTo(getContext(), items, destinationPath, type);
        }
    
        public void removeItems(List<FileInfo> items, String currentMode)
        {
            // A null mode gets a plain delete confirmation; any other mode gets the mode-aware
            // dialog.
            if (currentMode != null) {
                actionController.showDeleteOrRecycleDialog(getContext(), items, currentMode);
            } else {
                actionController.showDeleteConfirm(getContext(), items);
            }
        }
    
        private void showIntroduction()
        {
            // An intro view still attached is detached before being shown again, so it is never
            // added twice.
            if (introView != null && introView.getParent() != null) {
                ((ViewGroup) introView.getParent()).removeView(introView);
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The first time, a new view is added over the activity content; later calls restart
            // the existing one. Back presses stay blocked until it finishes.
            if (introView == null) {
                introView = new StoragePermissionCallback(getContext());
                ((Activity) getContext()).addContentView(introView, lp);
            } else {
                introView.restart();
            }
    
            StoragePermissionCallback.IntroductionListener introListener = new StoragePermissionCallback.IntroductionListener()
            {
                @Override
                public void onFinished()
                {
                    // On finish the block is lifted, the view removed and forgotten, and the
                    // document tree picker launched with request code 1006; any exception from the
                    // launch is ignored.
                    activity.backPressBlocked = false;
                    ((ViewGroup) introView.getParent()).removeView(introView);
                    introView = null;
                    try {
                        if (getContext() instanceof Activity) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                final Intent intent = new Intent(
                                        Intent.ACTION_OPEN_DOCUMENT_TREE);
                                startActivityForResult(intent, 1006);
                            }
                        }
                    } catch (Exception e) {
    
                    }
    
                }
            };
            introView.setIntroductionListener(introListener);
            activity.backPressBlocked = true;
        }
    
        private void openPath(String pathFile)
        {
            File file = new File(pathFile);
            // Missing paths are ignored; an existing one is opened as a folder-type entry with its
            // absolute path.
            if (file.exists()) {
                FileInfo directoryOpen = new FileInfo(file.getAbsolutePath(), file.getName());
                directoryOpen.setType("folder");
                openFolder(directoryOpen);
            }
        }
    
        @Override
        public void reloadList(boolean focusBackupPosition)
        {
            AppLogger.debug("");
            // true keeps the layout manager's current state for restoreScrollPosition; false
            // discards it.
            if (focusBackupPosition) {
                listState = recyclerView.getLayoutManager().onSaveInstanceState();
            } else {
                listState = null;
            }
    
            // The refresh runs on the handler 200 ms later rather than at once.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    browser.refresh();
                }
            }, 200);
            // Reloading always ends selection: the adapter's selection is cleared and the action
            // mode, if any, is finished.
            if (adapter.isSelectionMode()) {
                adapter.clearSelection();
            }
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    
    }
