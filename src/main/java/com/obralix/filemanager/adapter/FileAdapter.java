/*
 * Backs a RecyclerView of FileInfo rows with three view types: list row, grid cell, and a footer
 * that exists only while loadingMore is true. The adapter keeps its own copy of the items, but
 * selection lives on the FileInfo objects through isSelectItem, so the objects returned by
 * getItems or getSelectedItems carry it. Every mutator rebinds all rows with notifyDataSetChanged
 * except markSelected, which refreshes one row. The fluent setters for grid mode, type and canGoUp
 * never notify, so they take effect only at the next rebind.
 */
package com.obralix.filemanager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.controller.models.FileCloudInfo;
import com.obralix.filemanager.filemanager.listener.FileClickListener;
import com.obralix.filemanager.filemanager.listener.PositionListener;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a file list, as a list or a grid, with their selection (FileInfo.isSelectItem) and a
 * loading row at the end while the next page loads. A row tap reaches the PositionListener (in
 * selection mode it toggles the row through the FileClickListener); a long press reaches the
 * FileClickListener; the row's more button (item_more_option) reaches the PositionListener.
 */
public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * The view type comes from the position alone: any position at or past items.size() is
   * TYPE_FOOTER and has no FileInfo behind it.
   */
  private static final int TYPE_LIST = 0;
  private static final int TYPE_GRID = 1;
  private static final int TYPE_FOOTER = 2;

  private final Context context;
  private final List<FileInfo> items = new ArrayList<>();
  private final PositionListener positionListener;
  private final FileClickListener clickListener;
  /**
   * Read only in getItemViewType, so a change made through setGridMode shows only after the next
   * notify.
   */
  private boolean gridMode = false;
  private boolean canGoUp = true;
  private boolean selectionMode = false;
  /**
   * When true, getItemCount adds one footer row. setItems and addItems reset it to false, so the
   * footer goes away as soon as a page arrives.
   */
  private boolean loadingMore = false;
  /**
   * Compared only against "recycler_bin" in onBindViewHolder; null or any other value gives the
   * normal size or child-count detail.
   */
  private String type;

  /**
   * Copies the files into its own list, so later changes to the caller's list are not seen until
   * setItems or addItems.
   */
  public FileAdapter(Context context, List<FileInfo> files, PositionListener positionListener, FileClickListener clickListener) {
    this.context = context;
    this.items.addAll(files);
    this.positionListener = positionListener;
    this.clickListener = clickListener;
  }

  public FileAdapter setGridMode(boolean gridMode) {
    this.gridMode = gridMode;
    return this;
  }

  public FileAdapter setType(String type) {
    this.type = type;
    return this;
  }

  public FileAdapter setCanGoUp(boolean canGoUp) {
    this.canGoUp = canGoUp;
    return this;
  }

  /**
   * Sets type before replacing the items, so the notify inside setItems binds every row with the
   * new detail mode.
   */
  public void setData(List<FileInfo> files, String type) {
    this.type = type;
    setItems(files);
  }

  public void setItems(List<FileInfo> files) {
    items.clear();
    items.addAll(files);
    loadingMore = false;
    notifyDataSetChanged();
  }

  /**
   * Appends a page without checking for duplicates, so adding the same page twice lists each file
   * twice.
   */
  public void addItems(List<FileInfo> files) {
    items.addAll(files);
    loadingMore = false;
    notifyDataSetChanged();
  }

  public void setLoadingMore(boolean loadingMore) {
    this.loadingMore = loadingMore;
    notifyDataSetChanged();
  }

  public FileInfo getItem(int position) {
    return items.get(position);
  }

  /**
   * Returns the live backing list, not a copy; changing it without a notify leaves the view out of
   * step.
   */
  public List<FileInfo> getItems() {
    return items;
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  /**
   * Matches through FileInfo's equals and returns -1 when the file is absent.
   */
  public int indexOf(FileInfo file) {
    return items.indexOf(file);
  }

  public boolean isSelectionMode() {
    return selectionMode;
  }

  public void setSelectionMode(boolean selectionMode) {
    this.selectionMode = selectionMode;
    notifyDataSetChanged();
  }

  public void enterSelectionMode() {
    setSelectionMode(true);
  }

  /**
   * Flags one row and turns selection mode on with a single-row refresh instead of a full rebind.
   */
  public void markSelected(int position) {
    items.get(position).isSelectItem = true;
    selectionMode = true;
    notifyItemChanged(position);
  }

  /**
   * Has the same effect as enterSelectionMode: it forces selection mode on and rebinds every row,
   * so changed selection flags are redrawn.
   */
  public void updateSelection() {
    setSelectionMode(true);
  }

  public void selectAll() {
    setAllSelected(true);
    setSelectionMode(true);
  }

  /**
   * Clears every flag but leaves selectionMode as it was, so the check boxes stay visible and
   * empty; only clearSelection turns the mode off.
   */
  public void deselectAll() {
    setAllSelected(false);
    notifyDataSetChanged();
  }

  public void clearSelection() {
    setAllSelected(false);
    setSelectionMode(false);
  }

  private void setAllSelected(boolean selected) {
    for (FileInfo file : items) {
      file.isSelectItem = selected;
    }
  }

  /**
   * Scans all items on each call. getSelectedCount and isAllSelected build this list again each
   * time they run.
   */
  public List<FileInfo> getSelectedItems() {
    List<FileInfo> selected = new ArrayList<>();
    for (FileInfo file : items) {
      if (file.isSelectItem) {
        selected.add(file);
      }
    }
    return selected;
  }

  public ArrayList<String> getSelectedPaths() {
    ArrayList<String> paths = new ArrayList<>();
    for (FileInfo file : getSelectedItems()) {
      paths.add(file.getPath());
    }
    return paths;
  }

  public int getSelectedCount() {
    return getSelectedItems().size();
  }

  /**
   * An empty list gives false, so an empty folder never reads as all selected.
   */
  public boolean isAllSelected() {
    return !items.isEmpty() && getSelectedCount() == items.size();
  }

  @Override
  public int getItemCount() {
    // Example: 20 files with loadingMore true gives 21 rows, and position 20 is the footer.
    return items.size() + (loadingMore ? 1 : 0);
  }

  @Override
  public int getItemViewType(int position) {
    return position >= items.size() ? TYPE_FOOTER : (gridMode ? TYPE_GRID : TYPE_LIST);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Footer holders return before any listener is attached, because their position has no
    // FileInfo.
    int layout = viewType == TYPE_FOOTER ? R.layout.item_file_footer : (viewType == TYPE_GRID ? R.layout.item_file_grid : R.layout.item_file_list);
    final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
    };
    if (viewType == TYPE_FOOTER) {
      return holder;
    }
    // Listeners are attached once per holder and read holder.getAdapterPosition() at click time,
    // so they follow the row after recycling. During a pending layout change that value can be
    // RecyclerView.NO_POSITION.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // In selection mode a tap is routed as a long click, so the FileClickListener toggles the
        // row instead of opening it.
        if (selectionMode) {
          clickListener.onItemLongClick(view, holder.getAdapterPosition());
        } else {
          positionListener.onPositionClick(view, holder.getAdapterPosition());
        }
      }
    });
    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        clickListener.onItemLongClick(view, holder.getAdapterPosition());
        return true;
      }
    });
    // The more button and a plain row tap both reach onPositionClick; the listener can tell them
    // apart only by the view it receives.
    holder.itemView.findViewById(R.id.item_more_option).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        positionListener.onPositionClick(view, holder.getAdapterPosition());
      }
    });
    return holder;
  }

  /**
   * Recycled items show their original path, local folders their number of items (cloud folders
   * nothing), other files their size.
   */
  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // Footer position: there is nothing to bind.
    if (position >= items.size()) {
      return;
    }
    FileInfo file = items.get(position);
    View row = holder.itemView;
    ((TextView) row.findViewById(R.id.item_name)).setText(file.getName());
    ((ImageView) row.findViewById(R.id.item_icon)).setImageResource(iconOf(file));
    TextView detail = row.findViewById(R.id.item_detail);
    // This test runs first, so in the recycle bin even folders show pathOrigin instead of a count.
    if ("recycler_bin".equals(type)) {
      detail.setText(file.pathOrigin);
    } else if (file.isDirectory) {
      // Example: a local folder with childFiles 3 shows "3 " followed by the lbl_items string,
      // while a FileCloudInfo folder shows an empty detail.
      detail.setText(file instanceof FileCloudInfo ? "" : file.childFiles + " " + context.getString(R.string.lbl_items));
    } else {
      detail.setText(AppUtils.formatSize(file.sizeFile));
    }
    CheckBox check = row.findViewById(R.id.item_check);
    // Visibility, check state and background are set on every bind, so a recycled row never keeps
    // an earlier row's check or highlight.
    check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
    check.setChecked(file.isSelectItem);
    row.setBackgroundColor(file.isSelectItem ? ContextCompat.getColor(context, R.color.file_selected) : Color.TRANSPARENT);
  }

  /**
   * The folder test comes first, so a folder whose name looks like an image still gets the folder
   * icon. The name tests then run in a fixed order, the first match wins, and anything unmatched
   * gets the generic file icon.
   */
  private static int iconOf(FileInfo file) {
    String name = file.getName();
    if (file.isDirectory) {
      return R.drawable.ic_type_folder;
    } else if (AppUtils.isImage(name)) {
      return R.drawable.ic_type_image;
    } else if (AppUtils.isVideo(name)) {
      return R.drawable.ic_type_video;
    } else if (AppUtils.isAudio(name)) {
      return R.drawable.ic_type_audio;
    } else if (AppUtils.isArchive(name)) {
      return R.drawable.ic_type_archive;
    } else if (AppUtils.isApk(name)) {
      return R.drawable.ic_type_apk;
    }
    return R.drawable.ic_type_file;
  }
}
