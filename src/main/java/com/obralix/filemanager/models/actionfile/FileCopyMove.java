/*
 * isMoveFiles chooses move over copy for the same listFiles; to is the destination.
 */
package com.obralix.filemanager.models.actionfile;

import java.io.Serializable;
import java.util.List;

/**
 * A copy or move job handed to ActionWithFileService under the extra "FILE_COPY".
 */
public class FileCopyMove implements Serializable {
  public String to;
  public String fileType;
  public List<FileInfo> listFiles;
  public boolean isMoveFiles;
}
