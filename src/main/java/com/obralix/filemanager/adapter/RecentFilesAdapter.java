/*
 * Flattens the groups into one rows list at construction, placing each group's String key before
 * its FileInfo entries. The view type is chosen by each row's class: anything that is not a
 * FileInfo is treated as a header and cast to String when bound. The groups are read only once, so
 * later changes to them are not reflected.
 */
package com.obralix.filemanager.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.filemanager.listener.FileItemListener;
import com.obralix.filemanager.models.GroupRecentFiles;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Home's recent files: each group's key as a header, then its files. A row tap and its menu
 * button both reach the listener with the row's file.
 */
public class RecentFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static final int TYPE_GROUP = 0;
  private static final int TYPE_FILE = 1;

  private final Context context;
  private final FileItemListener listener;
  /**
   * Holds String keys mixed with FileInfo entries. Example: group A with two files and group B
   * with one give the rows [A, f1, f2, B, f3], five positions.
   */
  private final List<Object> rows = new ArrayList<>();

  public RecentFilesAdapter(Context context, List<GroupRecentFiles> groups, FileItemListener listener) {
    this.context = context;
    this.listener = listener;
    for (GroupRecentFiles group : groups) {
      rows.add(group.getKey());
      rows.addAll(group.getFiles());
    }
  }

  @Override
  public int getItemViewType(int position) {
    return rows.get(position) instanceof FileInfo ? TYPE_FILE : TYPE_GROUP;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    int layout = viewType == TYPE_FILE ? R.layout.item_recent_file : R.layout.item_recent_group;
    return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
    };
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    Object row = rows.get(position);
    // For a header row the root view of item_recent_group is itself the TextView, so the text is
    // set on itemView directly.
    if (!(row instanceof FileInfo)) {
      ((TextView) holder.itemView).setText((String) row);
      return;
    }
    final FileInfo fileInfo = (FileInfo) row;
    ((TextView) holder.itemView.findViewById(R.id.tv_name_recent)).setText(fileInfo.getName());
    ((TextView) holder.itemView.findViewById(R.id.tv_info_recent)).setText(AppUtils.formatSize(fileInfo.getSizeFile()));
    // A new listener is created on each bind and captures this row's file, so a recycled holder
    // reports the file it currently shows.
    View.OnClickListener click = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        listener.onFileClick(view, fileInfo);
      }
    };
    // The row and its menu icon share one listener, so the listener can tell them apart only by
    // the view passed in.
    holder.itemView.setOnClickListener(click);
    holder.itemView.findViewById(R.id.iv_popup_list_recent).setOnClickListener(click);
  }

  @Override
  public int getItemCount() {
    return rows.size();
  }
}
