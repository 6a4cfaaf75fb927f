/*
 * Touch-driven pattern input. onTouchEvent adds the dots the finger comes near to an ordered path
 * and reports each new length. onDraw paints the path's segments, a segment to the finger and the
 * nine dots. Lifting the finger hands the path on. The grid is a square of side min(width, height)
 * centred in the view, and drawing and hit-testing share centerX and centerY.
 */
package com.obralix.lock.themes.custom.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obralix.lock.themes.custom.PasswordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots to draw a lock pattern on. When the finger lifts, the dots passed through
 * (numbered 0-8 row by row) are handed on joined by commas, e.g. "0,1,2,5".
 */
public class PatternView extends View {
  private final List<Integer> path = new ArrayList<>();
  private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private PasswordListener passwordListener;
  private float touchX;
  private float touchY;

  public PatternView(Context context, AttributeSet attrs) {
    super(context, attrs);
    linePaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
    linePaint.setStrokeWidth(12);
  }

  public void setPasswordListener(PasswordListener listener) {
    passwordListener = listener;
  }

  /** Clears the drawn pattern. */
  public void reset() {
    path.clear();
    invalidate();
    if (passwordListener != null) {
      passwordListener.onPasswordReset();
    }
  }

  private float cellSize() {
    return Math.min(getWidth(), getHeight()) / 3f;
  }

  private float centerX(int dot) {
    // In a 900 by 1200 view the cell is 300 and the square sits at offset 0 across and 150 down,
    // so dot 4 (column 1, row 1) lies at (450, 600).
    return (getWidth() - 3 * cellSize()) / 2 + (dot % 3 + 0.5f) * cellSize();
  }

  private float centerY(int dot) {
    return (getHeight() - 3 * cellSize()) / 2 + (dot / 3 + 0.5f) * cellSize();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    for (int i = 1; i < path.size(); i++) {
      canvas.drawLine(centerX(path.get(i - 1)), centerY(path.get(i - 1)), centerX(path.get(i)),
          centerY(path.get(i)), linePaint);
    }
    if (!path.isEmpty()) {
      int last = path.get(path.size() - 1);
      // The trailing segment follows the finger; once the finger lifts, the touch point is snapped
      // to the last dot, so this segment shrinks to nothing.
      canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
    }
    for (int dot = 0; dot < 9; dot++) {
      dotPaint.setColor(path.contains(dot) ? Color.rgb(0x15, 0x65, 0xC0) : Color.GRAY);
      // Chosen dots are drawn larger, with radius cellSize/6 against cellSize/10.
      canvas.drawCircle(centerX(dot), centerY(dot), cellSize() / (path.contains(dot) ? 6 : 10), dotPaint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // A new touch starts a new pattern; onPasswordReset is not called here, unlike in reset.
      path.clear();
    }
    touchX = event.getX();
    touchY = event.getY();
    for (int dot = 0; dot < 9; dot++) {
      // The hit radius cellSize/3 is less than half the cellSize spacing, so one touch point is
      // near at most one dot. Each dot enters the path once, and dots the finger jumps over
      // between events are not added.
      if (!path.contains(dot) && Math.hypot(touchX - centerX(dot), touchY - centerY(dot)) < cellSize() / 3) {
        path.add(dot);
        if (passwordListener != null) {
          passwordListener.onInputCountChanged(path.size());
        }
      }
    }
    if (event.getAction() == MotionEvent.ACTION_UP) {
      // With an empty path the finger position is kept.
      touchX = path.isEmpty() ? touchX : centerX(path.get(path.size() - 1));
      touchY = path.isEmpty() ? touchY : centerY(path.get(path.size() - 1));
      // A lift with no dot touched hands nothing on.
      if (!path.isEmpty() && passwordListener != null) {
        passwordListener.onPasswordChanged(TextUtils.join(",", path));
      }
    }
    invalidate();
    // Returning true claims the gesture, so the view receives the move and up events that follow.
    return true;
  }
}
