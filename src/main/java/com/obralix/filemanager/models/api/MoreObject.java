package com.obralix.filemanager.models.api;

/**
 * The request server's answer to a more-apps request (Gson model).
 */
public class MoreObject {
  /** The store's developer page, e.g. "developer?id=Sample+Studio". */
  public String moreapp;
}
