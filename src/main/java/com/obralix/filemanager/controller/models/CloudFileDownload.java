/*
 * A plain field holder with no logic. Which fields are filled depends on the provider:
 * DriveTransfer reads file_id and OneDriveTransfer reads file_url.
 */
package com.obralix.filemanager.controller.models;

import java.util.List;

/**
 * A download job for CloudDownloadManager: one cloud file, or a batch in listFiles. action_when_done
 * is "" for a plain download, else what the browser does with the file once it is local.
 */
public class CloudFileDownload {
  public String file_id;
  public String file_name;
  public String type;
  public String local_path;
  public String action_when_done;
  public List<CloudFileDownload> listFiles;
  public String path_lower;
  public String rev;
  public String mime_type;
  public String file_url;
}
