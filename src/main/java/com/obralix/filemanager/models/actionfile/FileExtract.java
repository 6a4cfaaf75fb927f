/*
 * Two paths: the archive to read and the place its contents go.
 */
package com.obralix.filemanager.models.actionfile;

import java.io.Serializable;

/**
 * An extract job handed to ActionWithFileService under the extra "FILE_EXTRACT".
 */
public class FileExtract implements Serializable {
  public String pathExtractSource;
  public String pathExtractTarget;
}
