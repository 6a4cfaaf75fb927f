/*
 * StoreObjectCache saves this as JSON keyed by field name, so renaming a field leaves older saved
 * JSON without a value for it.
 */
package com.obralix.filemanager.models;

import java.io.Serializable;

/**
 * The storage analyzer's figures: volume totals and free space in GB, category sizes in bytes.
 */
public class StoreObject implements Serializable {
  /**
   * The volume figures are doubles because GB values have fractions; the byte counts below are
   * longs.
   */
  public double totalInternal;
  public double freeInternal;
  public double totalSdcard;
  public double freeSdcard;

  public long totalImageInternal;
  public long totalAudioInternal;
  public long totalVideoInternal;
  public long totalDocumentInternal;
  public long totalAppInternal;
  public long totalOthersInternal;

  public long totalImageSdcard;
  public long totalAudioSdcard;
  public long totalVideoSdcard;
  public long totalDocumentSdcard;
  public long totalAppSdcard;
  public long totalOthersSdcard;
}
