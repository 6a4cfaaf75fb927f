/*
 * Wraps the pager's touch interception so that an IllegalArgumentException from the base ViewPager
 * is logged instead of escaping. The event then counts as not intercepted and stays with the child
 * view.
 */
package com.obralix.filemanager.viewer.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.utils.AppLogger;

public class ImageViewPager extends ViewPager {
  public ImageViewPager(Context context) {
    super(context);
  }

  public ImageViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean b = false;
    try {
      b = super.onInterceptTouchEvent(ev);
    } catch (IllegalArgumentException e) {
      AppLogger.logError(e);
    }
    return b;
  }
}
