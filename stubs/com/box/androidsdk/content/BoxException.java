package com.box.androidsdk.content;

/**
 * Stand-in for the Box SDK's error of a failed request.
 */
public class BoxException extends Exception {
  /**
   * Carries only a message, unlike the SDK's BoxException, which also gives a response code and
   * error type.
   */
  public BoxException(String message) {
    super(message);
  }
}
