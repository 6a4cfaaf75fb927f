/*
 * Shows a caller-owned FileInfo list and stores selection on the FileInfo objects through
 * setSelectItem, so the caller's list carries the choices. Each check-box click writes the new
 * state into the row's file, then rescans the whole list to report the count. getSelectedFiles
 * performs the same scan to give the final selection.
 */
package com.obralix.filemanager.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.models.actionfile.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The leftover folders of a removed app in the clean-up pop-up, each with a check box; every
 * change of the selection reports the number selected.
 */
public class AppDataFileAdapter extends RecyclerView.Adapter<AppDataFileAdapter.Holder> {

  /**
   * Receives the full selected count after every click, not a change from the previous count.
   */
  public interface OnSelectionChangedListener {
    void onSelectionCountChanged(int selectedCount);
  }

  private final Context context;
  private final List<FileInfo> files;
  private final OnSelectionChangedListener listener;

  public AppDataFileAdapter(Context context, List<FileInfo> files, OnSelectionChangedListener listener) {
    this.context = context;
    this.files = files;
    this.listener = listener;
  }

  public List<FileInfo> getSelectedFiles() {
    List<FileInfo> selected = new ArrayList<>();
    for (FileInfo file : files) {
      if (file.isSelectItem()) {
        selected.add(file);
      }
    }
    return selected;
  }

  @Override
  public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new Holder(LayoutInflater.from(context).inflate(R.layout.item_appdata_file, parent, false));
  }

  @Override
  public void onBindViewHolder(final Holder holder, int position) {
    FileInfo file = files.get(position);
    holder.name.setText(file.getName());
    holder.path.setText(file.getPath());
    // A size of zero or less leaves the field empty; positive sizes are formatted by the platform
    // Formatter.
    holder.size.setText(file.getSizeFile() > 0 ? Formatter.formatFileSize(context, file.getSizeFile()) : "");
    holder.select.setChecked(file.isSelectItem());
    // The click listener is replaced on each bind and looks up holder.getAdapterPosition() when
    // clicked, so it updates the file the recycled holder shows now.
    holder.select.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // By the time onClick runs, the CheckBox has already toggled itself, so isChecked()
        // returns the new state.
        files.get(holder.getAdapterPosition()).setSelectItem(holder.select.isChecked());
        listener.onSelectionCountChanged(getSelectedFiles().size());
      }
    });
  }

  @Override
  public int getItemCount() {
    return files.size();
  }

  static class Holder extends RecyclerView.ViewHolder {
    final CheckBox select;
    final TextView name;
    final TextView path;
    final TextView size;

    Holder(View view) {
      super(view);
      select = (CheckBox) view.findViewById(R.id.cb_select);
      name = (TextView) view.findViewById(R.id.tv_file_name);
      path = (TextView) view.findViewById(R.id.tv_file_path);
      size = (TextView) view.findViewById(R.id.tv_file_size);
    }
  }
}
