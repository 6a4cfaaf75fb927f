/*
 * Searches a Box account by walking every folder from the root and keeping the items whose
 * lowercased names contain the lowercased keyword. The progress dialog shows before the walk. The
 * background thread collects matches into one list. The UI thread then hands the list to the
 * listener, or reports the search-failed message when any request threw.
 */
package com.obralix.filemanager.controller.box;

import android.content.Context;
import android.os.AsyncTask;

import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.cloud.CloudActionListener;
import com.obralix.filemanager.utils.AppUtils;
import com.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds, through the folder API, the items of the whole account whose names contain the keyword.
 */
public class BoxSearchTask extends AsyncTask<Void, Void, List<BoxItem>> {
  private final Context context;
  private final String keyword;
  private final BoxApiFolder folderApi;
  private final CloudActionListener listener;

  public BoxSearchTask(Context context, String keyword, BoxApiFolder folderApi, CloudActionListener listener) {
    this.context = context;
    // The keyword is lowercased once here, so each comparison only lowercases the item name; an
    // empty keyword matches every item.
    this.keyword = keyword.toLowerCase();
    this.folderApi = folderApi;
    this.listener = listener;
  }

  @Override
  protected void onPreExecute() {
    AppUtils.showProgressDialog(context, context.getString(R.string.lbl_please_wait));
  }

  @Override
  protected List<BoxItem> doInBackground(Void... params) {
    try {
      List<BoxItem> found = new ArrayList<>();
      // "0" is the Box root folder id, so the walk covers the whole account.
      search("0", found);
      return found;
    } catch (Exception e) {
      AppLogger.logError(e);
      // null marks failure for onPostExecute; matches gathered before the exception are dropped.
      return null;
    }
  }

  /**
   * The walk is depth-first, with one items request per folder. A matching folder is both added
   * and descended into; for example, keyword "doc" finds folder "Docs" and then "doc.txt" inside
   * it.
   */
  private void search(String folderId, List<BoxItem> found) throws Exception {
    for (BoxItem item : folderApi.getItemsRequest(folderId).send()) {
      if (item.getName().toLowerCase().contains(keyword)) {
        found.add(item);
      }
      if (item instanceof BoxFolder) {
        search(item.getId(), found);
      }
    }
  }

  @Override
  protected void onPostExecute(List<BoxItem> found) {
    AppUtils.dismissProgressDialog();
    if (found != null) {
      listener.onActionSuccess(found);
    } else {
      listener.onActionError(context.getString(R.string.txt_search_failed));
    }
  }
}
