/*
 * Holds the driven view in one field: attachView sets it and detachView clears it, so getView
 * returns null before attach and after detach.
 */
package com.obralix.filemanager.activities.base;

/**
 * Base of the screens' presenters: holds the view between attachView and detachView.
 */
public class BasePresenter<V extends BaseView> {
  private V view;

  public BasePresenter(String tag) {
  }

  public void attachView(V view) {
    this.view = view;
  }

  public void detachView() {
    view = null;
  }

  public V getView() {
    return view;
  }
}
