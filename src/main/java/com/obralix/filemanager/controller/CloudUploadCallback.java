/*
 * Extends Serializable so the callback can travel in an intent extra inside the upload job that
 * holds it.
 */
package com.obralix.filemanager.controller;

import java.io.Serializable;

/**
 * Told when every file of an upload job has reached the cloud. It travels inside the job.
 */
public interface CloudUploadCallback extends Serializable {
  void onUploadSuccess(String message);
}
