package com.leon.lfilepickerlibrary;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

/**
 * Stand-in for LFilePicker (served only by JitPack), under the names its caller uses: a(Fragment)
 * the fragment that gets the result, a(String) the pick button's text, b(String) the title,
 * a(int) the request code, a() starts the picker. The result carries the picked paths as "paths".
 */
public class LFilePicker {
  private Fragment fragment;
  private String buttonText;
  private String title;
  private int requestCode;

  public LFilePicker a(Fragment fragment) {
    this.fragment = fragment;
    return this;
  }

  public LFilePicker a(String buttonText) {
    this.buttonText = buttonText;
    return this;
  }

  public LFilePicker b(String title) {
    this.title = title;
    return this;
  }

  public LFilePicker a(int requestCode) {
    this.requestCode = requestCode;
    return this;
  }

  public void a() {
    fragment.startActivityForResult(new Intent(fragment.getActivity(), LFilePickerActivity.class)
        .putExtra("title", title).putExtra("button", buttonText), requestCode);
  }
}
