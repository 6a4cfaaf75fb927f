/*
 * Wraps FileAdapter with a Selector as its click listener: the public constructor creates the
 * selector, the private one passes it to FileAdapter and then gives it the adapter, so that a long
 * press can toggle a row and report the new count.
 */
package com.obralix.filemanager.activities.cloud.adapter;

import android.content.Context;
import android.view.View;

import com.obralix.filemanager.adapter.FileAdapter;
import com.obralix.filemanager.filemanager.listener.FileClickListener;
import com.obralix.filemanager.filemanager.listener.PositionListener;
import com.obralix.filemanager.models.actionfile.FileInfo;

import java.util.List;

/**
 * The cloud browser's file list: the file rows, where a long press (or a tap while selecting)
 * selects a row and reports the selection to the CloudSelectionListener.
 */
public class CloudFileAdapter extends FileAdapter {

  public interface CloudSelectionListener {
    /**
     * isAllSelected is true only when the whole list was selected at once.
     */
    void onSelectionChanged(int selectedItemCount, boolean isAllSelected);
  }

  public CloudFileAdapter(Context context, List<FileInfo> items, PositionListener listener, CloudSelectionListener selectionListener) {
    this(context, items, listener, new Selector(selectionListener));
  }

  private CloudFileAdapter(Context context, List<FileInfo> items, PositionListener listener, Selector selector) {
    super(context, items, listener, selector);
    // Set only after super returns, because the adapter does not exist yet when the selector is
    // created.
    selector.adapter = this;
  }

  private static class Selector implements FileClickListener {
    private final CloudSelectionListener listener;
    private CloudFileAdapter adapter;

    Selector(CloudSelectionListener listener) {
      this.listener = listener;
    }

    @Override
    public void onItemLongClick(View view, int position) {
      FileInfo file = adapter.getItem(position);
      file.isSelectItem = !file.isSelectItem;
      // Selection mode stays on while at least one row is selected; e.g. deselecting the only
      // selected row turns it off.
      adapter.setSelectionMode(adapter.getSelectedCount() > 0);
      adapter.notifyItemChanged(position);
      // A long press always reports false for isAllSelected, as it changes a single row.
      listener.onSelectionChanged(adapter.getSelectedCount(), false);
    }
  }
}
