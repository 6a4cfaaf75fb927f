package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;

import folders.FolderFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Box SDK's file API (see BoxApi).
 */
public class BoxApiFile extends BoxApi {

  public BoxApiFile(BoxSession session) {
    super(session);
  }

  public Request<BoxFile> getRenameRequest(String id, String newName) {
    return rename(id, newName);
  }

  public Request<BoxFile> getCopyRequest(String id, String parentId) {
    return copy(id, parentId, false);
  }

  public Request<BoxFile> getMoveRequest(String id, String parentId) {
    return copy(id, parentId, true);
  }

  public Request<Void> getDeleteRequest(String id) {
    return delete(id);
  }

  public Request<BoxFile> getUploadRequest(final InputStream in, final String fileName, final String folderId) {
    return new Request<BoxFile>() {
      @Override
      public BoxFile send() throws BoxException {
        return store(in, child(folderId, fileName));
      }
    };
  }

  public Request<BoxFile> getUploadNewVersionRequest(final InputStream in, final String fileId) {
    return new Request<BoxFile>() {
      @Override
      public BoxFile send() throws BoxException {
        return store(in, find(fileId));
      }
    };
  }

  /**
   * The SDK's download request can report progress to a listener; this one copies the whole file
   * and then returns the target.
   */
  public Request<File> getDownloadRequest(final File target, final String fileId) {
    return new Request<File>() {
      @Override
      public File send() throws BoxException {
        try {
          InputStream in = new FileInputStream(find(fileId));
          FolderFiles.write(in, target);
          in.close();
          return target;
        } catch (IOException e) {
          throw new BoxException(e.getMessage());
        }
      }
    };
  }

  private BoxFile store(InputStream in, File target) throws BoxException {
    try {
      FolderFiles.write(in, target);
      return (BoxFile) item(target);
    } catch (IOException e) {
      throw new BoxException(e.getMessage());
    }
  }
}
