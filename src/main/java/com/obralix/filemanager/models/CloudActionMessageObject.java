/*
 * Action result that adds an id to ActionMessage's success flag and message, with fluent setters
 * that return this.
 */
package com.obralix.filemanager.models;

import com.obralix.filemanager.utils.ActionMessage;

public class CloudActionMessageObject extends ActionMessage {
  private String id;

  public CloudActionMessageObject() {
    super();
  }

  public CloudActionMessageObject(boolean success, String message) {
    super(success, message);
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Allows chaining, e.g. new CloudActionMessageObject().success(true).id("42").
   */
  public CloudActionMessageObject success(boolean success) {
    setSuccess(success);
    return this;
  }

  public CloudActionMessageObject message(String message) {
    setMessage(message);
    return this;
  }

  public CloudActionMessageObject id(String id) {
    setId(id);
    return this;
  }
}
