package com.obralix.filemanager.models.api;

/**
 * The request server's answer to a cleaner request (Gson model).
 */
public class CleanerObject {
  /** Package name of the cleaner app to open. */
  public String cleaner;
}
