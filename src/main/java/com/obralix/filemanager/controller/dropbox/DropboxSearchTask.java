/*
 * Runs a Dropbox name search from the root on a background thread behind the progress dialog. It
 * passes the list of matched metadata to the listener, or the search-failed message when the
 * request throws.
 */
package com.obralix.filemanager.controller.dropbox;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.SearchMatch;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.cloud.CloudActionListener;
import com.obralix.filemanager.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the files and folders of the whole Dropbox whose names contain the keyword.
 */
public class DropboxSearchTask extends AsyncTask<Void, Void, List<Metadata>> {
  private final Context context;
  private final String keyword;
  private final DbxClientV2 client;
  private final CloudActionListener listener;

  public DropboxSearchTask(Context context, String keyword, DbxClientV2 client, CloudActionListener listener) {
    this.context = context;
    // Passed to the search call unchanged, so the matching rules are the server's.
    this.keyword = keyword;
    this.client = client;
    this.listener = listener;
  }

  @Override
  protected void onPreExecute() {
    AppUtils.showProgressDialog(context, context.getString(R.string.lbl_please_wait));
  }

  @Override
  protected List<Metadata> doInBackground(Void... params) {
    try {
      List<Metadata> found = new ArrayList<>();
      // The path "" is the Dropbox root; only the matches returned by this single call are
      // collected.
      for (SearchMatch match : client.files().search("", keyword).getMatches()) {
        found.add(match.getMetadata());
      }
      return found;
    } catch (Exception e) {
      // A null result is how onPostExecute tells a failure apart from an empty list of matches.
      return null;
    }
  }

  @Override
  protected void onPostExecute(List<Metadata> found) {
    AppUtils.dismissProgressDialog();
    if (found != null) {
      listener.onActionSuccess(found);
    } else {
      listener.onActionError(context.getString(R.string.txt_search_failed));
    }
  }
}
