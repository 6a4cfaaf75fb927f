/*
 * Binds the crumbs straight from the stack of opened folders it is given, without copying it, so
 * the caller must notify the adapter after pushing or popping. Taps go to the DialogInterface
 * listener with the crumb's index.
 */
package com.obralix.filemanager.activities.cloud.adapter;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.controller.models.FileCloudInfo;

import java.util.Stack;

/**
 * The cloud browser's breadcrumbs: one crumb per opened folder. A tap reports the crumb's index as
 * "which" (the dialog argument is null).
 */
public class CloudPathAdapter extends RecyclerView.Adapter<CloudPathAdapter.CrumbHolder> {
  private final Stack<FileCloudInfo> path;
  private final DialogInterface.OnClickListener listener;

  public CloudPathAdapter(Stack<FileCloudInfo> path, DialogInterface.OnClickListener listener) {
    this.path = path;
    this.listener = listener;
  }

  @Override
  public CrumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new CrumbHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_path, parent, false));
  }

  @Override
  public void onBindViewHolder(final CrumbHolder holder, int position) {
    // Stack.get indexes from the bottom, so position 0 is the first folder pushed and the last
    // position is the current folder.
    holder.name.setText(path.get(position).getName());
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The position is read at tap time, so it matches the list even if crumbs were added or
        // removed since binding.
        listener.onClick(null, holder.getAdapterPosition());
      }
    });
  }

  @Override
  public int getItemCount() {
    return path.size();
  }

  static class CrumbHolder extends RecyclerView.ViewHolder {
    TextView name;

    CrumbHolder(View itemView) {
      super(itemView);
      name = (TextView) itemView.findViewById(R.id.text_path_name);
    }
  }
}
