package com.leon.lfilepickerlibrary;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

/**
 * Stand-in for LFilePicker (served only by JitPack), with the members its caller uses: the fragment
 * that gets the result, the pick button's text, the title and the request code; start() opens the
 * picker. The result carries the picked paths as "paths".
 */
public class LFilePicker {
  private Fragment fragment;
  private String buttonText;
  private String title;
  private int requestCode;

  public LFilePicker withSupportFragment(Fragment fragment) {
    this.fragment = fragment;
    return this;
  }

  public LFilePicker withAddText(String buttonText) {
    this.buttonText = buttonText;
    return this;
  }

  public LFilePicker withTitle(String title) {
    this.title = title;
    return this;
  }

  public LFilePicker withRequestCode(int requestCode) {
    this.requestCode = requestCode;
    return this;
  }

  /**
   * LFilePicker's other options, such as a start path or file filters, are absent here.
   */
  public void start() {
    fragment.startActivityForResult(new Intent(fragment.getActivity(), LFilePickerActivity.class)
        .putExtra("title", title).putExtra("button", buttonText), requestCode);
  }
}
