/*
 * Callback of a cloud search or lookup: the found items on success, a message on failure.
 */
package com.obralix.filemanager.activities.cloud;

import java.util.List;

/**
 * Receives the items a cloud search or folder lookup found (the provider's own items), or why it
 * failed.
 */
public interface CloudActionListener {
  void onActionSuccess(List<?> items);

  void onActionError(String message);
}
