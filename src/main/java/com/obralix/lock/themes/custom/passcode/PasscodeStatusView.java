/*
 * Text line that PasscodeView updates through showCount once setupWithPassCodeView links the two.
 * It remembers the last message set from outside and swaps it for dots while digits are typed.
 */
package com.obralix.lock.themes.custom.passcode;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The line above a PasscodeView: it shows the message set on it, and while digits are typed one
 * dot per digit (when unlocking, also an empty dot for each digit still to come).
 */
public class PasscodeStatusView extends AppCompatTextView {
  private boolean settingUp;
  /**
   * True only during showCount's own setText, so the dots are never saved as the message.
   */
  private boolean showingDots;
  private CharSequence message;
  private PasscodeView passcodeView;

  public PasscodeStatusView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setIsSettingUpPassword(boolean settingUp) {
    this.settingUp = settingUp;
  }

  public void setupWithPassCodeView(PasscodeView passcodeView) {
    this.passcodeView = passcodeView;
    // Sets PasscodeView's package-private field, which is how its countChanged reaches showCount;
    // showCount relies on passcodeView having been set by this call.
    passcodeView.statusView = this;
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    if (!showingDots) {
      message = text;
    }
    super.setText(text, type);
  }

  void showCount(int count) {
    if (count == 0) {
      // Zero digits, as after cancel, brings the message back.
      reset();
      return;
    }
    StringBuilder dots = new StringBuilder();
    // When unlocking with maxLength 4 and 2 digits typed, this draws two filled and two empty
    // dots; when setting up, only the two filled ones.
    int slots = settingUp ? count : passcodeView.getMaxLength();
    for (int i = 0; i < slots; i++) {
      dots.append(i < count ? '\u25CF' : '\u25CB');
    }
    showingDots = true;
    setText(dots);
    showingDots = false;
  }

  /** Shows the message again in place of the dots. */
  public void reset() {
    setText(message);
  }
}
