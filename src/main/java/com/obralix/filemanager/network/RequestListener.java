/*
 * onRequestSuccess gets the raw body text; onRequestFailed gets either "HTTP " plus a status code
 * or an exception's text.
 */
package com.obralix.filemanager.network;

/**
 * Receives the answer of a request to the maker's server, on the main thread.
 */
public interface RequestListener {
  void onRequestSuccess(RequestType type, String content);

  void onRequestFailed(RequestType type, String errorContent);
}
