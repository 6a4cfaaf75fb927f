/*
 * Binds a caller-owned list of FileInfo to item_new_file rows. The list is held rather than
 * copied, so its size and contents are read live at bind time. Each row's second line comes from
 * AppUtils.getFileDescription on the file's path.
 */
package com.obralix.filemanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.utils.AppUtils;

import java.util.List;

/**
 * The files listed in the new-files pop-up: name, then size and time of change.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.Holder> {
  private final Context context;
  /**
   * Shared with the caller; getItemCount follows its current size directly.
   */
  private final List<FileInfo> files;

  public FileListAdapter(Context context, List<FileInfo> files) {
    this.context = context;
    this.files = files;
  }

  @Override
  public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new Holder(LayoutInflater.from(context).inflate(R.layout.item_new_file, parent, false));
  }

  @Override
  public void onBindViewHolder(Holder holder, int position) {
    FileInfo file = files.get(position);
    holder.name.setText(file.getName());
    // The description is built from the path each time the row binds, not from fields stored on
    // the FileInfo.
    holder.info.setText(AppUtils.getFileDescription(file.getPath()));
  }

  @Override
  public int getItemCount() {
    return files.size();
  }

  static class Holder extends RecyclerView.ViewHolder {
    final TextView name;
    final TextView info;

    Holder(View view) {
      super(view);
      name = (TextView) view.findViewById(R.id.tv_file_name);
      info = (TextView) view.findViewById(R.id.tv_file_info);
    }
  }
}
