/*
 * pathZip names the archive to write; pathSource and fileType travel with the listed files.
 */
package com.obralix.filemanager.models.actionfile;

import java.io.Serializable;
import java.util.List;

/**
 * A compress job handed to ActionWithFileService under the extra "FILE_ZIP": the files go into
 * the archive at pathZip.
 */
public class FileZip implements Serializable {
  public String fileType;
  public String pathZip;
  public List<FileInfo> listFiles;
  public String pathSource;
}
