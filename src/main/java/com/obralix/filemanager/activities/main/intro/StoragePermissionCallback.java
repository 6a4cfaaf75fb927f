/*
 * Lies over the screen before the system folder picker opens. Its button disables itself and calls
 * onFinished once, and restart() enables it again.
 */
package com.obralix.filemanager.activities.main.intro;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.easy.filemanager.fileexplorer.R;

/**
 * The intro laid over the screen before the system folder picker: it asks the user to choose the
 * SD card's root folder there. Its button finishes it once until restart().
 */
public class StoragePermissionCallback extends FrameLayout {
  /**
   * The one callback for the button press. It is set through setIntroductionListener and may be
   * left null.
   */
  public interface IntroductionListener {
    void onFinished();
  }

  private IntroductionListener listener;
  private final View button;

  public StoragePermissionCallback(Context context) {
    super(context);
    inflate(context, R.layout.layout_sdcard_intro, this);
    button = findViewById(R.id.button_sdcard_intro);
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // Disabled before the callback runs, so repeated taps send onFinished only once until
        // restart().
        button.setEnabled(false);
        if (listener != null) {
          listener.onFinished();
        }
      }
    });
  }

  public void restart() {
    button.setEnabled(true);
  }

  public void setIntroductionListener(IntroductionListener listener) {
    this.listener = listener;
  }
}
