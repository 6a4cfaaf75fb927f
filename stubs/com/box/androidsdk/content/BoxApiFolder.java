package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Box SDK's folder API (see BoxApi).
 */
public class BoxApiFolder extends BoxApi {

  public BoxApiFolder(BoxSession session) {
    super(session);
  }

  /**
   * Returns every child in one plain list; the SDK's items request is paged by limit and offset
   * and returns a BoxIteratorItems.
   */
  public Request<List<BoxItem>> getItemsRequest(final String id) {
    return new Request<List<BoxItem>>() {
      @Override
      public List<BoxItem> send() throws BoxException {
        List<BoxItem> items = new ArrayList<>();
        File[] children = find(id).listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
          items.add(item(children[i]));
        }
        return items;
      }
    };
  }

  public Request<BoxFolder> getCreateRequest(final String parentId, final String name) {
    return new Request<BoxFolder>() {
      @Override
      public BoxFolder send() throws BoxException {
        File folder = child(parentId, name);
        if (!folder.mkdir()) {
          throw new BoxException("Cannot create " + name);
        }
        return (BoxFolder) item(folder);
      }
    };
  }

  public Request<BoxFolder> getRenameRequest(String id, String newName) {
    return rename(id, newName);
  }

  public Request<BoxFolder> getCopyRequest(String id, String parentId) {
    return copy(id, parentId, false);
  }

  public Request<BoxFolder> getMoveRequest(String id, String parentId) {
    return copy(id, parentId, true);
  }

  public Request<Void> getDeleteRequest(String id) {
    return delete(id);
  }
}
