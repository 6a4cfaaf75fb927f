/*
 * Binds a caller-owned list of folder FileInfo to item_folder_list rows that show only each
 * folder's name. Tapping a row hands that folder's path to the FolderSelectListener, which decides
 * what happens next.
 */
package com.obralix.filemanager.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.models.actionfile.FileInfo;

import java.util.List;

/**
 * The folder rows of the copy/move target picker; a tap on a row opens that folder.
 */
public class FolderListAdapter extends RecyclerView.Adapter<FolderListAdapter.FolderHolder> {
  /**
   * Told the path of the folder the user tapped.
   */
  public interface FolderSelectListener {
    void onFolderSelected(String path);
  }

  private final Context context;
  /**
   * Held rather than copied, so getItemCount follows any change the caller makes to the list.
   */
  private final List<FileInfo> folders;
  private final FolderSelectListener listener;

  public FolderListAdapter(Context context, List<FileInfo> folders, FolderSelectListener listener) {
    this.context = context;
    this.folders = folders;
    this.listener = listener;
  }

  @Override
  public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new FolderHolder(LayoutInflater.from(context).inflate(R.layout.item_folder_list, parent, false));
  }

  @Override
  public void onBindViewHolder(FolderHolder holder, int position) {
    final FileInfo folder = folders.get(position);
    holder.name.setText(folder.getName());
    // Set again on every bind and capturing the bound folder, so a recycled row reports its
    // current folder's path.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onFolderSelected(folder.getPath());
      }
    });
  }

  @Override
  public int getItemCount() {
    return folders.size();
  }

  static class FolderHolder extends RecyclerView.ViewHolder {
    final TextView name;

    FolderHolder(View itemView) {
      super(itemView);
      name = (TextView) itemView.findViewById(R.id.tv_folder_name);
    }
  }
}
