/*
 * Stores Box listings in the "BOX" Paper book by turning each item into its JSON string on write
 * and rebuilding items from those strings on read, reusing the parent's book name and key
 * encoding.
 */
package com.obralix.filemanager.e.cache;

import com.box.androidsdk.content.models.BoxItem;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class BoxCache extends PaperCache<BoxItem> {

  public BoxCache() {
    super("BOX");
  }

  @Override
  public void put(String key, List<BoxItem> value) {
    // A null list writes nothing, so any earlier entry for the key stays.
    if (value != null) {
      List<String> listObject = new ArrayList<>();
      for (BoxItem boxItem : value) {
        listObject.add(boxItem.toJson());
      }
      Paper.book(bookName).write(encodeKey(key), listObject);
    }
  }

  @Override
  public List<BoxItem> get(String key) {
    List<String> listObject = Paper.book(bookName).read(encodeKey(key));
    List<BoxItem> result = new ArrayList<>();
    // A missing key gives an empty list, same as a stored empty one; use contains to tell them
    // apart.
    if (listObject == null) {
      return result;
    }
    for (String item : listObject) {
      BoxItem boxItem = BoxItem.createBoxItemFromJson(item);
      result.add(boxItem);
    }
    return result;
  }

  @Override
  public void remove(String key) {
    Paper.book(bookName).delete(encodeKey(key));
  }

  @Override
  public boolean contains(String key) {
    return Paper.book(bookName).contains(encodeKey(key));
  }

  @Override
  public void clear() {
    Paper.book(bookName).destroy();
  }
}
