/*
 * Image view that scales its drawable with FIT_CENTER and, through adjustViewBounds, lets a
 * wrap_content side follow the drawable's aspect ratio.
 */
package com.obralix.lock.themes.custom.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image scaled to fit its bounds, keeping its proportions.
 */
public class ScaledImageView extends AppCompatImageView {
  public ScaledImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setScaleType(ScaleType.FIT_CENTER);
    setAdjustViewBounds(true);
  }
}
