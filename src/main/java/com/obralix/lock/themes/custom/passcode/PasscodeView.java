/*
 * Keypad view that builds its twelve buttons in code and keeps the typed digits in a list. Each
 * digit press updates PasscodeStatusView and the PasswordListener through countChanged, and submit
 * hands the joined list to onPasswordChanged. submit never clears the list, so after a code is
 * handed on the owner must call reset before another can be typed.
 */
package com.obralix.lock.themes.custom.passcode;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obralix.lock.themes.custom.PasswordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A numeric keypad (1-9, cancel, 0, OK). The digits typed are handed on joined by commas
 * ("1,2,3,4") when OK is pressed or the maximum length is reached; cancel clears them.
 */
public class PasscodeView extends LinearLayout implements View.OnClickListener {
  private static final int DEFAULT_MAX_LENGTH = 12;
  private final List<String> digits = new ArrayList<>();
  private int maxLength = DEFAULT_MAX_LENGTH;
  private Button cancelButton;
  private Button confirmButton;
  private PasswordListener passwordListener;
  private OnClickCancelListener cancelListener;
  PasscodeStatusView statusView;

  /** Told when the cancel key clears the entry. */
  public interface OnClickCancelListener {
    void onClickCancel();
  }

  public PasscodeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    // Twelve keys in reading order, four rows of three; the two nulls are cancel at index 9 and OK
    // at index 11, which take labels from resources and keep a null tag.
    String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", null, "0", null};
    LinearLayout row = null;
    for (int i = 0; i < keys.length; i++) {
      // Every third key starts a new row.
      if (i % 3 == 0) {
        row = new LinearLayout(context);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      }
      Button key = new Button(context);
      key.setGravity(Gravity.CENTER);
      key.setText(keys[i] != null ? keys[i] : context.getString(i == 9
          ? com.easy.filemanager.fileexplorer.R.string.cancel : com.easy.filemanager.fileexplorer.R.string.ok));
      key.setTag(keys[i]);
      key.setOnClickListener(this);
      // Width 0 with weight 1 splits each row into three equal columns.
      row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
      if (i == 9) {
        cancelButton = key;
      } else if (i == 11) {
        confirmButton = key;
      }
    }
    // OK stays hidden until setConfirmButtonVisible shows it, so by default a code is handed on
    // only when the maximum length is reached.
    confirmButton.setVisibility(INVISIBLE);
  }

  @Override
  public void onClick(View v) {
    // Cancel and OK are told apart by identity; any other button is a digit whose tag holds its
    // value.
    if (v == cancelButton) {
      clear();
      if (cancelListener != null) {
        cancelListener.onClickCancel();
      }
    } else if (v == confirmButton) {
      // OK with no digits typed hands on an empty string.
      submit();
    } else if (digits.size() < maxLength) {
      digits.add((String) v.getTag());
      countChanged();
      if (digits.size() == maxLength) {
        submit();
      }
    }
  }

  private void submit() {
    if (passwordListener != null) {
      passwordListener.onPasswordChanged(TextUtils.join(",", digits));
    }
  }

  private void countChanged() {
    if (statusView != null) {
      // The status view is updated before the listener hears the new count.
      statusView.showCount(digits.size());
    }
    if (passwordListener != null) {
      passwordListener.onInputCountChanged(digits.size());
    }
  }

  private void clear() {
    digits.clear();
    // Count 0 reaches the status view first, which restores its message; then the listener hears
    // onPasswordReset.
    countChanged();
    if (passwordListener != null) {
      passwordListener.onPasswordReset();
    }
  }

  /** Clears the entry and restores the default maximum length. */
  public void reset() {
    maxLength = DEFAULT_MAX_LENGTH;
    clear();
  }

  public void setMaxLength(int maxLength) {
    // Applies to later presses only; digits already typed are kept.
    this.maxLength = maxLength;
  }

  public int getMaxLength() {
    return maxLength;
  }

  public void setConfirmButtonVisible(boolean visible) {
    confirmButton.setVisibility(visible ? VISIBLE : INVISIBLE);
  }

  public void setCancelButtonVisibility(boolean visible) {
    cancelButton.setVisibility(visible ? VISIBLE : INVISIBLE);
  }

  public void setPasswordListener(PasswordListener listener) {
    passwordListener = listener;
  }

  public void setOnClickCancelListener(OnClickCancelListener listener) {
    cancelListener = listener;
  }
}
