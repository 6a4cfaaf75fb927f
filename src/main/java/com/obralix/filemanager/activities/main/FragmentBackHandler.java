/*
 * A single callback with no result, so the implementer alone decides what back does.
 */
package com.obralix.filemanager.activities.main;

/**
 * Handles back for MainActivity while fragments are on its back stack.
 */
public interface FragmentBackHandler {
  void handleBack();
}
