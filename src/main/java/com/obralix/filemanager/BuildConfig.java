package com.obralix.filemanager;

/**
 * Written by hand with the build fields the code reads (this build has no Gradle to generate it).
 */
public final class BuildConfig {
  /** This is the free build. */
  public static final boolean PRO_VERSION = false;
  public static final boolean showAds = !PRO_VERSION;
}
