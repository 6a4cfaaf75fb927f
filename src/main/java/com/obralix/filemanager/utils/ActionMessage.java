/*
 * Carries an action's outcome and the message for the user; being Serializable, it can travel in
 * intents and bundles.
 */
package com.obralix.filemanager.utils;

import java.io.Serializable;

/**
 * The result of a file or cloud action: whether it succeeded, and the message to show.
 */
public class ActionMessage implements Serializable {
  private boolean success;
  private String message;

  /**
   * Leaves success false and message null until the setters are called.
   */
  public ActionMessage() {
  }

  public ActionMessage(boolean success, String message) {
    this.success = success;
    this.message = message;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
