package com.onedrive.sdk.options;

/**
 * Stand-in for the OneDrive SDK's query-string option.
 */
public class QueryOption extends Option {
  public QueryOption(String name, String value) {
    super(name, value);
  }
}
