/*
 * Supplies the image viewer's pager with one ImageFragment per FileInfo, built on demand by
 * getItem, with the page count read live from the list.
 */
package com.obralix.filemanager.viewer.image;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obralix.filemanager.models.actionfile.FileInfo;

import java.util.List;

/**
 * The image viewer's pages: one ImageFragment per file of the list, in the list's order.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {
  /**
   * Held by reference, not copied, so if the list changes the pager must be told through
   * notifyDataSetChanged before it asks for pages again.
   */
  private final List<FileInfo> files;

  public ImagePagerAdapter(FragmentManager fragmentManager, List<FileInfo> files) {
    super(fragmentManager);
    this.files = files;
  }

  @Override
  public Fragment getItem(int position) {
    return ImageFragment.newInstance(files.get(position));
  }

  @Override
  public int getCount() {
    return files.size();
  }
}
