/*
 * Holds the files to delete and their type as one serializable job.
 */
package com.obralix.filemanager.models.actionfile;

import java.io.Serializable;
import java.util.List;

/**
 * A permanent delete job handed to ActionWithFileService under the extra "FILE_DELETE".
 */
public class FileDelete implements Serializable {
  public String fileType;
  public List<FileInfo> listFileInfo;
}
