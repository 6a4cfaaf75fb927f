/*
 * Browses local folders with its own stack and FileLoader.listFolder, and collects ticked rows
 * into the favorites. Rows flip their isSelectItem flag in place. The add button passes
 * adapter.getSelectedItems() to the app controller's addBookmarks and pops this fragment. While
 * resumed it registers itself with MainActivity as the file action handler, and it clears that
 * registration on pause.
 */
package com.obralix.filemanager.activities.main.favorites.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.base.filelist.FileListActionHandler;
import com.obralix.filemanager.activities.filelist.FileLoader;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.adapter.FileAdapter;
import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.filemanager.listener.FileClickListener;
import com.obralix.filemanager.filemanager.listener.PositionListener;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.utils.AppUtils;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The favorites picker: browse from internal storage, tick files and folders (a tap on a file or
 * any long press), and add them to the favorites. Back goes up a folder, then closes it.
 */
public class FavoritePickFragment extends Fragment implements FileListActionHandler, PositionListener, FileClickListener {
  /**
   * Kept as a field, so the opened path survives the view being rebuilt; the top of the stack is
   * the shown folder.
   */
  private final Stack<FileInfo> folders = new Stack<>();
  private FileAdapter adapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_favorite_pick, parent, false);
    adapter = new FileAdapter(getContext(), new ArrayList<FileInfo>(), this, this);
    RecyclerView list = view.findViewById(R.id.list_favorite_pick);
    list.setLayoutManager(new LinearLayoutManager(getContext()));
    list.setAdapter(adapter);
    view.findViewById(R.id.button_add_favorites).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        BaseApplication.getInstance().getController().addBookmarks(adapter.getSelectedItems());
        getFragmentManager().popBackStack();
      }
    });
    // Internal storage is pushed only on the first view, so a rebuilt view shows the last opened
    // folder again.
    if (folders.empty()) {
      folders.push(new FileInfo(AppUtils.getInternalStoragePath(), getString(R.string.txt_internal_storage)));
    }
    showFolder();
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    ((MainActivity) getActivity()).setFileActionHandler(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    ((MainActivity) getActivity()).clearFileActionHandler();
  }

  private void showFolder() {
    ((MainActivity) getActivity()).getSupportActionBar().setTitle(folders.peek().getName());
    // Lists synchronously on the main thread: hidden entries are left out, and folders come first.
    adapter.setItems(FileLoader.listFolder(folders.peek().getPath()));
  }

  @Override
  public void onPositionClick(View view, int position) {
    FileInfo file = adapter.getItem(position);
    // A tap on a folder's more-option button ticks the folder instead of opening it, so folders
    // can be picked too.
    if (file.isDirectory && view.getId() != R.id.item_more_option) {
      openFolder(file);
    } else {
      onItemLongClick(view, position);
    }
  }

  @Override
  public void onItemLongClick(View view, int position) {
    // The tick lives on the FileInfo. listFolder builds new objects on every call, so a folder
    // shown again starts unticked.
    adapter.getItem(position).isSelectItem = !adapter.getItem(position).isSelectItem;
    adapter.notifyItemChanged(position);
  }

  @Override
  public boolean handleBackPressed() {
    // At the first folder the method returns false and leaves back to the caller. For example,
    // from [storage, DCIM] it pops DCIM and shows storage.
    if (folders.size() < 2) {
      return false;
    }
    folders.pop();
    showFolder();
    return true;
  }

  @Override
  public Fragment openFolder(FileInfo file) {
    // Always pushes, even the folder already on top, and returns this so the call can be chained.
    folders.push(file);
    showFolder();
    return this;
  }
}
