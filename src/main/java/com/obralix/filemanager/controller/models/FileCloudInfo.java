/*
 * Adds the cloud id to FileInfo's fields.
 */
package com.obralix.filemanager.controller.models;

import com.obralix.filemanager.models.actionfile.FileInfo;

/**
 * One cloud entry (file or folder) as the cloud browser shows it: its id in the cloud and the
 * provider's own item it was made from.
 */
public class FileCloudInfo extends FileInfo {
  public String id;
  /**
   * Being transient, the provider item stays out of Java serialization, so a deserialized copy has
   * item null.
   */
  public transient Object item;
}
