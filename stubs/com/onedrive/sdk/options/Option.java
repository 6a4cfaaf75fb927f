package com.onedrive.sdk.options;

/**
 * Stand-in for the OneDrive SDK's request option: a name and a value.
 */
public class Option {
  private final String name;
  private final String value;

  public Option(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
