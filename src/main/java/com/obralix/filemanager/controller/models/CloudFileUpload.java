/*
 * Because it implements Serializable, the objects held in its fields must be serializable too,
 * including the CloudUploadCallback, or serializing the job fails.
 */
package com.obralix.filemanager.controller.models;

import com.obralix.filemanager.controller.CloudUploadCallback;

import java.io.Serializable;
import java.util.List;

/**
 * An upload job for CloudDownloadManager: local paths going into one cloud folder, named by id
 * (folder_id, item_id) or by path (remote_folder_path) as the cloud needs.
 */
public class CloudFileUpload implements Serializable {
  public String folder_id;
  /**
   * One entry per local file. The transfer's upload method is handed one path at a time.
   */
  public List<String> paths;
  public String type;
  public String remote_folder_path;
  public String item_id;
  public String file_name;
  public CloudUploadCallback uploadFileCallBack;
}
