/*
 * Callback from the lock views to their owner: onPasswordChanged gets the finished code,
 * onPasswordReset a cleared entry, onInputCountChanged each new length.
 */
package com.obralix.lock.themes.custom;

/**
 * Receives what a PasscodeView or PatternView enters: the whole code (digits or pattern dots joined
 * by commas), a cleared entry, and the count of digits typed so far.
 */
public interface PasswordListener {
  void onPasswordChanged(String password);

  void onPasswordReset();

  void onInputCountChanged(int count);
}
